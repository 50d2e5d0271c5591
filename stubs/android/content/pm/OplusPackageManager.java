// Stand-in for the vendor framework's OplusPackageManager: the "frozen app" state of packages.
// The states live in memory, per package and user, so that what one call sets the next one reads.
package android.content.pm;

import java.util.HashMap;
import java.util.Map;

public class OplusPackageManager {
    /** Not frozen. */
    public static final int STATE_NORMAL = 0;
    /** Frozen: disabled by the freeze feature, still counted as installed. */
    public static final int STATE_FROZEN = 2;

    private static final Map<String, Integer> sFreezeStates = new HashMap<>();

    public int getOplusFreezePackageState(String pkg, int userId) {
        return getFreezeState(pkg, userId);
    }

    public void setOplusFreezePackageState(String pkg, int userId, int state) {
        synchronized (sFreezeStates) {
            sFreezeStates.put(userId + "/" + pkg, state);
        }
    }

    public static int getFreezeState(String pkg, int userId) {
        synchronized (sFreezeStates) {
            Integer state = sFreezeStates.get(userId + "/" + pkg);
            return state == null ? STATE_NORMAL : state;
        }
    }
}
