/*
 * Runs a bound Android service that takes requests from another process through a Messenger and
 * hands each one to callbacks that a subclass must implement. Each incoming message first reaches
 * MessengerHandler on the main thread. There the sender's uid is checked, and the message is
 * copied to one of three worker threads chosen by arg1. WorkerHandler on that thread picks the
 * callback by `what` and sends the result back through `replyTo`, echoing the caller's
 * `method_key`. Bulk metadata moves as JSON files behind content Uris with MD5 checks: files are
 * read in batches for the subclass, and recovery results are written to a new Uri whose MD5 is
 * returned.
 */
package com.heytap.cloud.sdk;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.cloud.sdk.account.Account;
import com.heytap.cloud.sdk.base.CloudLog;
import com.heytap.cloud.sdk.order.Operation;
import com.heytap.cloud.sdk.sync.CloudSdkGate;
import com.heytap.cloud.sdk.sync.FileMd5Utils;
import com.heytap.cloud.sdk.sync.FileProviderUtils;
import com.heytap.cloud.sdk.sync.JsonReaderHelper;
import com.heytap.cloud.sdk.sync.JsonWriterHelper;
import com.heytap.cloud.sdk.sync.ServiceHandlerBase;

import java.util.ArrayList;

/**
 * sdk 模块数据同步的 Service，onBind 返回 Messenger 的 Binder，所有结果均由 Messenger 回送。
 * 该类线程模型：三个 HandlerThread，另加一个主线程，AgentService 接收数据的主线程 Handler 为：
 * MessengerHandler，按 msg.arg1 分发到异步数据处理线程 mAsyncThread、同步文件处理线程 mSyncFileThread、
 * 同步非文件处理线程 mSyncNotFileThread 上的 WorkerHandler
 */
public abstract class AgentService extends Service {
    /**
     * Log tag, also used by the two nested handler classes.
     */
    private static final String TAG = "AgentService";

    // JSON文件解析时，每次处理数据的批次大小
    private static final int DEFAULT_JSON_PARSE_BATCH_SIZE = 500;

    /**
     * Worker threads are created and started in onCreate, wrapped by handlers in initHandler, and
     * asked to quit in onDestroy; each stays null when the gate is disabled.
     */
    protected HandlerThread mSyncFileThread;
    protected HandlerThread mAsyncThread;
    protected HandlerThread mSyncNotFileThread;
    /**
     * Main-thread MessengerHandler built by initHandler; the Messenger in onCreate is only made
     * when this is non-null.
     */
    protected Handler mHandler;

