// Stand-in for the vendor framework's older white list manager name: the same stage protection.
package android.app;

import android.content.Context;

public class OppoWhiteListManager extends OplusWhiteListManager {
    public OppoWhiteListManager(Context context) {
        super(context);
    }
}
