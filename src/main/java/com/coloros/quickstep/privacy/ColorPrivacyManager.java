/*
 * Tracks which packages are under the platform access-control "type_encrypt" and "type_hide"
 * modes, separately for the current user and for the multi-app user, so callers can ask isPrivacy
 * and isHiddenPkg. start() reads both enable switches, loads each package set whose switch is on,
 * and then registers two observers that reload a set when its switch or its state changes. Each
 * load builds new lists locally and then replaces the volatile list fields, so a query sees either
 * the old list or the new one. The queries check the switch before the lists, so stale lists left
 * behind after a switch is turned off are ignored.
 */
package com.coloros.quickstep.privacy;

import android.os.RemoteException;

import com.coloros.quickstep.utils.Constants;
import com.coloros.quickstep.utils.LogUtils;
import com.oplus.app.IOplusAccessControlObserver;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.app.OplusAccessControlInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColorPrivacyManager {
    private static final String TAG = "ColorPrivacyManager";
    /**
     * Enable flags written by the load methods; while one is false the matching query returns
     * false whatever its lists hold.
     */
    private volatile boolean mSwitchHidden;
    private volatile boolean mSwitchPrivacy;
    /**
     * The shown code never adds to a published list; it only replaces these references with
     * freshly built lists.
     */
    private volatile List<String> mPrivacyPackages = new ArrayList<String>();
    private volatile List<String> mHiddenPackages = new ArrayList<String>();
    private volatile List<String> mHiddenPackagesMulti = new ArrayList<String>();
    private volatile List<String> mPrivacyPackagesMulti = new ArrayList<String>();

    /**
     * Reacts only to the encrypt callbacks; the hide callbacks are left empty because
     * mHiddenObserver handles them.
     */
    private IOplusAccessControlObserver mPrivacyObserver = new IOplusAccessControlObserver.Stub() {
        public void onHideEnableChange(boolean enable) throws RemoteException {
        }

        public void onEncryptEnableChange(boolean enable) throws RemoteException {
            // The new flag is passed through, so disabling stores false and skips the reload,
            // leaving the old lists unused.
            ColorPrivacyManager.this.loadPrivacySwitchAndData(enable);
        }

        public void onHideStateChange(OplusAccessControlInfo info) throws RemoteException {
        }

        public void onEncryptStateChange(OplusAccessControlInfo info) throws RemoteException {
            ColorPrivacyManager.this.loadPrivacyData();
        }
    };
    /**
     * Mirror of mPrivacyObserver for the hide type; the encrypt callbacks are left empty here.
     */
    private IOplusAccessControlObserver mHiddenObserver = new IOplusAccessControlObserver.Stub() {
        public void onHideStateChange(OplusAccessControlInfo info) throws RemoteException {
            ColorPrivacyManager.this.loadHiddenData();
        }

        public void onHideEnableChange(boolean enable) throws RemoteException {
            ColorPrivacyManager.this.loadHiddenSwitchAndData(enable);
        }

        public void onEncryptStateChange(OplusAccessControlInfo info) throws RemoteException {
        }

        public void onEncryptEnableChange(boolean enable) throws RemoteException {
        }
    };

    /**
     * Private so the only instance is the one created by the holder class.
     */
    private ColorPrivacyManager() {
    }

    /**
     * Loads the current state before registering the observers, so queries have data even if no
     * change callback ever arrives.
     */
    public void start() {
        loadPrivacySwitchAndData(OPlusAccessControlManager.getInstance().
            getAccessControlEnabled("type_encrypt", OPlusAccessControlManager.USER_CURRENT));
        loadHiddenSwitchAndData(OPlusAccessControlManager.getInstance().getAccessControlEnabled("type_hide",
            OPlusAccessControlManager.USER_CURRENT));
        OPlusAccessControlManager.getInstance().registerAccessControlObserver("type_encrypt",
            this.mPrivacyObserver);
        OPlusAccessControlManager.getInstance().registerAccessControlObserver("type_hide",
            this.mHiddenObserver);
    }

    /**
     * The holder class is initialized on the first call, which creates the instance lazily and
     * once, under the JVM's class-initialization locking.
     */
    public static ColorPrivacyManager getInstance() {
        return ColorPrivacyManagerHolder.INSTANCE;
    }

    /**
     * Stores the flag first; when it is false the previous lists stay in place but isPrivacy stops
     * consulting them.
     */
    public void loadPrivacySwitchAndData(boolean enable) {
        this.mSwitchPrivacy = enable;
        if (this.mSwitchPrivacy) {
            loadPrivacyData();
        }
    }

    private void loadHiddenSwitchAndData(boolean enable) {
        this.mSwitchHidden = enable;
        if (this.mSwitchHidden) {
            loadHiddenData();
        }
    }

    /**
     * Any userId other than USER_CURRENT or USER_MULTIAPP falls through both branches and returns
     * false, for example a secondary user id.
     */
    public boolean isPrivacy(String pkg, int userId) {
    	boolean ret = false;
        if (!this.mSwitchPrivacy) {
            ret = false;
        } else if (userId == OPlusAccessControlManager.USER_CURRENT) {
            ret = this.mPrivacyPackages.contains(pkg);
        } else if (userId == Constants.USER_MULTIAPP) {
            ret = this.mPrivacyPackagesMulti.contains(pkg);
        }
        
        return ret;
    }

    /**
     * Same gating as isPrivacy, using the hidden flag and lists.
     */
    public boolean isHiddenPkg(String pkg, int userId) {
    	boolean ret = false;
        if (!this.mSwitchHidden) {
            ret = false;
        } else if (userId == OPlusAccessControlManager.USER_CURRENT) {
            ret = this.mHiddenPackages.contains(pkg);
        } else if (userId == Constants.USER_MULTIAPP) {
            ret = this.mHiddenPackagesMulti.contains(pkg);
        }
        
        return ret;
    }

    /**
     * Every key of the returned map becomes a privacy package and the values are ignored; a null
     * map yields an empty list.
     */
    public void loadPrivacyData() {
        Map<String, Integer> maps;
        List<String> privacyPackages = new ArrayList<String>();
        List<String> privacyPackagesMulti = new ArrayList<String>();
        Map<String, Integer> map = OPlusAccessControlManager.getInstance()
                .getAccessControlAppsInfo("type_encrypt", OPlusAccessControlManager.USER_CURRENT);
        if (map != null) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                privacyPackages.add(entry.getKey());
            }
        }
        // Published before the multi-app query runs, so for a moment the current-user list can be
        // new while the multi-app list is still old.
        mPrivacyPackages = privacyPackages;
        LogUtils.d(TAG, "loadPrivacyData: mPrivacyPackages" + mPrivacyPackages);
        
        maps = OPlusAccessControlManager.getInstance()
                .getAccessControlAppsInfo("type_encrypt", Constants.USER_MULTIAPP);
        if (maps != null) {
            for (Map.Entry<String, Integer> entry : maps.entrySet()) {
                privacyPackagesMulti.add(entry.getKey());
            }
        }
        mPrivacyPackagesMulti = privacyPackagesMulti;
        LogUtils.d(TAG, "loadPrivacyData: mPrivacyPackagesMulti" + mPrivacyPackagesMulti);
    }

    /**
     * Unlike loadPrivacyData, a package is kept only when its value has bit 2 set: a value of 3
     * gives 3 & 2 = 2 and is kept, while 1 gives 0 and is skipped.
     */
    public void loadHiddenData() {
        Map<String, Integer> maps;
        List<String> hiddenPackages = new ArrayList<String>();
        List<String> hiddenPackagesMulti = new ArrayList<String>();
        Map<String, Integer> map = OPlusAccessControlManager.getInstance()
                .getAccessControlAppsInfo("type_hide", OPlusAccessControlManager.USER_CURRENT);
        if (map != null) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if ((entry.getValue() & 2) == 2) {
                    hiddenPackages.add(entry.getKey());
                }
            }
        }
        mHiddenPackages = hiddenPackages;
        LogUtils.d(TAG, "loadPrivacyData: mHiddenPackages" + mHiddenPackages);
        
        // A null map for the multi-app user leaves hiddenPackagesMulti empty, which then replaces
        // the previous list.
        maps = OPlusAccessControlManager.getInstance().getAccessControlAppsInfo("type_hide", Constants.USER_MULTIAPP);
        if (maps != null) {
            for (Map.Entry<String, Integer> entry : maps.entrySet()) {
                if ((entry.getValue() & 2) == 2) {
                    hiddenPackagesMulti.add(entry.getKey());
                }
            }
        }
        mHiddenPackagesMulti = hiddenPackagesMulti;
        LogUtils.d(TAG, "loadPrivacyData: mHiddenPackagesMulti" + mHiddenPackagesMulti);
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first touched by getInstance.
     */
    private static class ColorPrivacyManagerHolder {
        public static final ColorPrivacyManager INSTANCE = new ColorPrivacyManager();
    }
}
