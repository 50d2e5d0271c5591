/*
 * Keeps one process-wide connection to the app market's external API service and sends every
 * market request through it. getInstance builds the manager, looks up the market package and
 * starts a worker HandlerThread. The caller must hand in a work handler with setHandler before any
 * load, register or notify call, since each of those posts its IPC onto that handler.
 * startMarketService binds; the ServiceConnection stores the IApiEngine proxy and reports success,
 * disconnect or death to the work handler as messages, and replies to the registered callback come
 * back through mMarketCallback into mCallMarket. A two-minute main-thread timer unbinds unless it
 * is restarted, and destroy unbinds, runs the DestroyCallbacks and clears the singleton.
 */
package com.android.launcher3.folder.recommend.market;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.android.launcher3.folder.recommend.DestroyCallback;
import com.android.launcher3.folder.recommend.FooterController;
import com.android.launcher3.folder.recommend.SwitchManageHelper;
import com.android.launcher3.folder.recommend.beans.AppStatBean;
import com.android.launcher3.folder.recommend.beans.DataBean;
import com.oplus.market.aidl.IApiEngine;
import com.oplus.market.aidl.IApiResponse;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.util.PackageChangeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 云端推荐数据获取工具类。
 */
public class RequestMarketManager {
    private static final String TAG = "RequestMarketManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance; destroy resets it to null so the next getInstance creates a fresh manager.
     */
    private static volatile RequestMarketManager sInstance;
    private static final String MARKET_RECOMMEND_SERVICE_ACTION = "com.oplus.market.action.EXTERNAL_API_SERVICE";
    private Context mContext;
    private Intent mMarketServiceIntent;
    private FooterController.H mWorkHandler;

    private HandlerThread mHandlerThread;
    private IApiEngine mMarketService;
    private CallMarket mCallMarket;
    /**
     * Run once each by destroy and then cleared; addCallback skips a callback that is already in
     * the list.
     */
    private List<DestroyCallback> mCallbackList = new ArrayList<>();
    private boolean mCallbackRegistered = false;
    /**
     * Set just before bindService is called, so unBindMarketService still unbinds a bind that was
     * requested but has not connected yet.
     */
    private boolean mServiceBound = false;

    /** 标示iapi绑定过程是否有异常（如对面殁了）。 */
    private boolean mServiceDied;

