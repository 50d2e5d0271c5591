/*
 * Relays backup/restore plugin callbacks to one BRListener on the thread of a given Looper. Each
 * callback is packed with its arguments into a Message, and WorkHandler replays it on that thread.
 * onPluginEnd is the exception: it is gated by maps shared under a lock on the class object.
 * onPluginAdd registers each plugin as not ended and files children under their parent ID.
 * onPluginEnd marks the plugin ended and forwards a parent's end only once the parent and every
 * registered child have ended; a child's own end is never forwarded.
 */
package com.coloros.backup.sdk.v2.host.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.coloros.backup.sdk.v2.common.utils.BRLog;
import com.coloros.backup.sdk.v2.common.utils.StaticHandler;
import com.coloros.backup.sdk.v2.host.BRPluginProxy;
import com.coloros.backup.sdk.v2.host.BRPluginServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class BRListenerHandler implements BRListener {

    /**
     * Read on the handler thread at dispatch time, so a listener set after a callback was posted
     * still receives it, and messages handled while it is null are dropped with a warning.
     */
    private BRListener mBRListener;
    private static final String TAG = "BRListenerHandler";
    private Handler mHandler;
    /**
     * Plugin unique ID to whether its onPluginEnd has been called; entries start false in
     * initRecordPlugin.
     */
    private HashMap<String, Boolean> mRecordMap = new HashMap<String, Boolean>();
    /**
     * Parent ID to the unique IDs of children added under it; a child added twice appears twice,
     * which does not change the all-ended check.
     */
    private HashMap<String, ArrayList<String>> mParentChildRelationshipMap = new HashMap<String,
            ArrayList<String>>();

    /**
     * Parent unique ID to its end message, built but held back while a child is still running,
     * then removed and sent when the last child ends.
     */
    private HashMap<String, Message> mWaitMsgMap = new HashMap<String, Message>();

    /**
     * Message codes that WorkHandler.handleMessage switches on to choose the listener method.
     */
    private static final int MSG_ON_CREATE = 0;
    private static final int MSG_ON_PREPARE = 1;
    private static final int MSG_ON_START = 2;
    private static final int MSG_ON_END = 3;
    private static final int MSG_ON_ALL_END = 4;
    private static final int MSG_ON_PROGRESS_CHANGED = 5;
    private static final int MSG_ON_ERROR = 6;
    private static final int MSG_ON_PREVIEW = 7;

    public BRListenerHandler(Looper looper) {
        mHandler = new WorkHandler(this, looper);
    }

    public void setListener(BRListener listener) {
        mBRListener = listener;
    }

    public void onPluginAdd(BRPluginServiceInfo info, Bundle extras) {
        // Same lock as onPluginEnd, since both change the record and relationship maps;
        // onPluginAdd must run for a plugin before its end for the gate to count it.
        synchronized (getClass()) {
            initRecordPlugin(info);
        }
    }

    @Override
    public void onPluginCreate(BRPluginProxy plugin, Bundle extras) {
        mHandler.obtainMessage(MSG_ON_CREATE, new Agrs(plugin, extras)).sendToTarget();
    }

    @Override
    public void onPluginPreview(BRPluginProxy plugin, Bundle extras) {
        mHandler.obtainMessage(MSG_ON_PREVIEW, new Agrs(plugin, extras)).sendToTarget();
    }

    @Override
    public void onPluginPrepare(BRPluginProxy plugin, Bundle extras) {
        mHandler.obtainMessage(MSG_ON_PREPARE, new Agrs(plugin, extras)).sendToTarget();
    }

    @Override
    public void onPluginStart(BRPluginProxy plugin, Bundle extras) {
        mHandler.obtainMessage(MSG_ON_START, new Agrs(plugin, extras)).sendToTarget();
    }

    @Override
    public void onPluginEnd(BRPluginProxy plugin, Bundle extras) {
        synchronized (getClass()) {
            setTrueInRecord(plugin);
            BRPluginServiceInfo serviceInfo = plugin.getServiceInfo();
            // Example: parent P with children C1 and C2, all added. C1 ends: P not ended, nothing
            // sent. P ends: C2 still false, so P's message is parked in mWaitMsgMap. C2 ends: all
            // three true, so the child branch removes P's message and sends it.
            if(isAllParentAndChildEnd(plugin)) {
                // all parent and child plugins end
                if(serviceInfo.isParent()) {
                    mHandler.obtainMessage(MSG_ON_END, new Agrs(plugin, extras)).sendToTarget();
                } else {
                    // does not call (parent) onPluginEnd, so call parent's onPluginEnd now
                    Message parentMsg = mWaitMsgMap.remove(serviceInfo.getParentID());
                    if(parentMsg != null) {
                        parentMsg.sendToTarget();
                    }
                }
            } else {
                // not all parent and child plugins end, can not call (parent) onPluginEnd now
                if(serviceInfo.isParent()) {
                    // Obtained now so the parent's own plugin and extras are the ones delivered
                    // later.
                    Message msg = mHandler.obtainMessage(MSG_ON_END, new Agrs(plugin, extras));
                    mWaitMsgMap.put(serviceInfo.getUniqueID(), msg);
                }
            }
        }
    }

    @Override
    public void onAllEnd(Bundle extras) {
        BRLog.d(TAG, "onAllEnd");
        // Only the extras are packed, so the handler reads them from index 0.
        mHandler.obtainMessage(MSG_ON_ALL_END, new Agrs(extras)).sendToTarget();
    }

    @Override
    public void onProgressChanged(BRPluginProxy plugin, Bundle extras) {
        mHandler.obtainMessage(MSG_ON_PROGRESS_CHANGED, new Agrs(plugin, extras)).sendToTarget();
    }

    @Override
    public void onError(BRPluginProxy plugin, Bundle extras) {
        mHandler.obtainMessage(MSG_ON_ERROR, new Agrs(plugin, extras)).sendToTarget();
    }

    /**
     * init record map, parent-child relationship map for all plugins
     *
     * @param info
     */
    private void initRecordPlugin(BRPluginServiceInfo info) {
        String uniqueID = info.getUniqueID();
        // Re-adding a plugin resets its ended flag to false.
        mRecordMap.put(uniqueID, false);
        // Parents are only recorded; children also join their parent's list so the parent's end
        // waits for them.
        if(!info.isParent()) {
            String parentID = info.getParentID();
            ArrayList<String> childList = mParentChildRelationshipMap.get(parentID);
            if(childList == null) {
                childList = new ArrayList<String>();
                mParentChildRelationshipMap.put(parentID, childList);
            }
            childList.add(uniqueID);
        }
    }

    /**
     * set this plugin onEnd called
     *
     * @param plugin
     */
    private void setTrueInRecord(BRPluginProxy plugin) {
        BRPluginServiceInfo serviceInfo = plugin.getServiceInfo();
        String uniqueID = serviceInfo.getUniqueID();
        mRecordMap.put(uniqueID, true);
    }

    /**
     * if all parent and child plugins end
     *
     * @param plugin
     *
     * @return true if all parent and child plugins end
     */
    private boolean isAllParentAndChildEnd(BRPluginProxy plugin) {
        BRPluginServiceInfo serviceInfo = plugin.getServiceInfo();
        String parentID = null;
        // Parent and child both resolve to the parent's ID, so the check covers the whole family
        // whichever member just ended.
        if(serviceInfo.isParent()) {
            parentID = serviceInfo.getUniqueID();
        } else {
            parentID = serviceInfo.getParentID();
        }
        // Null when the parent was never added, in which case the family is never reported ended.
        Boolean parentEnd = mRecordMap.get(parentID);
        if(parentEnd != null && parentEnd) {
            // parent plugin end
            ArrayList<String> children = mParentChildRelationshipMap.get(parentID);
            // A parent with no registered children counts as ended as soon as it ends itself.
            if(children != null) {
                boolean allStop = true;
                for(String child : children) {
                    Boolean childEnd = mRecordMap.get(child);
                    // A child missing from the record map counts as still running.
                    if(childEnd == null || !childEnd) {
                        allStop = false;
                        break;
                    }
                }
                if(allStop) {
                    // all children end
                    return true;
                }
            } else {
                // no children
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the outer instance with each message and unpacks Agrs in the order the posting
     * method packed them.
     */
    private static class WorkHandler extends StaticHandler<BRListenerHandler> {

        public WorkHandler(BRListenerHandler manager, Looper looper) {
            super(manager, looper);
        }

        @Override
        protected void handleMessage(Message msg, BRListenerHandler manager) {
            Agrs agrs = (Agrs) msg.obj;
            Object[] objects = agrs.objects;
            BRListener listener = manager.mBRListener;
            if(listener == null) {
                BRLog.w(TAG, "listener == null, msg:" + msg);
                return;
            }
            switch (msg.what) {
                case MSG_ON_CREATE: {
                    listener.onPluginCreate((BRPluginProxy) objects[0], (Bundle) objects[1]);
                    break;
                }
                case MSG_ON_PREVIEW: {
                    listener.onPluginPreview((BRPluginProxy) objects[0], (Bundle) objects[1]);
                    break;
                }
                case MSG_ON_PREPARE: {
                    listener.onPluginPrepare((BRPluginProxy) objects[0], (Bundle) objects[1]);
                    break;
                }
                case MSG_ON_START: {
                    listener.onPluginStart((BRPluginProxy) objects[0], (Bundle) objects[1]);
                    break;
                }
                case MSG_ON_END: {
                    listener.onPluginEnd((BRPluginProxy) objects[0], (Bundle) objects[1]);
                    break;
                }
                case MSG_ON_ALL_END: {
                    listener.onAllEnd((Bundle) objects[0]);
                    break;
                }
                case MSG_ON_PROGRESS_CHANGED: {
                    listener.onProgressChanged((BRPluginProxy) objects[0], (Bundle) objects[1]);
                    break;
                }
                case MSG_ON_ERROR: {
                    listener.onError((BRPluginProxy) objects[0], (Bundle) objects[1]);
                    break;
                }
            }
        }
    }

    /**
     * Callback arguments in call order: plugin then extras, or only extras for onAllEnd.
     */
    private class Agrs {
        Object[] objects;

        public Agrs(Object... objects) {
            this.objects = objects;
        }
    }

}
