/*
 * Runs backup and restore plugins on a small pool of worker threads and reports progress through a
 * listener. Each plugin info passed to start or startPlugin becomes a Task queued in mTasks under
 * a thread ID. A WorkThread polls that queue, builds or reuses a plugin proxy, and runs it with a
 * Bundle holding the engine config, the plugin params and the run type. Single-thread plugins get
 * a dedicated thread each, while other thread IDs are claimed by an idle universal thread.
 * mRunningTaskCount and mDirtyOnAllEnd together decide when an idle worker fires onAllEnd, and
 * release stops the threads and loopers.
 */
package com.coloros.backup.sdk.v2.host.process;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.coloros.backup.sdk.utils.HypnusServiceHelper;
import com.coloros.backup.sdk.v2.common.host.BREngineConfig;
import com.coloros.backup.sdk.v2.common.utils.BRExceptionHandler;
import com.coloros.backup.sdk.v2.common.utils.BRLog;
import com.coloros.backup.sdk.v2.common.utils.PerfServiceManager;
import com.coloros.backup.sdk.v2.common.utils.StaticHandler;
import com.coloros.backup.sdk.v2.compat.BRPluginProxyCompatV1;
import com.coloros.backup.sdk.v2.compat.BRPluginServiceInfoCompatV1;
import com.coloros.backup.sdk.v2.host.BRPluginProxy;
import com.coloros.backup.sdk.v2.host.BRPluginServiceInfo;
import com.coloros.backup.sdk.v2.host.BRPluginSource;
import com.coloros.backup.sdk.v2.host.listener.BRListener;
import com.coloros.backup.sdk.v2.host.listener.BRListenerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Proxies receive the config object and listener handler that are current when they are created,
 * while each run's Bundle is built from mConfig at the moment of the run.
 */
public class BREngine {
    public static final String TAG = "BackupEngine";

    /**
     * Bundle key under which Task.run stores the run type before it dispatches to the proxy.
     */
    public static final String RUN_TYPE = "runType";

    /**
     * Task.run maps AUTO to runOne, the three manual types to the begin, step and end calls, and
     * PREVIEW to runPreview; any other value makes the task do nothing.
     */
    public static final int RUN_TYPE_AUTO = 0;
    public static final int RUN_TYPE_MANUAL_BEGIN = 1;
    public static final int RUN_TYPE_MANUAL_STEP = 2;
    public static final int RUN_TYPE_MANUAL_END = 3;
    public static final int RUN_TYPE_PREVIEW = 4;

    /**
     * Timeout passed with the hypnus action, and also the minimum gap in milliseconds (300000,
     * five minutes) before startPlugin schedules the action again.
     */
    private static final int HYPNUS_TIME_OUT = 300000;
    /**
     * The only message code HypnusHandler acts on.
     */
    private static final int MSG_FOR_HYPNUS = 17;

    private BREngineConfig mConfig;
    /**
     * Wall-clock time of the last hypnus action. It is 0 until the first action and again after
     * release, so the first startPlugin after either passes the elapsed-time check.
     */
    private long mLastSetHypnusTime = 0;

    //所有插件信息集合，在start的地方添加任务的时候添加
    private ArrayList<BRPluginServiceInfo> mPluginInfos = new ArrayList<>();
    /**
     * Set by cancelAll. While it is true, every dequeued task is dropped without running, and
     * nothing in this class clears it, so tasks started after cancelAll are dropped too.
     */
    private volatile boolean mIsAllCancel = false;
    /**
     * Per-plugin cancel flag: startPlugin writes false, cancelPlugin writes true, and a worker
     * skips a dequeued task whose flag is true. It is guarded by its own monitor because HashMap
     * is not thread-safe. A missing entry reads as not cancelled.
     */
    private HashMap<BRPluginServiceInfo, Boolean> mCancelMap = new HashMap<>();

