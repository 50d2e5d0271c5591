// Stand-in for the vendor framework's enterprise package manager: the apps that an admin forbids
// to uninstall, kept in the device policy store.
package android.os.customize;

import android.content.ComponentName;
import android.content.Context;
import android.os.oplusdevicepolicy.OplusDevicepolicyManager;

import java.util.ArrayList;
import java.util.List;

public class OplusCustomizePackageManager {
    public static final String DISALLOW_UNINSTALL_APPS = "disallow_uninstalled-app-list.txt";

    private static final OplusCustomizePackageManager sInstance = new OplusCustomizePackageManager();

    public static OplusCustomizePackageManager getInstance(Context context) {
        return sInstance;
    }

    public List<String> getDisallowUninstallPackageList() {
        return OplusDevicepolicyManager.getInstance().getList(DISALLOW_UNINSTALL_APPS);
    }

    /** What the admin calls to forbid uninstalling packages. */
    public void addDisallowedUninstallPackages(ComponentName admin, List<String> packages) {
        List<String> list = getDisallowUninstallPackageList();
        if (list == null) {
            list = new ArrayList<>();
        }
        for (String pkg : packages) {
            if (!list.contains(pkg)) {
                list.add(pkg);
            }
        }
        OplusDevicepolicyManager.getInstance().setList(DISALLOW_UNINSTALL_APPS, list);
    }
}
