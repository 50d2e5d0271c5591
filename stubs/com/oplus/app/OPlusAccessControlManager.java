// Stand-in for the vendor framework's access control manager: the hidden apps ("type_hide") and
// encrypted, locked apps ("type_encrypt") of each user, and each type's on/off switch, kept in
// memory. A change reaches the observers registered for its type, as the system service does.
package com.oplus.app;

import android.os.RemoteException;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OPlusAccessControlManager {
    public static final int USER_CURRENT = -2;
    public static final String TYPE_HIDE = "type_hide";
    public static final String TYPE_ENCRYPT = "type_encrypt";

    private static final OPlusAccessControlManager sInstance = new OPlusAccessControlManager();

    private final Map<String, Boolean> mEnabled = new HashMap<>();
    private final Map<String, Map<String, Integer>> mApps = new HashMap<>();
    private final Map<String, List<IOplusAccessControlObserver>> mObservers = new HashMap<>();

    public static OPlusAccessControlManager getInstance() {
        return sInstance;
    }

    private static int resolve(int userId) {
        return userId == USER_CURRENT ? UserHandle.myUserId() : userId;
    }

    private static String key(String type, int userId) {
        return type + "/" + resolve(userId);
    }

    public synchronized boolean getAccessControlEnabled(String type, int userId) {
        return Boolean.TRUE.equals(mEnabled.get(key(type, userId)));
    }

    public synchronized Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        Map<String, Integer> apps = mApps.get(key(type, userId));
        return apps == null ? new HashMap<>() : new HashMap<>(apps);
    }

    public synchronized boolean isEncryptedPackage(String packageName, int userId) {
        Map<String, Integer> apps = mApps.get(key(TYPE_ENCRYPT, userId));
        return apps != null && apps.containsKey(packageName);
    }

    public synchronized void registerAccessControlObserver(String type, IOplusAccessControlObserver observer) {
        List<IOplusAccessControlObserver> observers = mObservers.get(type);
        if (observers == null) {
            observers = new ArrayList<>();
            mObservers.put(type, observers);
        }
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterAccessControlObserver(String type, IOplusAccessControlObserver observer) {
        List<IOplusAccessControlObserver> observers = mObservers.get(type);
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /** Turns a type's switch on or off for a user (what the user does in the system settings). */
    public void setAccessControlEnabled(String type, boolean enabled, int userId) {
        synchronized (this) {
            mEnabled.put(key(type, userId), enabled);
        }
        for (IOplusAccessControlObserver observer : observers(type)) {
            try {
                if (TYPE_HIDE.equals(type)) {
                    observer.onHideEnableChange(enabled);
                } else {
                    observer.onEncryptEnableChange(enabled);
                }
            } catch (RemoteException e) {
                unregisterAccessControlObserver(type, observer);
            }
        }
    }

    /**
     * Sets a package's flags for a type and user; 0 takes the package out (what the user does in
     * the system settings). For "type_hide", bit 1 hides the icon.
     */
    public void setAccessControlAppInfo(String type, String packageName, int flags, int userId) {
        synchronized (this) {
            String key = key(type, userId);
            Map<String, Integer> apps = mApps.get(key);
            if (apps == null) {
                apps = new HashMap<>();
                mApps.put(key, apps);
            }
            if (flags == 0) {
                apps.remove(packageName);
            } else {
                apps.put(packageName, flags);
            }
        }
        OplusAccessControlInfo info = new OplusAccessControlInfo(packageName, resolve(userId), flags);
        for (IOplusAccessControlObserver observer : observers(type)) {
            try {
                if (TYPE_HIDE.equals(type)) {
                    observer.onHideStateChange(info);
                } else {
                    observer.onEncryptStateChange(info);
                }
            } catch (RemoteException e) {
                unregisterAccessControlObserver(type, observer);
            }
        }
    }

    private synchronized List<IOplusAccessControlObserver> observers(String type) {
        List<IOplusAccessControlObserver> observers = mObservers.get(type);
        return observers == null ? new ArrayList<>() : new ArrayList<>(observers);
    }
}