    /**
     * Binder cached on the first onBind, so later binds receive the same one.
     */
    private IBinder mBinder;
    /**
     * Wraps mHandler, so every incoming message is handled first on the main looper.
     */
    private Messenger mMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // When the gate is off, no threads, handlers or Messenger are created, and onBind and
        // onDestroy return early too.
        if(!CloudSdkGate.isEnabled(this)){
            return;
        }
        CloudLog.d(TAG, "onCreate");
        // Each thread is started before initHandler runs, because HandlerThread.getLooper only
        // returns a looper once its thread is alive.
        mSyncFileThread = new HandlerThread("cloud_sync_file_thread");
        mSyncFileThread.start();
        mAsyncThread = new HandlerThread("cloud_async_thread");
        mAsyncThread.start();
        mSyncNotFileThread = new HandlerThread("cloud_sync_not_file_thread");
        mSyncNotFileThread.start();
        initHandler();
        // A subclass override of initHandler that leaves mHandler null also leaves mMessenger
        // null.
        if (mHandler != null) {
            mMessenger = new Messenger(mHandler);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses the bind, so a disabled service receives no messages.
        if(!CloudSdkGate.isEnabled(this)){
            return null;
        }
        if (mBinder == null) {
            CloudLog.i(TAG, "onBind");
            // Uses the Messenger created in onCreate under the same gate check.
            mBinder = mMessenger.getBinder();
        }
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!CloudSdkGate.isEnabled(this)){
            return;
        }
        CloudLog.i(TAG, "onDestroy");
        if (mSyncFileThread != null) {
            // quitSafely lets messages that are already due finish, and drops delayed ones whose
            // time has not come.
            mSyncFileThread.quitSafely();
        }
        if (mAsyncThread != null) {
            mAsyncThread.quitSafely();
        }
        if (mSyncNotFileThread != null) {
            mSyncNotFileThread.quitSafely();
        }
    }


    /**
     * 初始化主线程 Handler（MessengerHandler），以及异步线程、同步文件线程、同步非文件线程上的 WorkerHandler
     */
    protected void initHandler() {
        // Each worker thread gets its own WorkerHandler instance. Work on one thread runs
        // serially, while different threads can run concurrently with each other.
        ServiceHandlerBase asyncHandler = new WorkerHandler(this, mAsyncThread.getLooper());
        ServiceHandlerBase syncFileHandler = new WorkerHandler(this, mSyncFileThread.getLooper());
        ServiceHandlerBase syncNotFileHandler = new WorkerHandler(this, mSyncNotFileThread.getLooper());
        // MessengerHandler runs on the main looper and keeps the three worker handlers so it can
        // route by arg1.
        mHandler = new MessengerHandler(this, getMainLooper(), asyncHandler, syncFileHandler, syncNotFileHandler);
    }

    /**
     * 校验 bundle 中数据的 MD5 后，依次解析 add_metadata_uri, update_metadata_uri,
     * delete_metadata_uri，syncdelete_metadata_uri 这四个键对应的 Uri，
     * 交给 processBackupResultFromServer(String type, Uri dataUri, Account account) 处理
     */
    protected void processBackupResultFromServer(Bundle bundle, Account account) {
        CloudLog.d(TAG, "processBackupResultFromServer bundle = " + bundle.toString());
        if (bundle == null) {
            return;
        }

        // The MD5 check covers the whole bundle before any Uri is opened; if it fails, none of the
        // four types is processed.
        boolean metaDataVaild = FileProviderUtils.checkDataMd5(this, bundle);
        if (!metaDataVaild) {
            CloudLog.w(TAG, "processBackupResultFromServer checkDataMD5 failed");
            return;
        }
        // get first uri and process
        String addUriStr = bundle.getString("add_metadata_uri");
        // A missing or empty key only skips that type. The four types run one after another on the
        // calling worker thread, in the order add, update, delete, syncdelete.
        if (!TextUtils.isEmpty(addUriStr)) {
            processBackupResultFromServer("add", Uri.parse(addUriStr), account);
        }
        // get second uri and process
        String updateUriStr = bundle.getString("update_metadata_uri");
        if (!TextUtils.isEmpty(updateUriStr)) {
            processBackupResultFromServer("update", Uri.parse(updateUriStr), account);
        }
        // get third uri and process
        String deleteUriStr = bundle.getString("delete_metadata_uri");
        if (!TextUtils.isEmpty(deleteUriStr)) {
            processBackupResultFromServer("delete", Uri.parse(deleteUriStr), account);
        }
        // get FORTH uri and process
        String syncDeleteUriStr = bundle.getString("syncdelete_metadata_uri");
        if (!TextUtils.isEmpty(syncDeleteUriStr)) {
            processBackupResultFromServer("syncdelete", Uri.parse(syncDeleteUriStr), account);
        }
    }

    /**
     * Streams JSON objects from dataUri and passes them in batches to the abstract overload,
     * together with the same type string.
     */
    protected void processBackupResultFromServer(String type, Uri dataUri, Account account) {
        if (dataUri == null) {
            return;
        }
        // 解析 json 文件
        JsonReaderHelper jreader = new JsonReaderHelper(this);
        // The finally block closes the reader on every path, including a failed open or an
        // exception thrown by a subclass batch callback.
        try {
        if (jreader.open(dataUri)) {
            int size = 0;
            JsonArray jsonArray = new JsonArray();
            while (jreader.hasNext()) {
                JsonObject jsonObj = jreader.nextJsonObject();
                // A null object ends reading. Batches already handed over stay processed, and the
                // partial batch still goes out after the loop.
                if (jsonObj == null) {
                    CloudLog.e(TAG, "processBackupResultFromServer error");
                    break;
                }
                jsonArray.add(jsonObj);
                size = jsonArray.size();
                // Handing over happens only once the batch is strictly larger than the batch size.
                // With the default 500, 1200 objects go out as batches of 501, 501 and 198.
                if (size > getJsonParseBatchSize()) {
                    processBackupResultFromServer(type, jsonArray, account);
                    // A new array is started rather than clearing the old one, so the array
                    // already passed to the subclass is not changed afterwards.
                    jsonArray = new JsonArray();
                }
            }
            // last
            if (jsonArray.size() > 0) {
                processBackupResultFromServer(type, jsonArray, account);
            }
        }
        } finally {
            jreader.close();
        }
    }

    /**
     * Called once per batch in file order, for one of "add", "update", "delete" or "syncdelete".
     */
    protected abstract void processBackupResultFromServer(String type, JsonArray jsonArray, Account account);

    /**
     * 校验 bundle 中数据的 MD5 后，依次解析 add_metadata_uri, update_metadata_uri,
     * delete_metadata_uri，syncdelete_metadata_uri 这四个键对应的 Uri，
     * 交给 processRecoveryDataFromServer(String type, Uri dataUri, Account account) 处理。
     *
     * @return 以相同的 "xxx_metadata_uri" 为 key 存放处理结果的 Uri，以 "xxx_metadata_md5" 为 key 存放其 MD5；
     * 没有任何结果时返回 null
     */
    protected Bundle processRecoveryDataFromServer(Bundle bundle, Account account) {
        if (bundle == null) {
            return null;
        }

        CloudLog.d(TAG, "processRecoveryDataFromServer(Bundle bundle, Account account) bundle = " + bundle.toString());

        // 判断metaData是有效的
        boolean metaDataVaild = FileProviderUtils.checkDataMd5(this, bundle);
        // A failed check returns null; WorkerHandler then replies with a bundle that holds only
        // method_key.
        if (!metaDataVaild) {
            CloudLog.w(TAG, "processRecoveryDataFromServer checkDataMD5 failed");
            return null;
        }

        // Gets one Uri/MD5 key pair for each type that produced a result file.
        Bundle resultBundle = new Bundle();
        // get first uri and process
        String addUriStr = bundle.getString("add_metadata_uri");
        if (!TextUtils.isEmpty(addUriStr)) {
            // 处理元数据，并将处理返回的Uri及其MD5写入结果
            Uri newUri = processRecoveryDataFromServer("add", Uri.parse(addUriStr), account);
            // A type whose file could not be read, created or opened adds nothing to the result.
            if (newUri != null) {
                // The MD5 is computed over the result file after the writer has been closed, so it
                // covers everything that was appended.
                String md5 = FileMd5Utils.computeMd5(this, newUri);
                // An empty MD5 drops the Uri as well, so each `_uri` key in the result always has
                // its matching `_md5` key.
                if (!TextUtils.isEmpty(md5)) {
                    resultBundle.putString("add_metadata_uri", newUri.toString());
                    resultBundle.putString("add_metadata_md5", md5);
                }
            }
        }
        // get second uri and process
        String updateUriStr = bundle.getString("update_metadata_uri");
        if (!TextUtils.isEmpty(updateUriStr)) {
            // 处理元数据，并将处理返回的Uri及其MD5写入结果
            Uri newUri = processRecoveryDataFromServer("update", Uri.parse(updateUriStr), account);
            if (newUri != null) {
                String md5 = FileMd5Utils.computeMd5(this, newUri);
                if (!TextUtils.isEmpty(md5)) {
                    resultBundle.putString("update_metadata_uri", newUri.toString());
                    resultBundle.putString("update_metadata_md5", md5);
                }
            }
        }
        // get third uri and process
        String deleteUriStr = bundle.getString("delete_metadata_uri");
        if (!TextUtils.isEmpty(deleteUriStr)) {
            // 处理元数据，并将处理返回的Uri及其MD5写入结果
            Uri newUri = processRecoveryDataFromServer("delete", Uri.parse(deleteUriStr), account);
            if (newUri != null) {
                String md5 = FileMd5Utils.computeMd5(this, newUri);
                if (!TextUtils.isEmpty(md5)) {
                    resultBundle.putString("delete_metadata_uri", newUri.toString());
                    resultBundle.putString("delete_metadata_md5", md5);
                }
            }
        }
        // get FORTH uri and process
        String syncDeleteUriStr = bundle.getString("syncdelete_metadata_uri");
        if (!TextUtils.isEmpty(syncDeleteUriStr)) {
            // 处理元数据，并将处理返回的Uri及其MD5写入结果
            Uri newUri = processRecoveryDataFromServer("syncdelete", Uri.parse(syncDeleteUriStr), account);
            if (newUri != null) {
                String md5 = FileMd5Utils.computeMd5(this, newUri);
                if (!TextUtils.isEmpty(md5)) {
                    resultBundle.putString("syncdelete_metadata_uri", newUri.toString());
                    resultBundle.putString("syncdelete_metadata_md5", md5);
                }
            }
        }
        // An empty bundle is turned into null, so a caller cannot tell "no input types" apart from
        // "every type failed".
        if (resultBundle.isEmpty()) {
            return null;
        }
        return resultBundle;
    }

    /**
     * 读取 dataUri 中的 JSON 数据，按批交给 processRecoveryDataFromServer(String, JsonArray, Account) 处理，
     * 处理结果写入新生成的结果 Uri
     *
     * @param dataUri Uri
     * @return 结果 Uri，失败时为 null
     */
    protected Uri processRecoveryDataFromServer(String type, Uri dataUri, Account account) {
        // Both guards return null, which the Bundle overload treats as "no result for this type".
        if (dataUri == null) {
            return null;
        }
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        // 解析 json 文件
        JsonReaderHelper jreader = new JsonReaderHelper(this);
        try {
        // If the reader cannot open dataUri, control falls to the final null return, with the
        // reader still closed in the finally block.
        if (jreader.open(dataUri)) {
            JsonWriterHelper jWriter = new JsonWriterHelper(this);
            // Result file location comes from the module name, the literal "recovery" and the
            // type; a null Uri is logged and yields null.
            Uri resultUri = FileProviderUtils.makeUri(getModuleName(), "recovery", type, true);
            CloudLog.e(TAG, "processRecoveryDataFromServer resultUri = " + resultUri);
            if (resultUri != null) {
                if (jWriter.open(resultUri)) {
                    // The inner finally closes the writer before resultUri is returned, so the
                    // file is complete when its MD5 is computed.
                    try {
                    int size;
                    JsonArray resultArray;
                    JsonArray jsonArray = new JsonArray();
                    while (jreader.hasNext()) {
                        JsonObject jsonObj = jreader.nextJsonObject();
                        if (jsonObj == null) {
                            CloudLog.e(TAG, "processRecoveryDataFromServer error");
                            break;
                        }
                        jsonArray.add(jsonObj);
                        size = jsonArray.size();
                        // Logged at error level for every object read, so one large file writes
                        // one log line per object.
                        CloudLog.e(TAG, "processRecoveryDataFromServer size = " + size + "  opType=" + type);
                        // Uses the same strictly-greater threshold as the backup path, so each
                        // full batch holds one more object than getJsonParseBatchSize.
                        if (size > getJsonParseBatchSize()) {
                            // processRecoveryDataFromServer这个基类接口的实现模块需要在这部分把 jsonArray 进行最后的处理
                            resultArray = processRecoveryDataFromServer(type, jsonArray, account);
                            jsonArray = new JsonArray();
                            // A null or empty batch result writes nothing to the file, but reading
                            // goes on with the next batch.
                            if (resultArray != null && resultArray.size() > 0) {
                                jWriter.appendJsonArray(resultArray);
                            }
                        }
                    }
                    // last
                    CloudLog.e(TAG, "processRecoveryDataFromServer jsonArray.size() === " + jsonArray.size());
                    if (jsonArray.size() > 0) {
                        // processRecoveryDataFromServer这个基类接口的实现模块需要在这部分把 jsonArray 进行最后的处理
                        resultArray = processRecoveryDataFromServer(type, jsonArray, account);
                        if (resultArray != null && resultArray.size() > 0) {
                            jWriter.appendJsonArray(resultArray);
                        }
                    }
                    // resultUri is returned even when no batch wrote anything, so the caller may
                    // get a Uri to a file with no appended arrays.
                    return resultUri;
                    } finally {
                        jWriter.close();
                    }
                } else {
                    CloudLog.e(TAG, "processRecoveryDataFromServer open uri failed, resultUri = " + resultUri);
                }
            } else {
                CloudLog.e(TAG, "processRecoveryDataFromServer makeRecoveryResultDataUri failed, dataUri = " + dataUri);
            }
        }
        // Reached when the reader, the result Uri or the writer fails to open.
        return null;
        } finally {
            jreader.close();
        }
    }

    /**
     * Subclasses may override this to change the threshold used by all four batch readers.
     */
    protected int getJsonParseBatchSize() {
        return DEFAULT_JSON_PARSE_BATCH_SIZE;
    }

    /**
     * Each returned array is appended to the recovery result file in batch order; returning null
     * or an empty array skips that batch.
     */
    protected abstract JsonArray processRecoveryDataFromServer(String type, JsonArray jsonArray, Account account);

    /**
     * 获取当前的数据总量
     */
    protected abstract String getMetaDataCount(Account account);

    /**
     * 将 getMetaDataCount 的结果以 meta_data_count 为 key 放入 bundle
     */
    private Bundle getModuleMetaDataCount(Account account) {
        // Used for what 17; the subclass string is stored as is, so null reaches the caller as a
        // null value.
        Bundle bundle = new Bundle();
        bundle.putString("meta_data_count", getMetaDataCount(account));
        return bundle;
    }

    /**
     * 获取数据版本
     */
    protected abstract String getMetaDataVersion(Account account);

    /**
     * Used for what 18, with the same pass-through of the subclass value as the count bundle.
     */
    private Bundle getModuleMetaDataVersion(Account account) {
        Bundle bundle = new Bundle();
        bundle.putString("module_meta_data_version", getMetaDataVersion(account));
        return bundle;
    }

    /**
     * 实现 SDK 的模块名称
     */
    protected abstract String getModuleName();

    /**
     * 停止同步
     *
     * @param account 当前需要取消同步的 account
     */
    protected abstract void cancel(Account account);

    // --------------------工作线程 Handler ------------------------
    public static final class WorkerHandler extends ServiceHandlerBase {
        /**
         * One instance is made per worker thread in initHandler, each bound to that thread's
         * looper.
         */
        public WorkerHandler(AgentService context, Looper looper) {
            super(context, looper);
        }

        /**
         * Runs on whichever worker thread MessengerHandler chose. The `what` switch is the same on
         * all three threads, so arg1 decides only the thread and whether a reply is sent.
         */
        @Override
        protected final void handleMessage(Message msg, Object ctx) {
            // The cast assumes the context given to the constructor is the service itself.
            AgentService service = (AgentService) ctx;
            try {
                // 结果回送的 Messenger
                Messenger replyTo = msg.replyTo;
                // 获取回送的标识信息
                Bundle data = msg.getData();
                // The class loader must be set before getParcelable, or the SDK's Account class
                // cannot be found when the bundle is unparcelled.
                data.setClassLoader(this.getClass().getClassLoader());
                Parcelable ha = data.getParcelable("ht_account");
                // Copied back into every reply, both normal and error, so the sender can pair each
                // reply with its request.
                String methodTimeStamp = data.getString("method_key");
                CloudLog.d(TAG, "KEY_METHOD_TIME_STAMP1 = " + methodTimeStamp);
                Account account = null;
                // A message without an account passes null to every callback that takes an
                // account.
                if (ha != null) {
                    // A parcelable that is not an Account throws here; the catch below turns this
                    // into an error reply.
                    account = (Account) ha;
                }
                Bundle returnBundle = new Bundle();
                CloudLog.d(TAG, "handleMessage() msg id = " + msg.what + ", msgType = " + msg.arg1);
                // msg.what 决定调用哪个回调
                switch (msg.what) {
                    case 1:
                        returnBundle.clear();
                        // getAllData may return null; the reply step below replaces it with a new
                        // bundle.
                        returnBundle = service.getAllData(account);
                        break;
                    case 2:
                        boolean hasDirty = service.hasDirtyData(account);
                        CloudLog.d(TAG, "hasDirtyData = " + hasDirty);
                        returnBundle.clear();
                        returnBundle.putBoolean("has_dirty_data", hasDirty);
                        break;
                    case 3:
                        returnBundle.clear();
                        returnBundle = service.getDirtyData(account);
                        break;
                    case 4:
                        // Handlers that only notify the subclass, like this one, leave
                        // returnBundle empty, so the reply carries only method_key and the int
                        // added by returnMsg.
                        service.processBackupResultFromServer(data, account);
                        break;
                    case 30:
                        returnBundle.clear();
                        // Writes key_int straight into returnBundle instead of returning a new
                        // bundle.
                        service.isCanCloseSyncSwitch(returnBundle, account);
                        break;
                    case 5:
                        service.onMetaDataBackupEnd(data, account);
                        break;
                    case 6:
                        service.onMetaDataRecoveryStart(data, account);
                        break;
                    case 7:
                        returnBundle.clear();
                        // Returns null when no type produced a result.
                        returnBundle = service.processRecoveryDataFromServer(data, account);
                        break;
                    case 8:
                        boolean result = service.onMetaDataRecoveryEnd(data, account);
                        returnBundle.clear();
                        returnBundle.putBoolean("handle_msg_result", result);
                        break;
                    case 9:
                        service.onAccountLogin(account);
                        break;
                    case 10:
                        // A missing flag means the data is kept when the account logs out.
                        boolean isNeedDelData = data.getBoolean("need_delete_data", false);
                        service.onAccountLogout(isNeedDelData, account);
                        break;
                    case 25:
                        service.cancel(account);
                        break;
                    case 28:
                        returnBundle.clear();
                        // Reads key_boolean from the request data; returnBundle stays empty.
                        service.onSyncSwitchStatusChange(data, account);
                        break;
                    case 26:
                        // No clear here, but returnBundle is replaced by a freshly built bundle
                        // anyway.
                        returnBundle = service.getModuleNotSyncMetaDataCount(account);
                        break;
                    case 17:
                        returnBundle.clear();
                        returnBundle = service.getModuleMetaDataCount(account);
                        break;
                    case 18:
                        returnBundle.clear();
                        returnBundle = service.getModuleMetaDataVersion(account);
                        break;
                    case 0:
                        service.onMetaDataBackupStart(data, account);
                        break;
                    case 27:
                        returnBundle.clear();
                        boolean isLocalDataClear = service.isLocalDataClear();
                        returnBundle.putBoolean("is_local_data_clear", isLocalDataClear);
                        break;
                    case 29:
                        returnBundle.clear();
                        // Resolves to the private Bundle overload, which answers true when data is
                        // null.
                        boolean status = service.getAppAuthorizationStatus(data, account);
                        returnBundle.putBoolean("key_boolean", status);
                        break;
                    case 39:
                        returnBundle.clear();
                        returnBundle = service.getUrlAndVersion(account, data);
                        break;
                    case 40:
                        returnBundle.clear();
                        // A missing config string is passed as "" and not as null.
                        boolean configInfo = service.onConfigInfo(account, data.getString("key_config", ""));
                        returnBundle.putBoolean("handle_msg_result", configInfo);
                        break;
                    case 41:
                        returnBundle.clear();
                        ArrayList<Operation> syncList = service.onGetSqence(account, data.getString("sync_module_name", ""), data.getInt("key_sync_type", 0));
                        // handle_msg_result is always true here, whatever list the subclass
                        // returns, null included.
                        returnBundle.putBoolean("handle_msg_result", true);
                        returnBundle.putParcelableArrayList("sync_sequence", syncList);
                        break;
                    case 42:
                        returnBundle.clear();
                        returnBundle = service.getSupportModule();
                        break;
                    case 43:
                        returnBundle.clear();
                        returnBundle = service.getManifestConfig(data.getString("sync_module_name", ""));
                        break;
                    case 11:
                        // Cases 11 to 16 use non-abstract defaults that subclasses may override.
                        service.onSmallBinaryFilesSyncStart(account);
                        break;
                    case 12:
                        returnBundle.clear();
                        returnBundle = service.getSmallBinaryFilesUploadData(account);
                        break;
                    case 13:
                        service.processSmallBinaryFilesUploadResult(data, account);
                        break;
                    case 14:
                        returnBundle.clear();
                        returnBundle = service.getSmallBinaryFilesDownloadRequestData(account);
                        break;
                    case 15:
                        service.processSmallBinaryFilesDownloadResult(data, account);
                        break;
                    case 16:
                        service.onSmallBinaryFilesSyncEnd(account);
                        break;
                    // An unknown `what` calls nothing but is still answered with an empty bundle
                    // when the reply condition below holds.
                    default:
                        break;
                }

                // Only messages with what below 50 and arg1 above 0 get a reply. Messages routed
                // to the async thread (arg1 0) never get a reply, while those on the sync file (1)
                // and sync non-file (2) threads always do; when an exception is thrown first, the
                // reply carries handle_msg_result false.
                if (msg.what < 50 && msg.arg1 > 0) {
                    // A callback that returns null still gets a reply, with an empty bundle in its
                    // place.
                    CloudLog.d(TAG, "KEY_METHOD_TIME_STAMP2 = " + methodTimeStamp);
                    if (returnBundle == null) {
                        returnBundle = new Bundle();
                        CloudLog.e(TAG, "returnAgr = null");
                    }
                    // Put after the callback ran, so any method_key value the subclass placed in
                    // its bundle is overwritten.
                    returnBundle.putString("method_key", methodTimeStamp);
                    // The reply reuses the request's `what` and arg1, so the sender can tell which
                    // call and which thread class it answers.
                    service.returnMsg(replyTo, msg.what, returnBundle, msg.arg1);
                }
            } catch (Exception e) {
                // Any exception from a callback or from reading the bundle is logged at debug
                // level and does not escape the worker thread.
                CloudLog.d(TAG, "handleMessage", e);
                if (msg.what < 50 && msg.arg1 > 0) {
                    Bundle errorBundle = new Bundle();
                    errorBundle.putBoolean("handle_msg_result", false);
                    // The request bundle is read again here, since the locals from the try block
                    // are out of scope.
                    errorBundle.putString("method_key", msg.getData().getString("method_key"));
                    service.returnMsg(msg.replyTo, msg.what, errorBundle, msg.arg1);
                }
            }
        }
    }

    /**
     * MessengerHandler，主线程 Handler，其赋值给 mHandler
     */
    protected static final class MessengerHandler extends ServiceHandlerBase {

        // 异步数据处理线程 Handler
        private Handler mAsyncHandler;

        // 同步文件处理线程 Handler
        private Handler syncFileHandler;

        // 同步非文件数据处理线程
        private Handler syncNotFileHandler;


        /**
         * Runs on the main looper; the three worker handlers are fixed at construction.
         */
        public MessengerHandler(AgentService service, Looper looper, Handler asyncHandler, Handler syncFileHandler, Handler syncNotFileHandler) {
            super(service, looper);
            this.mAsyncHandler = asyncHandler;
            this.syncFileHandler = syncFileHandler;
            this.syncNotFileHandler = syncNotFileHandler;
        }

        /**
         * Does only the permission check and the routing; no callback runs on the main thread.
         */
        @Override
        protected final void handleMessage(Message msg, Object ctx) {
            AgentService service = (AgentService) ctx;
            CloudLog.d(TAG, "MessengerHandler handleMessage " + msg.what + ", msg.arg1:" + msg.arg1);
            //check permission
            if (Build.VERSION.SDK_INT >= 21) {
                // sendingUid is -1 for messages without a recorded sender, and for those the uid
                // check is skipped.
                int sendingUid = msg.sendingUid;
                if (sendingUid != -1 && !CloudSdkGate.isCallerAllowed(service, sendingUid)) {
                    CloudLog.e(TAG, "cloudServiceCall: false");
                    // A rejected caller receives no reply at all, not even an error bundle.
                    return;
                }
            }
            CloudLog.e(TAG, "cloudServiceCall: true");
            // arg1 picks the thread: 0 for async, 1 for sync file, 2 for sync non-file.
            switch (msg.arg1) {
                case 0:
                    // A copy is forwarded because the main looper recycles the original after this
                    // method returns; Message.obtain(msg) copies what, the args, replyTo,
                    // sendingUid and the data bundle.
                    mAsyncHandler.sendMessage(Message.obtain(msg));
                    break;
                case 1:
                    syncFileHandler.sendMessage(Message.obtain(msg));
                    break;
                case 2:
                    syncNotFileHandler.sendMessage(Message.obtain(msg));
                    break;
                // Any other arg1 is dropped silently, with no reply.
                default:
                    break;
            }
        }
    }


    /*
     * 以下抽象方法由接入的模块根据实际情况实现
     */

    // --------------------全库备份------------------------------

    /**
     * 元数据备份开始时的回调
     *
     * @param account 当前要备份的 account
     */
    protected abstract void onMetaDataBackupStart(Bundle bundle, Account account);

    /**
     * 获取全部数据
     */
    protected abstract Bundle getAllData(Account account);

    /**
     * 是否存在脏数据，结果以 has_dirty_data 回送
     */
    protected abstract boolean hasDirtyData(Account account);

    /**
     * 元数据恢复结束时的回调
     *
     * @param account 当前要恢复的 account
     * @return 处理结果，以 handle_msg_result 回送
     */
    protected abstract boolean onMetaDataRecoveryEnd(Bundle bundle, Account account);

    /**
     * 账号登入时触发
     *
     * @param account 当前登陆的 account
     */
    protected abstract void onAccountLogin(Account account);

    /**
     * 账号登出时触发
     *
     * @param isNeedDelData 是否需要删除数据
     * @param account 当前要登出的 account
     */
    protected abstract void onAccountLogout(boolean isNeedDelData, Account account);

    /**
     * Called through the private Bundle overload with the request's key_boolean, which defaults to
     * false.
     */
    protected abstract boolean getAppAuthorizationStatus(boolean needShowGrantDialog);

    /**
     * 获取数据同步的链接及版本
     */
    protected abstract Bundle getUrlAndVersion(Account account, Bundle bundle);

    /**
     * 更新对应模块的配置信息
     */
    protected abstract boolean onConfigInfo(Account account, String keyConfig);

    /**
     * 获取传输队列
     */
    protected abstract ArrayList<Operation> onGetSqence(Account account, String moduleName, int type);

    /**
     * 同步开关状态变化时的回调
     */
    protected abstract void onSyncSwitchStatusChange(boolean open);

    /**
     * A null bundle means the subclass callback is never called; otherwise a missing key_boolean
     * is read as false, meaning closed.
     */
    private void onSyncSwitchStatusChange(Bundle bundle, Account account) {
        CloudLog.i(TAG, "onSyncSwitchStatusChange#");
        if (bundle != null) {
            boolean isOpen = bundle.getBoolean("key_boolean", false);
            CloudLog.i(TAG, "onSyncSwitchStatusChange# isOpen = " + isOpen);
            onSyncSwitchStatusChange(isOpen);
        }
    }

    /**
     * Returns true without asking the subclass when the bundle is null.
     */
    private boolean getAppAuthorizationStatus(Bundle bundle, Account account) {
        CloudLog.i(TAG, "getAppAuthorizationStatus#");
        if (bundle != null) {
            boolean needShowGrantDialog = bundle.getBoolean("key_boolean", false);
            CloudLog.i(TAG, "getAppAuthorizationStatus# needShowGrantDialog = " + needShowGrantDialog);
            return getAppAuthorizationStatus(needShowGrantDialog);
        }
        CloudLog.i(TAG, "getAppAuthorizationStatus# bundle is null.");
        return true;
    }

    /**
     * 元数据备份结束时的回调
     */
    protected abstract void onMetaDataBackupEnd(Bundle bundle, Account account);


    /**
     * 恢复开始触发的回调方法
     *
     * @param account 当前要恢复的 account
     */
    protected abstract void onMetaDataRecoveryStart(Bundle bundle, Account account);

    /**
     * The result is sent back under is_local_data_clear for what 27.
     */
    protected abstract boolean isLocalDataClear();

    /**
     * 关闭同步开关前，判断是否可以关闭，结果以 key_int 回送
     *
     * @param account 当前需要取消同步的 account
     */
    protected abstract int isCanCloseSyncSwitch(Account account);

    /**
     * Fills the caller's bundle in place, which is WorkerHandler's reply bundle for what 30.
     */
    private void isCanCloseSyncSwitch(Bundle bundle, Account account) {
        bundle.putInt("key_int", isCanCloseSyncSwitch(account));
    }


    /**
     * 返回当前模块距离上次最近一次成功备份后新增或更改的元数据个数
     *
     * @return 元数据个数
     */
    protected abstract int getNotSyncMetaDataCount(Account account);

    /**
     * The count is sent back under not_sync_meta_data_count for what 26.
     */
    private Bundle getModuleNotSyncMetaDataCount(Account account) {
        Bundle bundle = new Bundle();
        bundle.putInt("not_sync_meta_data_count", getNotSyncMetaDataCount(account));
        return bundle;
    }

    /**
     * 把处理结果通过 aim 回送
     *
     * @param aim     回送结果的 Messenger
     * @param msgType 消息类型
     * @param agr     返回的 bundle
     * @param type    消息的 arg1
     */
    public void returnMsg(Messenger aim, int msgType, Bundle agr, int type) {
        // A request sent without replyTo is logged and dropped, and nothing is sent.
        if (aim == null) {
            CloudLog.e(TAG, "returnMsg messenger is null, cloud app send message must has some problem!");
            return;
        }
        // The target is left null because Messenger.send delivers to the remote handler; arg2 is
        // always 0.
        Message msg = Message.obtain(null, msgType, type, 0);
        // Sets the class loader on the reply bundle before it is attached, along with the extra
        // int.
        agr.setClassLoader(this.getClassLoader());
        // Every reply gets the int 1 under this key, error replies from the catch block included,
        // since they also pass through here.
        agr.putInt("aaaaa", 1);
        msg.setData(agr);
        try {
            // A failed send, for example when the receiving process has died, is only logged;
            // there is no retry.
            aim.send(msg);
        } catch (RemoteException e) {
            CloudLog.e(TAG, "returnMsg messenger.send get exception: " + e.getMessage());
        }
    }

    /**
     * The result is passed straight through as the reply for what 3, and null is allowed.
     */
    protected abstract Bundle getDirtyData(Account account);

    /**
     * Used for what 42, without an account.
     */
    protected abstract Bundle getSupportModule();

    /**
     * Called once per batch by processSmallBinaryFilesUploadResult(Bundle, Account), which ignores
     * the returned array; the default does nothing.
     */
    protected JsonArray processSmallBinaryFilesUploadResult(JsonArray jsonArray, Account account) {
        return null;
    }

    /**
     * Called for what 11; the default only logs.
     */
    protected void onSmallBinaryFilesSyncStart(Account account) {
        CloudLog.i(TAG, "onSmallBinaryFilesSyncStart call.");
        return;
    }

    protected void onSmallBinaryFilesSyncEnd(Account account){
        return;
    }
    /**
     * The empty default makes what 12 reply with only method_key and the int added by returnMsg.
     */
    protected Bundle getSmallBinaryFilesUploadData(Account account) {
        return new Bundle();
    }

    protected void processSmallBinaryFilesUploadResult(Bundle bundle, Account account) {
        CloudLog.d(TAG, "processSmallBinaryFilesUploadResult bundle = " + bundle.toString());
        if (bundle == null || bundle.isEmpty()) {
            return;
        }

        // Uses the same whole-bundle MD5 check as the metadata paths before the single upload Uri
        // is read.
        boolean metaDataVaild = FileProviderUtils.checkDataMd5(this, bundle);
        if (!metaDataVaild) {
            CloudLog.e(TAG, "processSmallBinaryFilesUploadResult checkDataMD5 failed");
            return;
        }
        String uriStr = bundle.getString("upload_small_binary_file_uri");
        if (TextUtils.isEmpty(uriStr)) {
            CloudLog.e(TAG, "processSmallBinaryFilesUploadResult uriStr is empty");
            return;
        }
        Uri dataUri = Uri.parse(uriStr);
        if (dataUri == null) {
            return;
        }
        // 解析 json 文件
        JsonReaderHelper jreader = new JsonReaderHelper(this);
        // A reader that fails to open skips parsing, and close is still called below.
        if (jreader.open(dataUri)) {
            int size = 0;
            JsonArray jsonArray = new JsonArray();
            while (jreader.hasNext()) {
                JsonObject jsonObj = jreader.nextJsonObject();
                // Here a null object is skipped and reading goes on, unlike the metadata paths,
                // which stop at the first null.
                if (jsonObj != null) {
                    jsonArray.add(jsonObj);
                }
                size = jsonArray.size();
                // Same strictly-greater threshold, so a batch holds getJsonParseBatchSize plus one
                // objects before it is handed over.
                if (size > getJsonParseBatchSize()) {
                    processSmallBinaryFilesUploadResult(jsonArray, account);
                    jsonArray = new JsonArray();
                }
            }
            // last
            if (jsonArray.size() > 0) {
                // Trailing partial batch, sent only when it is non-empty.
                processSmallBinaryFilesUploadResult(jsonArray, account);
            }
        }
        jreader.close();
    }

    /**
     * The empty default makes what 14 reply with only method_key and the int added by returnMsg.
     */
    protected Bundle getSmallBinaryFilesDownloadRequestData(Account account) {
        return new Bundle();
    }

    protected void processSmallBinaryFilesDownloadResult(Bundle bundle, Account account) {
        CloudLog.d(TAG, "processSmallBinaryFilesDownloadResult bundle = " + bundle.toString());
        if (bundle == null || bundle.isEmpty()) {
            return;
        }

        // The bundle must pass the MD5 check before download_small_binary_file_uri is read.
        boolean metaDataVaild = FileProviderUtils.checkDataMd5(this, bundle);
        if (!metaDataVaild) {
            CloudLog.e(TAG, "processSmallBinaryFilesDownloadResult checkDataMD5 failed");
            return;
        }
        String uriStr = bundle.getString("download_small_binary_file_uri");
        if (TextUtils.isEmpty(uriStr)) {
            CloudLog.e(TAG, "processSmallBinaryFilesDownloadResult uriStr is empty");
            return;
        }
        Uri dataUri = Uri.parse(uriStr);
        if (dataUri == null) {
            return;
        }
        // 解析 json 文件
        JsonReaderHelper jreader = new JsonReaderHelper(this);
        // Mirrors the upload reader: null objects are skipped and batches go to the JsonArray
        // overload.
        if (jreader.open(dataUri)) {
            int size = 0;
            JsonArray jsonArray = new JsonArray();
            while (jreader.hasNext()) {
                JsonObject jsonObj = jreader.nextJsonObject();
                if (jsonObj != null) {
                    jsonArray.add(jsonObj);
                }
                size = jsonArray.size();
                if (size > getJsonParseBatchSize()) {
                    processSmallBinaryFilesDownloadResult(jsonArray, account);
                    jsonArray = new JsonArray();
                }
            }
            // last
            if (jsonArray.size() > 0) {
                processSmallBinaryFilesDownloadResult(jsonArray, account);
            }
        }
        jreader.close();
    }

    /**
     * Called once per batch of downloaded entries; the default ignores them.
     */
    protected void processSmallBinaryFilesDownloadResult(JsonArray jsonArray, Account account) {
        return;
    }

    /**
     * Receives sync_module_name from what 43, or "" when the key is missing.
     */
    protected abstract Bundle getManifestConfig(String key);

}
