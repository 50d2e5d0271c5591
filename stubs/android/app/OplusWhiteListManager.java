// Stand-in for the vendor framework's white list manager: packages that are protected from being
// killed for a while ("stage protect"), per protecting package, kept in memory with their expiry.
package android.app;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusWhiteListManager {
    /** Protecting package -> protected package -> end of protection (uptime ms). */
    private static final Map<String, Map<String, Long>> sStageProtect = new HashMap<>();

    protected final Context mContext;

    public OplusWhiteListManager(Context context) {
        mContext = context;
    }

    public void addStageProtectInfo(String pkg, long timeout) {
        synchronized (sStageProtect) {
            Map<String, Long> protect = sStageProtect.get(mContext.getPackageName());
            if (protect == null) {
                protect = new HashMap<>();
                sStageProtect.put(mContext.getPackageName(), protect);
            }
            protect.put(pkg, SystemClock.uptimeMillis() + timeout);
        }
    }

    public void removeStageProtectInfo(String pkg) {
        synchronized (sStageProtect) {
            Map<String, Long> protect = sStageProtect.get(mContext.getPackageName());
            if (protect != null) {
                protect.remove(pkg);
            }
        }
    }

    /** The packages that the given package protects now. */
    public List<String> getStageProtectListFromPkg(String protectingPkg, int type) {
        List<String> result = new ArrayList<>();
        synchronized (sStageProtect) {
            Map<String, Long> protect = sStageProtect.get(protectingPkg);
            if (protect != null) {
                long now = SystemClock.uptimeMillis();
                for (Map.Entry<String, Long> entry : protect.entrySet()) {
                    if (entry.getValue() > now) {
                        result.add(entry.getKey());
                    }
                }
            }
        }
        return result;
    }
}
