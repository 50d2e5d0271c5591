// Stand-in for the vendor framework's activity manager extras: the top activity and the top apps,
// read from the platform's running tasks.
package android.app;

import android.content.ComponentName;
import android.os.RemoteException;

import com.oplus.app.OplusAppInfo;

import java.util.ArrayList;
import java.util.List;

public class OplusActivityManager {
    private static List<ActivityManager.RunningTaskInfo> runningTasks() {
        ActivityManager am = AppGlobals.getInitialApplication().getSystemService(ActivityManager.class);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        return tasks == null ? new ArrayList<>() : tasks;
    }

    public ComponentName getTopActivityComponentName() throws RemoteException {
        List<ActivityManager.RunningTaskInfo> tasks = runningTasks();
        return tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }

    public List<OplusAppInfo> getAllTopAppInfos() throws RemoteException {
        List<OplusAppInfo> infos = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo task : runningTasks()) {
            OplusAppInfo info = new OplusAppInfo();
            info.topActivity = task.topActivity;
            info.launchedFromPackage = task.baseActivity == null ? null : task.baseActivity.getPackageName();
            info.isRootActivity = task.topActivity != null && task.topActivity.equals(task.baseActivity);
            infos.add(info);
        }
        return infos;
    }
}
