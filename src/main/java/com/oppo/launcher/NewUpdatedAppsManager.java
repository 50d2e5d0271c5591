/*
 * Keeps an in-memory list of package names read from an XML file in a system directory, choosing
 * the directory by platform version. It watches that file, and after each completed write it
 * rereads the file. It then works out which names dropped out of and which names joined the list
 * held before, reports both to the registered callback, and only then replaces the stored list.
 * The single instance is created lazily and starts watching in its constructor.
 * loadNewUpdatedAppPkgNames does the first read, and isNewUpdatedApp answers membership queries.
 * Every read or swap of the list runs under the manager's monitor.
 */
package com.oppo.launcher;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class NewUpdatedAppsManager {
    private static final String TAG = "NewUpdatedAppsManager";
    private static final boolean DEBUG_ENABLE = DebugLog.ASSERT_DEBUG;

    private static final String FILE_NEW_UPDATED_APPS_LIST = "notLaunchedPkgs.xml";
    public static final String PATH_NEW_UPDATED_APPS_LIST_O = "/data/oppo/common/";
    public static final String PATH_NEW_UPDATED_APPS_LIST_N = "/data/system/";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private volatile static NewUpdatedAppsManager sInstance = null;

    /**
     * Null until the first load, or whenever the file is missing or unreadable; a null list makes
     * isNewUpdatedApp return false and both diff helpers return empty lists; guarded by this.
     */
    private ArrayList<String> mNewUpdatedAppPkgNames = null;
    /**
     * At most one listener; setCallback replaces it, and while it is null a file event only
     * refreshes the stored list.
     */
    private IGreenPointAppsUpdateCallback mCallback;
    private NewUpdatedAppsObserver mNewUpdatedAppsObserver = null;

    /**
     * Set after the first load attempt, even if that read returned null, so later load calls do
     * nothing.
     */
    private boolean mIsInit = false;
    private String mObserverFilePath = null;

    /**
     * On Oreo or later the first directory is watched, otherwise the second; watching starts here,
     * so writes made before loadNewUpdatedAppPkgNames is called are already caught.
     */
    private NewUpdatedAppsManager() {
        if (com.android.launcher3.Utilities.ATLEAST_OREO) {
            mObserverFilePath = PATH_NEW_UPDATED_APPS_LIST_O;
        } else {
            mObserverFilePath = PATH_NEW_UPDATED_APPS_LIST_N;
        }
        DebugLog.d(TAG, "onCreate mObserverFilePath " + mObserverFilePath);
        mNewUpdatedAppsObserver = new NewUpdatedAppsObserver(new File(mObserverFilePath, FILE_NEW_UPDATED_APPS_LIST));
        mNewUpdatedAppsObserver.startWatching();
    }

    public static NewUpdatedAppsManager getInstance() {
        if (sInstance == null){
            synchronized (NewUpdatedAppsManager.class){
                if (sInstance == null) {
                    sInstance = new NewUpdatedAppsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registered for CLOSE_WRITE only, so it fires when a writer closes the file and not on each
     * partial write; onEvent runs on the FileObserver background thread.
     */
    private class NewUpdatedAppsObserver extends FileObserver {
        public NewUpdatedAppsObserver(File file) {
            super(file.getAbsolutePath(), FileObserver.CLOSE_WRITE);
        }

        @Override
        public void onEvent(int event, String path) {
            // The file is read outside the lock, and the diff is taken against the old stored
            // list, e.g. old [a, b] and new [b, c] give removed [a] and added [c].
            ArrayList<String> newUpdatedAppList = readNewUpdatedAppListFromFile();
            if (DEBUG_ENABLE)DebugLog.d(TAG, "onEvent newUpdatedAppList = " + newUpdatedAppList);
            if (mCallback != null) {
                // Removals are reported before additions, and both come before the swap below,
                // because the diff helpers compare against mNewUpdatedAppPkgNames; swapping first
                // would make both diffs empty.
                mCallback.onRemoveGreenPointApps(getRemovedGreenPointApps(newUpdatedAppList));
                mCallback.onAddGreenPointApps(getNewGreenPointApps(newUpdatedAppList));
            }
            synchronized (NewUpdatedAppsManager.this) {
                if (DEBUG_ENABLE)DebugLog.d(TAG, "onEvent mNewUpdatedAppPkgNames = " + mNewUpdatedAppPkgNames);
                mNewUpdatedAppPkgNames = newUpdatedAppList;
            }
        }
    }

    public interface IGreenPointAppsUpdateCallback {
        void onAddGreenPointApps(ArrayList<String> addedPackageNames);
        void onRemoveGreenPointApps(ArrayList<String> removedPackageNames);
    }

    public void setCallback(IGreenPointAppsUpdateCallback cb) {
        mCallback = cb;
    }

    public void loadNewUpdatedAppPkgNames() {
        if (!mIsInit) {
            synchronized (this) {
                mNewUpdatedAppPkgNames = readNewUpdatedAppListFromFile();
                if (DEBUG_ENABLE)DebugLog.d(TAG, "loadNewUpdatedAppPkgNames mNewUpdatedAppPkgNames = " + mNewUpdatedAppPkgNames);
            }
            mIsInit = true;
        }
    }

    /**
     * Linear scan under the lock; a null or empty name, or a list that was never loaded, gives
     * false.
     */
    public boolean isNewUpdatedApp(String name) {
        synchronized (this) {
            if (name != null && !TextUtils.isEmpty(name) && mNewUpdatedAppPkgNames != null) {
                for (String n : mNewUpdatedAppPkgNames) {
                    if (name.equals(n)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the names in the stored list that the new list lacks; if either list is null, e.g.
     * the file was deleted, the result is an empty list, not every stored name.
     */
    private ArrayList<String> getRemovedGreenPointApps(ArrayList<String> newUpdatedAppList) {
        ArrayList<String> launchedAppList = new ArrayList<String>();
        synchronized (this) {
            if (newUpdatedAppList != null && mNewUpdatedAppPkgNames != null) {
                for (String pkg : mNewUpdatedAppPkgNames) {
                    if (!newUpdatedAppList.contains(pkg)) {
                        launchedAppList.add(pkg);
                    }
                }
            }
        }
        if (DEBUG_ENABLE)DebugLog.d(TAG, "getRemovedGreenPointApps launchedAppList = " + launchedAppList);
        return launchedAppList;
    }

    /**
     * The mirror of getRemovedGreenPointApps: names in the new list that the stored list lacks,
     * and an empty list if either is null.
     */
    private ArrayList<String> getNewGreenPointApps(ArrayList<String> newUpdatedAppList) {
        ArrayList<String> extraNewUpdatedList = new ArrayList<String>();
        synchronized (this) {
            if (newUpdatedAppList != null && mNewUpdatedAppPkgNames != null) {
                for (String pkg : newUpdatedAppList) {
                    if (!mNewUpdatedAppPkgNames.contains(pkg)) {
                        extraNewUpdatedList.add(pkg);
                    }
                }
            }
        }
        if (DEBUG_ENABLE)DebugLog.d(TAG, "getNewGreenPointApps extraNewUpdatedList = " + extraNewUpdatedList);
        return extraNewUpdatedList;
    }

    /**
     * Collects the att attribute of every p element in document order; missing or empty values are
     * skipped and duplicates are kept. A file with no p elements gives an empty list, while a
     * missing file or any parse or read error gives null.
     */
    private ArrayList<String> readNewUpdatedAppListFromFile() {
        File file = new File(mObserverFilePath, FILE_NEW_UPDATED_APPS_LIST);
        if (!file.exists()) {
            DebugLog.d(TAG, "readNewUpdatedAppListFromFile file doesn't exist");
            return null;
        }
        ArrayList<String> newUpdatedAppList = new ArrayList<String>();
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(fin, null);
            // Pulls events one at a time until END_DOCUMENT, checking each START_TAG for the
            // element name.
            do {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG && "p".equals(parser.getName())) {
                    String pkgName = parser.getAttributeValue(null, "att");
                    if (!TextUtils.isEmpty(pkgName)) {
                        newUpdatedAppList.add(pkgName);
                    }
                }
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            } while(true);
        } catch (Exception e) {
            DebugLog.w(TAG, "readNewUpdatedAppListFromFile e = " + e);
            return null;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e2) {
                    DebugLog.w(TAG, "readNewUpdatedAppListFromFile e2 = " + e2);
                    // A failed close discards the list that was read
                    newUpdatedAppList = null;
                }
            }
        }
        return newUpdatedAppList;
    }
}
