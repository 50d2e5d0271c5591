// Stand-in for the vendor framework's device policy store: named policy values (package lists and
// single values) that an enterprise admin sets, kept in memory, and the observers that hear when a
// value changes.
package android.os.oplusdevicepolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusDevicepolicyManager {
    /** Hears policy changes. */
    public interface OplusDevicePolicyObserver {
        void onOplusDevicePolicyUpdate(String tag, String value);

        void onOplusDevicePolicyUpdate(String tag, List<String> packages);
    }

    private static final OplusDevicepolicyManager sInstance = new OplusDevicepolicyManager();

    private final Map<String, List<String>> mLists = new HashMap<>();
    private final Map<String, String> mValues = new HashMap<>();
    private final Map<String, List<OplusDevicePolicyObserver>> mObservers = new HashMap<>();

    public static OplusDevicepolicyManager getInstance() {
        return sInstance;
    }

    public synchronized boolean registerOplusDevicepolicyObserver(String tag, OplusDevicePolicyObserver observer) {
        List<OplusDevicePolicyObserver> observers = mObservers.get(tag);
        if (observers == null) {
            observers = new ArrayList<>();
            mObservers.put(tag, observers);
        }
        return !observers.contains(observer) && observers.add(observer);
    }

    public synchronized List<String> getList(String tag) {
        List<String> list = mLists.get(tag);
        return list == null ? null : new ArrayList<>(list);
    }

    public synchronized String getData(String tag) {
        return mValues.get(tag);
    }

    public void setList(String tag, List<String> packages) {
        List<OplusDevicePolicyObserver> observers;
        synchronized (this) {
            mLists.put(tag, packages == null ? null : new ArrayList<>(packages));
            observers = observers(tag);
        }
        for (OplusDevicePolicyObserver observer : observers) {
            observer.onOplusDevicePolicyUpdate(tag, packages == null ? null : new ArrayList<>(packages));
        }
    }

    public void setData(String tag, String value) {
        List<OplusDevicePolicyObserver> observers;
        synchronized (this) {
            mValues.put(tag, value);
            observers = observers(tag);
        }
        for (OplusDevicePolicyObserver observer : observers) {
            observer.onOplusDevicePolicyUpdate(tag, value);
        }
    }

    private List<OplusDevicePolicyObserver> observers(String tag) {
        List<OplusDevicePolicyObserver> observers = mObservers.get(tag);
        return observers == null ? new ArrayList<>() : new ArrayList<>(observers);
    }
}