    /**
     * Sent along with the register-callback request; each reply string the service pushes is
     * forwarded to mCallMarket, and a JSONException from parsing it is only printed.
     */
    private final IApiResponse mMarketCallback = new IApiResponse.Stub() {
        @Override
        public void onResponse(String s) throws RemoteException {
            try {
                mCallMarket.onRemoteResponse(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /** 跟IApi的IPC连接。 */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.d(TAG, "onServiceConnected: ");
            // Wraps the raw binder in the AIDL proxy; the work handler learns of the new
            // connection through a message rather than a direct call.
            mMarketService = IApiEngine.Stub.asInterface(service);
            mWorkHandler.sendEmptyMessage(MSG_BIND_SERVICE_SUCCEED);
            mServiceDied = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.d(TAG, "onServiceDisconnected. name = " + name);
            mMarketService = null;
            mWorkHandler.sendEmptyMessage(MSG_BIND_SERVICE_DISCONNECTED);
        }

        @Override
        public void onBindingDied(ComponentName name) {
            DebugLog.d(TAG, "onBindingDied. name = " + name);
            mMarketService = null;
            // Unlike a plain disconnect, a dead binding is flagged in mServiceDied until the next
            // successful connect, which callers can read through isServiceDied.
            mServiceDied = true;
            mWorkHandler.sendEmptyMessage(MSG_BIND_SERVICE_DIED);
        }
    };

    private static final int MSG_BIND_SERVICE_SUCCEED = 1722;
    private static final int MSG_BIND_SERVICE_DIED = 1726;
    private static final int MSG_BIND_SERVICE_DISCONNECTED = 1730;

    /**
     * Posted on the main thread by registerUnbindCallback with a two-minute delay; when it fires,
     * the registration is marked failed and the service is unbound.
     */
    private Runnable mAutoUnbindService = new Runnable() {
        @Override
        public void run() {
            DebugLog.d(TAG, "mAutoUnbindService Runnable is running.");
            setCallbackRegisterFailed();
        }
    };

    private RequestMarketManager(Context context) {
        mContext = context;
        String pkgName = getMarketPkgName();
        // Without a market package the app store option is switched off, and the intent, worker
        // thread and mCallMarket stay null, so startMarketServiceImpl later logs and returns
        // without binding.
        if (TextUtils.isEmpty(pkgName)) {
            SwitchManageHelper.getInstance(mContext).setAppStorePreEnable(false);
            return;
        }
        mMarketServiceIntent = new Intent();
        mMarketServiceIntent.setPackage(pkgName);
        mMarketServiceIntent.setAction(MARKET_RECOMMEND_SERVICE_ACTION);

        mHandlerThread = new HandlerThread("recommendApp");
        mHandlerThread.start();

        mCallMarket = new CallMarketImpl();
    }

    public static RequestMarketManager getInstance(Context context) {
        // The unlocked check skips the lock once an instance exists, and the locked check stops
        // two threads from each creating one; only the first caller's context is kept.
        if (sInstance == null) {
            synchronized (RequestMarketManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestMarketManager(context);
                }
            }
        }

        return sInstance;
    }

    public static boolean isInstance() {
        return sInstance != null;
    }

    /** 监听销毁处理。 */
    public void addCallback(DestroyCallback callback) {
        if (!mCallbackList.contains(callback)) {
            mCallbackList.add(callback);
        }
    }

    /** 不再使用时需要销毁处理，避免内存泄漏。 */
    public void destroy() {
        // Unbinding and removing the main-thread timer both use mContext, so they must run before
        // mContext is cleared below.
        synchronized (RequestMarketManager.class) {
            unBindMarketService();
            removeUnbindCallback();
            mContext = null;
            if (mWorkHandler != null) {
                // Drops every pending message and posted request, so nothing queued runs after
                // teardown.
                mWorkHandler.removeCallbacksAndMessages(null);
                mWorkHandler = null;
            }
            if (!mCallbackList.isEmpty()) {
                for (DestroyCallback callback : mCallbackList) {
                    callback.onDestroy();
                }
            }
            mCallbackList.clear();
            if (mHandlerThread != null) {
                mHandlerThread.quit();
            }
        }
        // Clearing sInstance lets the next getInstance build a new manager with a new worker
        // thread.
        shutdown();
    }

    private static void shutdown() {
        sInstance = null;
    }

    public void setHandler(FooterController.H handler) {
        mWorkHandler = handler;
    }

    public CallMarket getCallMarket() {
        return mCallMarket;
    }

    public boolean isServiceDied() {
        return mServiceDied;
    }

    /**
     * 去云端获取数据，通过IApi，结果会有回调。
     */
    public void loadRecommendDataList() {
        // Requires setHandler first; the request itself runs on the work handler's thread.
        mWorkHandler.post(() -> loadRecommendDataListImpl());
    }

    // 这里的cancel方法只是把IApi返回的时间戳修改为无效的，无法中断最初的Service。
    public void cancelLoadRecommendData() {
        mCallMarket.setCurrentTimeStamp(-1l);
    }

    private void loadRecommendDataListImpl() {
        // A dead binder is not queried: the stale connection is dropped and a new bind is started,
        // but this call then sends no request, so data must be requested again after reconnecting.
        if (mMarketService != null ) {
            if (mMarketService.asBinder().isBinderAlive()) {
                try {
                    DebugLog.d(TAG, "loadRecommendDataListImpl");
                    mMarketService.request(mCallMarket.getRecommendDataUri(),null);
                }catch (RemoteException | JSONException e){
                    e.printStackTrace();
                }
            } else {
                unBindMarketService();
                startMarketServiceImpl();
            }
        } else {
            DebugLog.w(TAG, "getRecommendDataList called, but mMarketService is null");
        }
    }

    /**
     * 注册回调。
     */
    public void registerCallback() {
        mWorkHandler.post(() -> registerCallbackImpl());
    }

    /**
     * Any exception, such as when mMarketService is still null, is only logged, and registration
     * is not retried here.
     */
    private void registerCallbackImpl() {
        try {
            DebugLog.d(TAG, "registerCallbackImpl: ");
            mMarketService.request(mCallMarket.getRegisterCallbackUri(), mMarketCallback);
        } catch (Exception ex) {
            DebugLog.d(TAG, "registerCallback exception -- ", ex);
        }
    }

    /**
     * 启动IApi服务并绑定。
     */
    public boolean startMarketService() {
        // Returns true when a bind was scheduled and false when a proxy is already held; the null
        // check is repeated under the lock in startMarketServiceImpl because the connection may
        // arrive in between.
        if (mMarketService == null) {
            DebugLog.d(TAG, "startMarketService:");
            mWorkHandler.post(() -> {
                startMarketServiceImpl();
            });
            return true;
        }
        return false;
    }

    private void startMarketServiceImpl() {
        if (mMarketServiceIntent == null) {
            DebugLog.d(TAG, "Not found market package.");
            return;
        } else {
            // explicit intent with the package info from the service info
            Intent eintent = Utilities.getExplicitIntent(mContext, mMarketServiceIntent);
            // The explicit intent is only checked for null here; bindService below still uses the
            // package-scoped mMarketServiceIntent. If nothing resolves, the app store option is
            // switched off.
            if (eintent == null) {
                DebugLog.w(TAG, "startMarketServiceImpl not found MarketServiceIntent.");
                SwitchManageHelper.getInstance(mContext).setAppStorePreEnable(false);
                return;
            }
        }

        // Shares the lock with unBindMarketService, so a bind and an unbind cannot interleave
        // their updates of mServiceBound and mMarketService.
        synchronized (this) {
            if (mMarketService == null) {
                try {
                    mServiceBound = true;
                    mContext.bindService(mMarketServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    DebugLog.w(TAG, "startMarketServiceImpl e:", e);
                }
            }
        }
    }

    /**
     * 返回IApi Interface供外部使用。
     */
    public IApiEngine getMarketService() {
        return mMarketService;
    }

    public void notifyLauncherFolderHide() {
        mWorkHandler.post(() -> {
            if (mMarketService != null) {
                try {
                    mMarketService.request(mCallMarket.getNotifyFolderHideUri(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyUploadAppsExposure(final List<AppStatBean> appIds) {
        mWorkHandler.post(() -> {
            if (mMarketService != null) {
                try {
                    mMarketService.request(mCallMarket.getAppsExposureArg(appIds), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void doRecommendAppsStat(final Pair<Integer, DataBean> data) {
        mWorkHandler.post(() -> {
            if (mMarketService != null) {
                try {
                    mMarketService.request(mCallMarket.getClickAppsStatUri(data), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unbinds whenever a bind was requested or a connection is held. Errors from unbindService are
     * ignored.
     */
    public void unBindMarketService() {
        synchronized (this) {
            // Either flag is enough: mServiceBound covers a bind still waiting for
            // onServiceConnected, mMarketService a live connection.
            if (mMarketService != null || mServiceBound) {
                try {
                    mContext.unbindService(mConnection);
                } catch (Exception e) {

                }
                // Both are reset even if unbindService threw, so a second call takes the else
                // branch.
                mServiceBound = false;
                mMarketService = null;
            } else {
                DebugLog.d(TAG, "mMarketService is null, unnecessary to unbind.");
            }
        }
    }

    public HandlerThread getHandlerThread() {
        return mHandlerThread;
    }

    private static String getMarketPkgName() {
        return PackageChangeUtil.getMarketPackage();
    }

    public synchronized boolean getCallbackRegistered() {
        return mCallbackRegistered;
    }

    public synchronized void setCallbackRegistered(boolean status) {
        mCallbackRegistered = status;
    }

    /**
     * Called when the auto-unbind timer fires; clears the registered flag before unbinding so
     * getCallbackRegistered reports false once the connection is dropped.
     */
    public void setCallbackRegisterFailed() {
        DebugLog.d(TAG, "setCallbackRegisterFailed:");
        setCallbackRegistered(false);
        unBindMarketService();
    }

    public void removeUnbindCallback() {
        DebugLog.d(TAG, "removeUnbindCallbacks");
        // Uses mContext, so it must run before destroy clears it, as destroy does.
        Handler handler = mContext.getMainThreadHandler();
        if (handler.hasCallbacks(mAutoUnbindService)) {
            handler.removeCallbacks(mAutoUnbindService);
        }
    }

    public void registerUnbindCallback() {
        DebugLog.d(TAG, "registerUnbindCallback");
        Handler handler = mContext.getMainThreadHandler();
        if (handler.hasCallbacks(mAutoUnbindService)) {
            handler.removeCallbacks(mAutoUnbindService);
        }
        // Any pending run is removed first, so each call restarts the 2 * 60 * 1000 = 120000 ms
        // countdown instead of stacking runs.
        handler.postDelayed(mAutoUnbindService, 2 * 60 * 1000);
    }
}