    /**
     * Task queues keyed by thread ID. -1 is the queue shared by the universal threads, -2 and
     * below are dedicated single-thread queues, and each other ID is claimed by one universal
     * thread.
     */
    private SparseArray<ConcurrentLinkedQueue<Task>> mTasks = new SparseArray<>();
    /**
     * Every proxy a worker has created, keyed by plugin info. Pause, continue and cancel look
     * proxies up here, so they have no effect on a plugin whose task has not yet been dequeued.
     */
    private ConcurrentHashMap<BRPluginServiceInfo, BRPluginProxy> mRecordTasks = new ConcurrentHashMap<>();

    /**
     * The listener thread hosts the BRListenerHandler callbacks, and the loopers of the two
     * receive threads are handed to each BRPluginProxy; release quits all three.
     */
    private HandlerThread mReceiveMsgThread;
    private HandlerThread mReceiveWorkThread;
    private HandlerThread mListenerThread;

    private BRExceptionHandler mBRExceptionHandler = new BRExceptionHandler();
    private BRListenerHandler mBRListenerHandler;
    private WorkThreadPool mWorkThreadPool;

    /**
     * Count of tasks applied but not yet finished or skipped; applyTask explains the rule.
     */
    private AtomicInteger mRunningTaskCount = new AtomicInteger(0);
    /**
     * Set when a worker dequeues any task and cleared when an idle worker fires onAllEnd, so an
     * engine that never ran anything does not report onAllEnd every 500 ms.
     */
    private volatile boolean mDirtyOnAllEnd = false;
    private HypnusHandler mHypnusHandler;

    /**
     * Child plugin infos keyed by the parent's unique ID, loaded lazily by getChildPlugins.
     */
    private HashMap<String, List<BRPluginServiceInfo>> mChildPlugins;
    private Context mContext;

    /**
     * Starts the three looper threads and two universal workers right away, so the engine holds
     * these threads until release. A failing hypnus init is logged and otherwise ignored.
     */
    public BREngine(Context context) {
        BRLog.d(TAG, "new BREngine()");
        mContext = context;
        mListenerThread = new HandlerThread("mListenerThread");
        mListenerThread.start();

        mReceiveMsgThread = new HandlerThread("mReceiverMsgThread");
        mReceiveMsgThread.start();

        mReceiveWorkThread = new HandlerThread("mReceiverWorkThread");
        mReceiveWorkThread.start();

        mWorkThreadPool = new WorkThreadPool();

        PerfServiceManager.perfServiceInit();
        PerfServiceManager.perfServiceEnable();

        try {
            HypnusServiceHelper.hypnusServiceInit();
        } catch (Exception e) {
            BRLog.e(TAG, "HypnusServiceHelper.HypnusSetAction init failed");
        }
        mHypnusHandler = new HypnusHandler(this,context.getMainLooper());
    }

    /**
     * Runs on the main looper and applies the hypnus action for HYPNUS_TIME_OUT ms. The time is
     * recorded even when the call throws, so a failed action is not retried until the timeout has
     * passed again.
     */
    private static class HypnusHandler extends StaticHandler<BREngine> {
        public HypnusHandler(BREngine engine, Looper looper) {
            super(engine, looper);
        }

