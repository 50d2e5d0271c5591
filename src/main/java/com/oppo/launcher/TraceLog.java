/*
 * Records layout actions and, on request, dumps a snapshot of the home screen layout to a trace
 * file. Both traceAction overloads build a text line on the caller's thread and post it to one
 * background "trace-logger" handler thread. There TraceWriterCallback appends the line, with a
 * timestamp, to a shared buffer. traceLayoutAtThisTime posts a flush; if the buffer holds
 * anything, the flush rotates older dumps, writes the launcher version, time, launchable
 * activities, database rows, in-memory model, view tree and buffered actions, then empties the
 * buffer. Nothing is recorded until setDir supplies a directory, because the callback drops every
 * message while that directory is null.
 */
package com.oppo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.Hotseat;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.IOUtils;
import com.oppo.launcher.util.LauncherSettingsUtil;
import com.oppo.launcher.util.LauncherUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class TraceLog {

    /**
     * Number of trace files kept during rotation: the base file plus copies suffixed 1 through 4.
     * Rotation deletes suffix 4 and shifts the others up by one.
     */
    public static final int MAX_TRACE_LAYOUT_FILE_COUNT = 5;
    /**
     * Base name of the trace file. Rotated copies append a digit, e.g. "layout_trace2".
     */
    public static final String TRACE_LAYOUT_FILE = "layout_trace";
    /**
     * Action labels that callers pass as the action argument of traceAction; each one starts its
     * trace line.
     */
    public static final String LAYOUT_ACTION_DRAG = "Drag";
    public static final String LAYOUT_ACTION_ONDROP = "onDrop";
    public static final String LAYOUT_ACTION_DROP = "Drop";
    public static final String LAYOUT_ACTION_CAN_NOT_DROP = "Can not Drop";
    public static final String LAYOUT_ACTION_CANCEL_DRAG = "Cancel Drag";
    public static final String LAYOUT_ACTION_BATCH_DRAG = "Batch_Drag";
    public static final String LAYOUT_ACTION_ONDROP_BATCH_ICON = "onDrop BatchIcon";

    private static final String TAG = "TraceLog";
    /**
     * Padding placed around section headings of the dump so that sections stand out in the file.
     */
    private static final String DIVIDE_STRING = " ******************************";

    /**
     * Directory used for file rotation and as an on/off switch: while it is null, handleMessage
     * discards every message.
     */
    public static File sTracesDirectory = null;
    /**
     * Action lines gathered on the handler thread since the last flush. Null means nothing is
     * recorded, and a flush then skips writing the file.
     */
    private static StringBuilder sActionTrace = null;

    /**
     * Besides being a formatter, this object is the lock that guards creating and tearing down
     * sHandler.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.SHORT);
    /**
     * Created lazily on a dedicated thread. It is null before the first getHandler call and again
     * after setDir switches to a different directory.
     */
    private static Handler sHandler = null;

    /**
     * When the directory changes and a handler exists, quits its looper thread and clears sHandler
     * so the next post starts a fresh thread; quitting drops messages still queued on the old
     * thread. Passing the same directory keeps the running thread. The buffered actions in
     * sActionTrace are not cleared here.
     */
    public static void setDir(File tracesDirectory) {
        synchronized (DATE_FORMAT) {
            if (sHandler != null && !tracesDirectory.equals(sTracesDirectory)) {
                HandlerThread thread = (HandlerThread) sHandler.getLooper().getThread();
                thread.quit();
                sHandler = null;
            }
        }

        // The assignment happens after the lock is released, so a message handled meanwhile may
        // still see the previous directory.
        sTracesDirectory = tracesDirectory;
        Log.d(TAG, "TraceLog: " + tracesDirectory);
    }

    /**
     * @return sHandler
     */
    private static Handler getHandler() {
        // The lock makes racing callers share one thread instead of each starting its own.
        synchronized (DATE_FORMAT) {
            if (sHandler == null) {
                HandlerThread thread = new HandlerThread("trace-logger");
                thread.start();
                // getLooper waits until the started thread has prepared its looper, so the handler
                // is bound to a live queue.
                sHandler = new Handler(thread.getLooper(), new TraceWriterCallback());
            }
            return sHandler;
        }
    }

    /**
     * @param action: Record in trace log
     * @param item: Layout item to record
     * @param descr: Description message
     */
    public static void traceAction(String action, ItemInfo item, String descr) {
        // A null item renders as a blank, so the line still carries the action and the
        // description. An empty description adds nothing after the trailing space.
        String itemString = item == null ? (" ") : item.dumpProperties();
        String message =
                action + " " + itemString + " " + (TextUtils.isEmpty(descr) ? "" : descr);
        // Only the string is built here. The timestamp is added later on the logger thread, so it
        // reflects handling time rather than call time.
        Message.obtain(getHandler(), TraceWriterCallback.MSG_WRITE, message).sendToTarget();
    }

    /**
     * @param action: Record in trace log
     * @param items: Layout items to record
     * @param descr: Description message
     */
    public static void traceAction(String action, List<? extends ItemInfo> items, String descr) {
        // items must be non-null, because getItemsListString reads its size immediately.
        String message =
                action + " " + getItemsListString(items) + " " + (TextUtils.isEmpty(descr) ? "" : descr);
        Message.obtain(getHandler(), TraceWriterCallback.MSG_WRITE, message).sendToTarget();
    }

    /**
     * To trace screen layout to file.
     */
    public static void traceLayoutAtThisTime() {
        // Flushes only if some action was recorded since the last flush; the buffer is cleared
        // either way on the handler thread.
        Message.obtain(getHandler(), TraceWriterCallback.MSG_FLUSH).sendToTarget();
    }

    private static String getItemsListString(List<? extends ItemInfo> items) {
        // Example: two items give the header " -- item count: 2 -- " followed by two lines, each
        // indented by two spaces.
        StringBuilder sb = new StringBuilder(" -- item count: " + items.size() + " -- \n");

        for (int i = 0; i < items.size(); i++) {
            sb.append("  " + items.get(i).dumpProperties() + "\n");
        }

        return sb.toString();
    }

    private static void writeLayoutsToFile() {
        // Uses getInstanceNoCreate so a dump never creates app state. Without it this returns
        // without writing, and the caller then discards the buffered actions.
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        Context context = (app == null) ? null : app.getContext();
        if (context == null) {
            DebugLog.w(TAG, "writeLayoutsToFile -- context is null! app: " + app);
            return;
        }
        OutputStreamWriter writer = null;
        try {
            // Rotation runs before the base file is opened, because MODE_PRIVATE truncates any
            // existing content on open.
            deleteTraceFileIfNecessary();
            FileOutputStream st = context.openFileOutput(TRACE_LAYOUT_FILE, Context.MODE_PRIVATE);
            // The dump is encoded as GBK rather than the platform default.
            writer = new OutputStreamWriter(st, Charset.forName("gbk"));
            writer.write("VERSION:" + LauncherUtil.getLauncherVersionString(context) + "\n");
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
            String time = sdf.format(new Date());
            writer.write("TIME:" + time + "\n\n");
            // Fixed section order: activities, database rows, model data, views, then the action
            // log.
            writer.write(getLauncherActivityInfoListStr(context));
            writer.write(getLauncherDbLayoutString(context));
            writer.write(getDataModelLayoutString(app));
            writer.write(getLayoutViewsString(app));
            // The action section comes last; building it also sets the buffer to null.
            writer.write(getLayoutActionTraceString());
            writer.flush();
        } catch (Exception e) {
            DebugLog.e(TAG, "writeLayoutsToFile. e is " + e);
        } finally {
            IOUtils.closeSilently(writer);
        }
    }

    /**
     * Shifts files from the highest suffix downward so each rename target is already free. With a
     * count of 5: i=4 deletes layout_trace4, i=3 renames 3 to 4, and so on down to i=0, which
     * renames the base file to layout_trace1. A missing file is only logged.
     */
    private static void deleteTraceFileIfNecessary() {
        if (sTracesDirectory == null) {
            return;
        }
        for (int i = MAX_TRACE_LAYOUT_FILE_COUNT - 1; i >= 0; i--) {
            String fileName = (i == 0) ? TRACE_LAYOUT_FILE : (TRACE_LAYOUT_FILE + i);
            File file = new File(sTracesDirectory, fileName);

            if (file.exists()) {
                if (i == MAX_TRACE_LAYOUT_FILE_COUNT - 1) {
                    if (!file.delete()) {
                        DebugLog.w(TAG, "deleteTraceFileIfNecessary. Delete layout trace file fail! The file is " + file);
                    }
                } else {
                    File next = new File(sTracesDirectory, TRACE_LAYOUT_FILE + (i + 1));
                    if (!file.renameTo(next)) {
                        DebugLog.w(TAG, "deleteTraceFileIfNecessary. Rename layout trace file fail! The file is " + file);
                    }
                }
            } else {
                DebugLog.debug(TAG, "deleteTraceFileIfNecessary. The layout trace file is not exist. The file is " + file);
            }
        }
    }

    /**
     * Lists every launchable activity across all profiles of the current user, one line per
     * activity with its component and user id.
     */
    private static String getLauncherActivityInfoListStr(Context mContext) {
        if (mContext == null) {
            DebugLog.e(TAG, "getLauncherActivityInfoListStr. The mContext is null!");
            return "";
        }

        StringBuilder sb = new StringBuilder(DIVIDE_STRING + "The list of LauncherActivity start" + DIVIDE_STRING + "\n");
        LauncherApps launcherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        UserManager mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        List<LauncherActivityInfo> infos = new ArrayList<>();
        List<UserHandle> profiles = mUserManager.getUserProfiles();
        for (UserHandle user : profiles) {
            // A null package name asks for the activities of all packages for that profile.
            List<LauncherActivityInfo> infosTmp = launcherApps.getActivityList(null, user);
            infos.addAll(infosTmp);
        }
        for (LauncherActivityInfo info : infos) {
            ComponentName cn = info.getComponentName();
            sb.append(" CN{" + cn.getPackageName() + "/" + cn.getClassName() + "} User{" + info.getUser().getIdentifier() + "}" + "\n");
        }
        sb.append(DIVIDE_STRING + "The infos of LauncherActivity end" + DIVIDE_STRING + "\n\n\n");
        return sb.toString();
    }

    private static String getLauncherDbLayoutString(Context mContext) {
        if (mContext == null) {
            DebugLog.e(TAG, "getLauncherDbLayoutString. The mContext is null!");
            return "";
        }

        // The table name is used only in the headings; the query itself goes through the Favorites
        // content URI.
        String tableName = LauncherSettingsUtil.getCurrentItemTable();
        StringBuilder sb = new StringBuilder(DIVIDE_STRING + " Start of the database layout: " +
                tableName + DIVIDE_STRING + "\n");

        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                    new String[] {LauncherSettings.Favorites._ID, LauncherSettings.Favorites.TITLE,
                            LauncherSettings.Favorites.INTENT, LauncherSettings.Favorites.CONTAINER,
                            LauncherSettings.Favorites.SCREEN, LauncherSettings.Favorites.CELLX,
                            LauncherSettings.Favorites.CELLY, LauncherSettings.Favorites.SPANX,
                            LauncherSettings.Favorites.SPANY, LauncherSettings.Favorites.RANK,
                            LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.PROFILE_ID,
                            "user_id"},
                    null, null, LauncherSettings.Favorites.SCREEN + " , " + LauncherSettings.Favorites.CONTAINER
                            + " , " + LauncherSettings.Favorites.RANK + " , " + LauncherSettings.Favorites.CELLY
                            + " , " + LauncherSettings.Favorites.CELLX);
            // An empty result also lands here and is logged as a null cursor, so the section holds
            // only its start and end headings.
            if (c == null || !c.moveToFirst()) {
                DebugLog.w(TAG, "getLauncherDbLayoutString. The cursor is null!");
            } else {
                int id = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
                int title = c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE);
                int intent = c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
                int container = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
                int screen = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
                int x = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
                int y = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
                int spanX = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX);
                int spanY = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY);
                int rank = c.getColumnIndexOrThrow(LauncherSettings.Favorites.RANK);
                int itemType = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE);
                int profileId = c.getColumnIndexOrThrow(LauncherSettings.Favorites.PROFILE_ID);
                // The "user_id" column is looked up by its literal name. If any column is missing,
                // getColumnIndexOrThrow throws, the catch below logs it, and the section ends with
                // whatever was appended.
                int userId = c.getColumnIndexOrThrow("user_id");
                // The query sorts by screen first, so each screen's rows are contiguous and one
                // heading per screen is enough. The -1 sentinel forces a heading for the first
                // row, unless that row's screen is itself -1.
                int tempScreen = -1;

                do {
                    int screenTemp = c.getInt(screen);
                    if (tempScreen != screenTemp) {
                        tempScreen = screenTemp;
                        sb.append("\n" + DIVIDE_STRING + "Screen " + tempScreen + DIVIDE_STRING +"\n");
                    }

                    sb.append("{id = " + c.getString(id));
                    sb.append(" T = " + c.getString(title));
                    sb.append(" intent = " + c.getString(intent));
                    sb.append(" S = " + tempScreen);
                    sb.append(" C = " + c.getString(container));
                    sb.append(" X = " + c.getString(x));
                    sb.append(" Y = " + c.getString(y));
                    sb.append(" spanX = " + c.getString(spanX));
                    sb.append(" spanY = " + c.getString(spanY));
                    sb.append(" rank = " + c.getString(rank));
                    sb.append(" itemType = " + c.getString(itemType));
                    // The profile id column is printed under the label serialNumber.
                    sb.append(" serialNumber = " + c.getString(profileId));
                    sb.append(" userId = " + c.getString(userId));
                    sb.append("}" + "\n");

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getLauncherDbLayoutString. There is exception. e is " + e);
        } finally {
            IOUtils.closeSilently(c);
        }
        sb.append(DIVIDE_STRING + " End of the database layout: " +
                tableName + DIVIDE_STRING + "\n\n\n");
        return sb.toString();
    }

    /**
     * Dumps the in-memory model: workspace screen ids, workspace items, widgets, then each folder
     * with its contents.
     */
    private static String getDataModelLayoutString(LauncherAppState app) {
        if (app == null) {
            DebugLog.d(TAG, "getDataModelLayoutString --- LauncherAppState is null, return");
            return "";
        }
        ColorLauncherModel model = app.getModel();
        BgDataModel bgDataModel = null;
        // A null model fails this check and leaves bgDataModel null, which ends the section below.
        if (model instanceof ColorLauncherModel) {
            ColorLauncherModel colorModel = (ColorLauncherModel) model;
            bgDataModel = colorModel.cloneBgDataModelInWorkHandler();
        }

        if (bgDataModel == null) {
            DebugLog.d(TAG, "getDataModelLayoutString --- bgDataModel is null, return");
            return "";
        }

        /** 1. print workspace screens ID */
        StringBuilder sb = new StringBuilder(DIVIDE_STRING + "The layout of WorkspaceScreen Memory start" + DIVIDE_STRING + "\n");
        sb.append(DIVIDE_STRING + "workspace screens'id: ");
        for (int i = 0; i < bgDataModel.workspaceScreens.size(); i++) {
            long s = bgDataModel.workspaceScreens.get(i);
            sb.append(" " + s);
        }
        sb.append(" " + DIVIDE_STRING + "\n");

        /** 2. print workspace items */
        sb.append("\n" + DIVIDE_STRING + "workspace items " + DIVIDE_STRING + "\n");
        for (int j = 0; j < bgDataModel.workspaceItems.size(); j++) {
            ItemInfo item = bgDataModel.workspaceItems.get(j);
            sb.append("\t" + item.toString() + "\n");
        }

        /** 3. print appwidget items */
        sb.append(DIVIDE_STRING + "appwidget items " + DIVIDE_STRING + "\n");
        for (int k = 0; k < bgDataModel.appWidgets.size(); k++) {
            ItemInfo item = bgDataModel.appWidgets.get(k);
            sb.append("\t" + item.toString() + "\n");
        }

        /** 4. print folder items */
        sb.append(DIVIDE_STRING + "folder items " + DIVIDE_STRING + "\n");
        for (int w = 0; w < bgDataModel.folders.size(); w++) {
            // folders is walked by position with valueAt. Each folder prints its own entry, then
            // its contents between start and end markers that carry its title and id.
            ItemInfo item = bgDataModel.folders.valueAt(w);
            sb.append("\t" + item.toString() + "\n");
            sb.append("\t\t" + DIVIDE_STRING + "Folder " + bgDataModel.folders.valueAt(w).title + "(" +
                    bgDataModel.folders.valueAt(w).id + ") start" + DIVIDE_STRING + "\n");
            for (ItemInfo childItem : bgDataModel.folders.valueAt(w).contents) {
                sb.append("\t\t" + childItem.dumpProperties() + "\n");
            }
            sb.append("\t\t" + DIVIDE_STRING + "Folder " + bgDataModel.folders.valueAt(w).title + "(" +
                    bgDataModel.folders.valueAt(w).id + ") end" + DIVIDE_STRING + "\n");
        }

        sb.append(DIVIDE_STRING + "The layout of WorkspaceScreen Memory end" + DIVIDE_STRING + "\n\n\n");

        return sb.toString();
    }

    private static String getLayoutViewsString(LauncherAppState app) {
        // A null app and a null launcher from the model both lead to an empty section.
        Launcher launcher = (app == null) ? null : (Launcher) app.getModel().getLauncher();
        if (launcher == null) {
            DebugLog.e(TAG, "getLayoutViewsString. The launcher is null!");
            return "";
        }

        StringBuilder sb = new StringBuilder(DIVIDE_STRING + "The views of layout start" + DIVIDE_STRING + "\n");

        /** 1. print the views of workspace */
        Workspace workspace = launcher.getWorkspace();
        ArrayList<CellLayout> cellLayoutList = new ArrayList<>();
        if (workspace != null) {
            sb.append(DIVIDE_STRING + "The visibility of workspace is " + workspace.getVisibility() + DIVIDE_STRING + "\n");
            int cellCount = workspace.getChildCount();
            for (int i = 0; i < cellCount; i++) {
                // Every workspace child is cast to CellLayout. A child of another type throws
                // ClassCastException, which the catch in writeLayoutsToFile handles, and the dump
                // stops at that point.
                CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
                cellLayoutList.add(cellLayout);
            }
        }
        for (CellLayout layout : cellLayoutList) {
            if (workspace != null) {
                // Each screen's views are framed by headings that use the id the workspace reports
                // for that layout.
                sb.append(DIVIDE_STRING + "The views of screen " + workspace.getIdForScreen(layout) + " start" + DIVIDE_STRING + "\n");
            }
            sb.append(DIVIDE_STRING + "The visibility of this cellLayout is " + layout.getVisibility() + DIVIDE_STRING + "\n");
            ShortcutAndWidgetContainer viewsContainer = layout.getShortcutsAndWidgets();
            if (viewsContainer != null) {
                int viewCount = viewsContainer.getChildCount();
                for (int i = 0; i < viewCount; i++) {
                    View view = viewsContainer.getChildAt(i);
                    if (view != null) {
                        sb.append(getViewOfCellLayoutString(view));
                    }
                }
            }
            if (workspace != null) {
                sb.append(DIVIDE_STRING + "The views of screen " + workspace.getIdForScreen(layout) + " end" +
                        DIVIDE_STRING + "\n" + "\n");
            }
        }

        /** 2. print the views of DockBar */
        Hotseat dockBar = launcher.getHotseat();
        if (dockBar != null) {
            sb.append(DIVIDE_STRING + "The visibility of this dockBar is  " + dockBar.getVisibility() + DIVIDE_STRING + "\n");
            ShortcutAndWidgetContainer viewsContainer = dockBar.getShortcutsAndWidgets();
            if (viewsContainer != null) {
                int viewCount = viewsContainer.getChildCount();
                // The dock heading includes the child count, so missing lines below it can be
                // spotted.
                sb.append(DIVIDE_STRING + "The views of DockBar start " + viewCount + DIVIDE_STRING + "\n");
                for (int i = 0; i < viewCount; i++) {
                    View view = viewsContainer.getChildAt(i);
                    if (view != null) {
                        sb.append(getViewOfCellLayoutString(view));
                    }
                }
                sb.append(DIVIDE_STRING + "The views of DockBar end" + DIVIDE_STRING + "\n");
            }
        }

        sb.append(DIVIDE_STRING + "The views of layout end" + DIVIDE_STRING + "\n\n\n");

        return sb.toString();
    }

    /**
     * Produces one line per view with its visibility, cell coordinates, temp-coordinate flag,
     * pixel position and item properties. A folder icon also recurses into its folder's icons in
     * reading order between markers.
     */
    private static String getViewOfCellLayoutString(View cellView) {
        if (cellView == null) {
            DebugLog.e(TAG, "getViewOfCellLayoutString. The view is null!");
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // This is the raw View constant: 0 for visible, 4 for invisible, 8 for gone.
        int visible = cellView.getVisibility();
        sb.append("v = " + visible);

        ViewGroup.LayoutParams layoutParams = cellView.getLayoutParams();
        // Only cell-layout params carry cell coordinates. Views with other params print just their
        // visibility and tag.
        if (layoutParams instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) layoutParams;
            sb.append(", cellX/Y = " + lp.cellX + '/' + lp.cellY +
                    ", tmpCoord = " + lp.useTmpCoords);
            sb.append(", x/y = " + lp.x + '/' + lp.y);
        }

        Object tag = cellView.getTag();
        if (tag instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) tag;
            sb.append(" " + info.dumpProperties());
        }

        sb.append("\n");
        if (cellView instanceof FolderIcon) {
            FolderIcon fi = (FolderIcon) cellView;
            Folder folder = fi.getFolder();
            if (folder != null) {
                ArrayList<View> views = folder.getIconsInReadingOrder();
                sb.append(DIVIDE_STRING + "The views of Folder(" + folder.getInfo().id + ") start" +
                        DIVIDE_STRING + "\n");
                for (View view : views) {
                    sb.append(getViewOfCellLayoutString(view));
                }
                sb.append(DIVIDE_STRING + "The views of Folder(" + folder.getInfo().id + ") end" +
                        DIVIDE_STRING + "\n");
            }
        }

        return sb.toString();
    }

    /**
     * Returns the buffered actions between markers and consumes them. A null buffer yields an
     * empty string, though a flush only reaches here when the buffer was non-null.
     */
    private static String getLayoutActionTraceString() {
        if (sActionTrace == null) {
            DebugLog.e(TAG, "getLayoutActionTraceString. The mActionTrace is null!");
            return "";
        }

        String actionString = sActionTrace.toString();
        // Clearing here keeps the same actions from reappearing in the next dump.
        sActionTrace = null;

        return DIVIDE_STRING + "The actions of layout start" +
                DIVIDE_STRING + "\n" + actionString + DIVIDE_STRING + "The actions of layout end" +
                DIVIDE_STRING + "\n\n\n";
    }

    /**
     * Runs on the trace-logger thread, the only place where sActionTrace is appended or flushed.
     */
    private static class TraceWriterCallback implements Handler.Callback {
        private static final int MSG_WRITE = 1;
        private static final int MSG_FLUSH = 2;

        @Override
        public boolean handleMessage(Message msg) {
            // While there is no directory, every message is consumed and ignored, so actions
            // posted before setDir are lost.
            if (sTracesDirectory == null) {
                return true;
            }
            switch (msg.what) {
                case MSG_WRITE:
                    if (sActionTrace == null) {
                        sActionTrace = new StringBuilder();
                    }
                    // The format prints month-day, then hours:minutes:seconds.milliseconds, in the
                    // US locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
                    String time = sdf.format(new Date());
                    sActionTrace.append(time + " " + msg.obj + "\n");
                    return true;

                case MSG_FLUSH:
                    // A flush with an empty buffer writes nothing. Repeated traceLayoutAtThisTime
                    // calls with no new actions therefore neither rotate nor overwrite the files.
                    if (sActionTrace != null) {
                        writeLayoutsToFile();
                    }
                    sActionTrace = null;
                    return true;

                default:
                    // Returning false leaves unknown message codes to the Handler's own
                    // handleMessage.
                    return false;
            }
        }
    }
}