        @Override
        protected void handleMessage(Message msg, BREngine engine) {
            if (msg.what == MSG_FOR_HYPNUS) {
                try {
                    HypnusServiceHelper.hypnusSetAction(12, HYPNUS_TIME_OUT);
                } catch (Exception e) {
                    BRLog.e(TAG, "HypnusServiceHelper.HypnusSetAction failed");
                }
                //记录上次设置的时间
                engine.mLastSetHypnusTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Owns the worker threads and hands out thread IDs. Universal threads start with index -1 and
     * share that queue. Any other non-single ID is offered once on mNotApplyedTaskIDs, and the
     * universal thread that claims it keeps it for life, so tasks with that ID run in FIFO order
     * on one thread.
     */
    private class WorkThreadPool {
        public static final int UNIVERSAL_INDEX = -1;

        private ArrayList<WorkThread> mThreadArray;
        private int mSingleThreadCount;
        /**
         * IDs already offered for claiming, which stops a second universal thread from taking the
         * same ID.
         */
        private ArrayList<Integer> mRecordTaskIDs;
        private ConcurrentLinkedQueue<Integer> mNotApplyedTaskIDs;

        /**
         * Starts count universal threads at construction; the no-argument constructor uses 2.
         */
        public WorkThreadPool(int count) {
            mThreadArray = new ArrayList<>();
            mSingleThreadCount = 0;
            mRecordTaskIDs = new ArrayList<>();
            mNotApplyedTaskIDs = new ConcurrentLinkedQueue<>();


            for (int i = 0; i < count; i++) {
                WorkThread thread = new WorkThread(this, UNIVERSAL_INDEX);
                thread.start();
                mThreadArray.add(thread);
            }
        }

        public WorkThreadPool() {
            this(2);
        }

        /**
         * Returns null when no ID is waiting; the concurrent queue hands each offered ID to a
         * single caller.
         */
        public Integer pollNotApplyedTaskID() {
            return mNotApplyedTaskIDs.poll();
        }

        /**
         * Synchronized so that single-thread numbering and the record of offered IDs stay
         * consistent when startPlugin is called concurrently.
         */
        public synchronized void applyTask(Task task) {
            //所有任务可以通过WorkThread的Index判断是否为单线程
            int applyTaskID = task.getTaskID();
            BRLog.d(TAG, "WorkThreadPool mRecordTaskIDs" + mRecordTaskIDs
                    + ", applyTaskID:" + applyTaskID + ", task:" + task.getPluginInfo());
            if (task.isSingleThread()) {
                // index < -1为单线程，默认从-2 -3 -4 增加，不去复用之前的单线程
                mSingleThreadCount++;
                applyTaskID = UNIVERSAL_INDEX - mSingleThreadCount;
                // Once stored in the task, getTaskID returns this ID instead of the plugin's own
                // thread ID, so the queue put below and the dedicated thread's index match.
                task.setSingleTaskID(applyTaskID);

                // The dedicated thread starts before its queue exists; it finds nothing and sleeps
                // 500 ms until the put below lands.
                WorkThread thread = new WorkThread(this, applyTaskID);
                thread.start();
                mThreadArray.add(thread);
                BRLog.d(TAG, "WorkThreadPool start new thread: " + applyTaskID);
            } else if (applyTaskID != UNIVERSAL_INDEX
                    && !mRecordTaskIDs.contains(applyTaskID)) {
                //不是-1情况下，不能重复乱拿，index已经被其它WorkThread绑定
                mRecordTaskIDs.add(applyTaskID);
                // The ID is offered before its queue is stored. A thread that claims it early
                // still records the index first, so it polls the queue on a later loop.
                mNotApplyedTaskIDs.offer(applyTaskID);
                BRLog.d(TAG, "WorkThreadPool mNotApplyedTaskIDs.offer(applyTaskID)" + applyTaskID);
            } else {
                BRLog.d(TAG, "WorkThreadPool no need to apply.");
            }

            // Counted before the task is queued. Every path in WorkThread.run that takes a
            // task decrements it exactly once, whether the task runs or is skipped as cancelled,
            // so zero means nothing is queued or running.
            mRunningTaskCount.incrementAndGet();

            // Queues are created once per ID and never removed, so later tasks with the same ID
            // append to the queue the owning thread already polls.
            ConcurrentLinkedQueue<Task> queue = mTasks.get(applyTaskID);
            if (queue != null) {
                queue.add(task);
            } else {
                queue = new ConcurrentLinkedQueue<>();
                queue.add(task);
                synchronized (mTasks) {
                    mTasks.put(applyTaskID, queue);
                }
            }
        }

        /**
         * Only sets each thread's stop flag. A thread leaves its loop after its current task or
         * 500 ms sleep, and tasks still queued are not run.
         */
        public void stop() {
            for (int i = 0; i < mThreadArray.size(); i++) {
                mThreadArray.get(i).stopRun();
            }
        }
    }

    private class Task {
        private final BRPluginServiceInfo mPluginInfo;
        private final int mRunType;
        /**
         * Integer.MIN_VALUE marks that no dedicated ID has been assigned, so getTaskID falls back
         * to the plugin's thread ID.
         */
        private int mSingleTaskID = Integer.MIN_VALUE;

        public Task(BRPluginServiceInfo info, int runType) {
            mPluginInfo = info;
            mRunType = runType;
        }

        public BRPluginServiceInfo getPluginInfo() {
            return mPluginInfo;
        }

        public int getTaskID() {
            if (mSingleTaskID == Integer.MIN_VALUE) {
                return mPluginInfo.getThreadID();
            } else {
                return mSingleTaskID;
            }
        }

        public boolean isSingleThread() {
            return mPluginInfo.isSingleThread();
        }

        public void setSingleTaskID(int taskID) {
            mSingleTaskID = taskID;
        }

        public int getPriority() {
            return mPluginInfo.getPriority();
        }

        public boolean isManual() {
            return mRunType == RUN_TYPE_MANUAL_BEGIN
                    || mRunType == RUN_TYPE_MANUAL_STEP
                    || mRunType == RUN_TYPE_MANUAL_END;
        }

        public boolean isManualBegin() {
            return mRunType == RUN_TYPE_MANUAL_BEGIN;
        }

        public boolean isManualStep() {
            return mRunType == RUN_TYPE_MANUAL_STEP;
        }

        public boolean isManualEnd() {
            return mRunType == RUN_TYPE_MANUAL_END;
        }

        public boolean isPreview() {
            return mRunType == RUN_TYPE_PREVIEW;
        }

        /**
         * Adds the run type to params so the plugin can read it, then calls the proxy method that
         * matches the type. A null proxy is logged and skipped without touching params.
         */
        public void run(BRPluginProxy plugin, Bundle params) {
            if (plugin == null) {
                BRLog.e(TAG, "run BRPluginProxy, plugin == null!");
                return;
            }

            params.putInt(RUN_TYPE, mRunType);

            switch (mRunType) {
                case RUN_TYPE_AUTO:
                    plugin.runOne(params);
                    break;

                case RUN_TYPE_MANUAL_BEGIN:
                    plugin.runBeginByManual(params);
                    break;

                case RUN_TYPE_MANUAL_STEP:
                    plugin.runStepByManual(params);
                    break;

                case RUN_TYPE_MANUAL_END:
                    plugin.runEndByManual(params);
                    break;

                case RUN_TYPE_PREVIEW:
                    plugin.runPreview(params);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Polls its assigned queues, runs each task on a proxy, and when idle may fire onAllEnd. A
     * single-thread worker polls only its own queue, while a universal worker can also claim
     * unowned IDs.
     */
    private class WorkThread extends Thread {
        private WorkThreadPool mPool;
        /**
         * Queue keys are polled in insertion order, so a universal thread with [-1, 7] takes a
         * task from -1 before one waiting under 7. Only this thread appends to the list, inside
         * getTask.
         */
        private final ArrayList<Integer> mTaskIndexs;
        private boolean mIsStop = false;
        private boolean mIsSingleThread;

        //插件对应动态创建的插件代理类
        private HashMap<BRPluginServiceInfo, BRPluginProxy> mTasksInThread
                = new HashMap<>();

        public WorkThread(WorkThreadPool pool, int index) {
            mTaskIndexs = new ArrayList<>();
            mPool = pool;
            mTaskIndexs.add(index);
            mIsSingleThread = isSingleThread(index);
        }

        private void addTaskIndex(int index) {
            mTaskIndexs.add(index);
        }

        /**
         * Returns the first task found across the assigned queues. If there is none and the thread
         * is universal, it claims at most one unowned ID per call and polls that queue once. A
         * null result means idle to the run loop.
         */
        private Task getTask() {
            Task task = null;
            for (Integer integer : mTaskIndexs) {
                ConcurrentLinkedQueue<Task> queue = getTaskQueue(integer);
                if (queue != null) {
                    task = queue.poll();
                } else {
                    task = null;
                }

                if (task != null) {
                    return task;
                }
            }

            if (!mIsSingleThread && task == null) {
                //多线程没拿到任务，通多询问
                Integer applyTaskID = mPool.pollNotApplyedTaskID();
                if (applyTaskID != null) {
                    BRLog.d(TAG, this + " apply getTaskID:" + applyTaskID);
                    addTaskIndex(applyTaskID);
                    ConcurrentLinkedQueue<Task> queue = getTaskQueue(applyTaskID);

                    if (queue != null) {
                        return queue.poll();
                    }
                }
            }

            return null;
        }

        @Override
        public void run() {
            while (!mIsStop) {
                Task task = getTask();

                BRPluginServiceInfo info = null;
                if (task != null) {
                    info = task.getPluginInfo();
                } else {
                    info = null;
                }

                if (info != null) {
                    //过滤走被取消的插件任务
                    boolean isCurCancel = false;
                    Boolean isCancel;
                    synchronized (mCancelMap) {
                        isCancel = mCancelMap.get(info);
                    }
                    BRLog.d(TAG, "WorkThread infos: " + info + ", " + this + ", mIsAllCancel:" +
                            mIsAllCancel + ", mCancelMap.get(pluginInfo)" + isCancel);
                    // The flag is set before the cancel check, so a batch made up only of
                    // cancelled tasks still ends with onAllEnd.
                    mDirtyOnAllEnd = true;
                    if (isCancel != null) {
                        isCurCancel = isCancel.booleanValue();
                    }

                    if (mIsAllCancel || isCurCancel) {
                        //为了通知BRListener的onAllEnd到来，必需保证cancel后调用输出方法
                        mRunningTaskCount.decrementAndGet();
                        continue;
                    }

                    boolean isManual = task.isManual();
                    boolean isManualBegin = task.isManualBegin();
                    BRPluginProxy plugin = null;

                    BRLog.d(TAG, "mTasksInThread: " + mTasksInThread);
                    // Manual step and end tasks reuse the proxy this thread built for the begin
                    // task, which keeps the plugin's state across steps. The lookup is per thread,
                    // so a step dequeued by another thread, or one with no earlier begin, gets a
                    // fresh proxy below.
                    if (isManual && !isManualBegin) {
                        plugin = mTasksInThread.get(info);
                        BRLog.d(TAG, "not need to new BRPluginProxy "
                                + info + ", proxy:" + plugin);
                    }
                    if (plugin == null) {
                        // Version-1 infos get the compat proxy, built without the engine's
                        // loopers; all other infos share the two receive loopers.
                        if(info instanceof BRPluginServiceInfoCompatV1){
                            plugin = new BRPluginProxyCompatV1(mContext, info);
                        }else{
                            Looper loopMsg = mReceiveMsgThread.getLooper();
                            Looper loopWork = mReceiveWorkThread.getLooper();
                            plugin = new BRPluginProxy(mContext,BREngine.this, info, loopMsg, loopWork);
                        }


                        plugin.setBRExceptionHandler(mBRExceptionHandler);
                        plugin.setBREngineConfig(mConfig);
                        plugin.setBRListener(mBRListenerHandler);

                        // Stored engine-wide for pause, continue and cancel, and per thread for
                        // manual reuse. A new proxy for the same info replaces the earlier entry
                        // in both maps.
                        mRecordTasks.put(info, plugin);
                        mTasksInThread.put(info, plugin);
                        BRLog.d(TAG, "new BRPluginProxy " + info + ", proxy" + plugin);
                    }

                    //每次确保都会把引擎运行配置信息和插件信息带上
                    Bundle params = getConfigBundle();
                    // The plugin's own params sit under "params" next to "config", and Task.run
                    // then adds "runType".
                    params.putBundle("params", info.getParams());
                    BRLog.d(TAG, "proxy start:" + plugin);
                    task.run(plugin, params);
                    // Decremented once task.run returns.
                    mRunningTaskCount.decrementAndGet();
                    BRLog.d(TAG, "mRunningTaskCount:" + mRunningTaskCount.get()
                            + ", proxy end:" + plugin);
                } else {
                    // Locking on the counter makes the check-and-clear of mDirtyOnAllEnd atomic
                    // among idle workers, so one idle spell yields a single onAllEnd from the
                    // pool.
                    synchronized (mRunningTaskCount) {
                        if (mDirtyOnAllEnd && mRunningTaskCount.get() == 0) {
                            //执行过任务，则onAllEnd一次
                            mDirtyOnAllEnd = false;

                            BRListener listener = mBRListenerHandler;
                            if (listener != null) {
                                Bundle params = getConfigBundle();
                                BRLog.d(TAG, "do onAllEnd");
                                listener.onAllEnd(params);
                            }
                        }
                    }

                    try {
                        // Idle back-off, so a newly queued task can wait up to about 500 ms before
                        // a sleeping worker picks it up.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void stopRun() {
            mIsStop = true;
        }

        @Override
        public String toString() {
            return super.toString() + ", " + mTaskIndexs;
        }

        /**
         * -1 and all claimable IDs belong to universal threads; only IDs below -1 mark a dedicated
         * thread.
         */
        private boolean isSingleThread(int index) {
            return index < WorkThreadPool.UNIVERSAL_INDEX;
        }
    }

    /**
     * A null listener is ignored and any earlier one is kept. The handler is created once on the
     * listener thread, and later calls only swap its listener. If that thread has stopped,
     * getLooper returns null, no handler is created and callbacks stay off.
     */
    public void setBRListener(BRListener listener) {
        if (listener != null) {
            if (mBRListenerHandler == null) {
                Looper looper = mListenerThread.getLooper();
                if (looper != null) {
                    mBRListenerHandler = new BRListenerHandler(looper);
                } else {
                    BRLog.w(TAG, "looper is not alive when setBRListener!");
                }
            }

            BRLog.i(TAG, "setBRListener: " + listener);
            BRListenerHandler handler = mBRListenerHandler;
            if (handler != null) {
                handler.setListener(listener);
            }
        }
    }

    /**
     * On the first call mLastSetHypnusTime is 0, so a message is posted for 1000 ms later. Calls
     * during that second find it pending, and calls within 300000 ms after it fires see too little
     * elapsed time, so no new message is posted.
     */
    public void startPlugin(BRPluginServiceInfo info, int runType) {
        if(mHypnusHandler != null
                && !mHypnusHandler.hasMessages(MSG_FOR_HYPNUS)
                && System.currentTimeMillis() - mLastSetHypnusTime >= HYPNUS_TIME_OUT) {
            //Hypnus第一次设置和距离上一次设置大于HYPNUS_TIME_OUT时，通过mHypnusHandler延时设置
            mHypnusHandler.sendEmptyMessageDelayed(MSG_FOR_HYPNUS, 1 * 1000);
        }
        // Clears any earlier cancel for this info, so a restarted plugin runs again.
        synchronized (mCancelMap) {
            mCancelMap.put(info, false);
        }

        //回调添加插件的信息
        BRListenerHandler listener = mBRListenerHandler;
        if (listener != null) {
            listener.onPluginAdd(info, null);
        }

        // The parent is queued before its children, but children may sit under other thread IDs
        // and then run in any order relative to it.
        mWorkThreadPool.applyTask(new Task(info, runType));

        //添加并启动该插件的子插件任务
        HashMap<String, List<BRPluginServiceInfo>> allChildPlugins = getChildPlugins();
        if (allChildPlugins != null) {
            // Children are found by the parent's unique ID. Each gets onPluginAdd and a task with
            // the same run type, but no mCancelMap entry and no place in mPluginInfos.
            List<BRPluginServiceInfo> childPlugins = allChildPlugins.get(info.getUniqueID());
            if (childPlugins != null && childPlugins.size() > 0) {
                for (BRPluginServiceInfo childInfo : childPlugins) {
                    BRLog.d(TAG, "start offer child:" + childInfo);

                    listener = mBRListenerHandler;
                    if (listener != null) {
                        listener.onPluginAdd(childInfo, null);
                    }
                    mWorkThreadPool.applyTask(new Task(childInfo, runType));
                }
            }
        }
    }

    public void startPlugin(BRPluginServiceInfo info) {
        startPlugin(info, RUN_TYPE_AUTO);
    }

    /**
     * Appends infos to mPluginInfos, which invokeOtherPluginMethod searches; an info started twice
     * appears twice. A null list does nothing.
     */
    public void start(List<BRPluginServiceInfo> infos, int runType) {
        if (infos != null) {
            mPluginInfos.addAll(infos);
            for (int index = 0; index < infos.size(); index++) {
                BRLog.d(TAG, "start offer" + infos.get(index));
                startPlugin(infos.get(index), runType);
            }
        }
    }

    public void start(List<BRPluginServiceInfo> infos) {
        start(infos, RUN_TYPE_AUTO);
    }

    /**
     * Has no effect until a worker has created the proxy for this info.
     */
    public void pausePlugin(BRPluginServiceInfo info) {
        BRPluginProxy plugin = mRecordTasks.get(info);
        if (plugin != null) {
            plugin.doPause(null);
        }
    }

    public void continuePlugin(BRPluginServiceInfo info) {
        BRPluginProxy plugin = mRecordTasks.get(info);
        if (plugin != null) {
            plugin.doContinue(null);
        }
    }

    /**
     * The flag is set first so tasks still queued for this info are skipped; a proxy that has
     * already been created is then cancelled.
     */
    public void cancelPlugin(BRPluginServiceInfo info) {
        synchronized (mCancelMap) {
            mCancelMap.put(info, true);
        }
        BRPluginProxy plugin = mRecordTasks.get(info);
        if (plugin != null) {
            plugin.cancel(null);
        }
    }

    /**
     * Looks up the info by unique ID, with the last match winning and child plugins checked after
     * top-level ones, so a child with the same ID wins. Each call builds a new BRPluginProxy, even
     * for version-1 infos, that is not kept in mRecordTasks. Returns null when nothing matches.
     */
    public Bundle invokeOtherPluginMethod(String pluginUniqueID, String action, Bundle bundle) {
        BRPluginProxy plugin = null;

        BRPluginServiceInfo targetInfo = null;
        for (BRPluginServiceInfo info : mPluginInfos) {
            if(info.getUniqueID().equals(pluginUniqueID)){
                targetInfo = info;
            }
        }

        HashMap<String, List<BRPluginServiceInfo>> allChildPlugins = getChildPlugins();
        if (allChildPlugins != null) {
            for (List<BRPluginServiceInfo> childPlugins : allChildPlugins.values()) {
                for (BRPluginServiceInfo childInfo : childPlugins) {
                    if(childInfo.getUniqueID().equals(pluginUniqueID)){
                        targetInfo = childInfo;
                    }
                }
            }
        }

        if(targetInfo != null){

            plugin = new BRPluginProxy(mContext, this, targetInfo, mReceiveMsgThread.getLooper(), mReceiveWorkThread.getLooper());
            plugin.setBRExceptionHandler(mBRExceptionHandler);
            plugin.setBREngineConfig(mConfig);
            plugin.setBRListener(mBRListenerHandler);

            Bundle params = getConfigBundle();
            params.putBundle("params",targetInfo.getParams());

            return plugin.invokeMethod(params, action, bundle);
        }else{
            BRLog.w(TAG, "invokeOtherPluginMethod not info found:" + pluginUniqueID);
        }

        return null;

    }

    /**
     * Reaches only the proxies created so far.
     */
    public void pauseAll() {
        for (BRPluginProxy value : mRecordTasks.values()) {
            value.doPause(null);
        }
    }

    public void continueAll() {
        for (BRPluginProxy value : mRecordTasks.values()) {
            value.doContinue(null);
        }
    }

    /**
     * Sets the global flag so every queued task is skipped, then cancels each created proxy. When
     * nothing is counted as queued or running, onAllEnd is sent here directly, with a config
     * bundle built the same way as getConfigBundle.
     */
    public void cancelAll() {
        mIsAllCancel = true;

        for (BRPluginProxy value : mRecordTasks.values()) {
            BRLog.d(TAG, "plugin onCancel: " + value);
            value.cancel(null);
        }

        BRListener listener = mBRListenerHandler;
        //所有任务已经被取消，通知AllEnd
        if (mRunningTaskCount.get() == 0 && listener != null) {
            Bundle params = new Bundle();
            if (mConfig != null) {
                params.putBundle("config", mConfig.getBundle());
            } else {
                mConfig = new BREngineConfig();
                params.putBundle("config", mConfig.getBundle());
            }

            BRLog.d(TAG, "cancelAll ,no task do onAllEnd");
            listener.onAllEnd(params);
        }
    }

    public BRListener getBRListener() {
        return mBRListenerHandler;
    }

    /**
     * Also applies the config's log level. A null config is stored as is and later replaced by a
     * default in getConfigBundle or cancelAll.
     */
    public void setBRConfig(BREngineConfig config) {
        mConfig = config;
        BRLog.d(TAG, "setBRConfig: " + mConfig);
        if (mConfig != null) {
            BRLog.setLogLevel(mConfig.getLogLevel());
        }
    }

    /**
     * Stops the workers and quits the three loopers, then removes a pending hypnus message and
     * repeats the hypnus action with a zero time. Resetting mLastSetHypnusTime lets the next
     * startPlugin schedule the action again.
     */
    public void release() {
        if (mWorkThreadPool != null) {
            mWorkThreadPool.stop();
        }

        Looper ml = mListenerThread.getLooper();
        if (ml != null) {
            ml.quit();
        }

        Looper mrl = mReceiveMsgThread.getLooper();
        if (mrl != null) {
            mrl.quit();
        }

        Looper rl = mReceiveWorkThread.getLooper();
        if (rl != null) {
            rl.quit();
        }
        PerfServiceManager.perfServiceDisable();
        if (mHypnusHandler != null) {
            mHypnusHandler.removeMessages(MSG_FOR_HYPNUS);
        }
        try {
            HypnusServiceHelper.hypnusSetAction(12, 0);
        } catch (Exception e) {
            BRLog.e(TAG, "HypnusServiceHelper.HypnusSetAction failed");
        }
        //重置上次设置的任务执行时间
        mLastSetHypnusTime = 0;
    }

    /**
     * Creates and keeps a default config when none was set, so mConfig is non-null afterwards.
     */
    private Bundle getConfigBundle() {
        Bundle bundle = new Bundle();
        if (mConfig != null) {
            bundle.putBundle("config", mConfig.getBundle());
        } else {
            mConfig = new BREngineConfig();
            bundle.putBundle("config", mConfig.getBundle());
        }
        return bundle;
    }

    /**
     * SparseArray is not thread-safe, so this lookup shares the mTasks lock with the put in
     * applyTask.
     */
    private ConcurrentLinkedQueue<Task> getTaskQueue(int taskID) {
        synchronized (mTasks) {
            return mTasks.get(taskID);
        }
    }

    /**
     * Loaded on first use and cached; a null result is retried on the next call.
     */
    private HashMap<String, List<BRPluginServiceInfo>> getChildPlugins(){
        if(mChildPlugins == null){
            mChildPlugins = BRPluginSource.getChildBRPluginServiceInfos(mContext);
        }

        return mChildPlugins;
    }

}
