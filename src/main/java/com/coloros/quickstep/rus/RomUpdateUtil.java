/*
 * Reads the recent-task lock configuration XML from the ROM update content provider, parses it
 * into a LockConfigBean and hands it to ColorLockManager when the remote version string sorts
 * after the locally stored one. init() runs one update pass at once and then registers a broadcast
 * receiver; each update-success broadcast carries the names of changed tables, and a matching name
 * triggers another pass. The single instance is created under a lock and keeps only the
 * application context.
 */
package com.coloros.quickstep.rus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.launcher3.ad.utils.AdUtils;
import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.common.FeatureOption;
import com.oppo.launcher.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//ROM Update System, read recent task lock conf from provider and apply it
public class RomUpdateUtil {
    private static final String TAG = "RomUpdateUtil";
    /**
     * Rows are selected by matching the filtername column to a config name; the version and xml
     * columns are read from the first match.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");
    /**
     * Name of the attribute that carries each element's value; only the version element uses its
     * text content instead.
     */
    private static final String XML_KEY_ATTRIBUTE = "att";
    private static final String XML_KEY_CONTENT = "xml";
    private static final String XML_KEY_FOBID_LOCK_PKG = "fobid_lock_pkg";
    private static final String XML_KEY_LOCK_APP_LIMIT = "locked_app_limit_num";
    private static final String XML_KEY_LOCK_PKG = "lock_pkg_new";
    private static final String XML_KEY_LOCK_PKG_REALME = "lock_pkg_realme";
    private static final String XML_KEY_VERSION = "version";
    private static final String RUS_BROADCAST_ACTION = "oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS";
    private static final String RUS_EXTRA_KEY = "ROM_UPDATE_CONFIG_LIST";
    public static final String LOCK_CONFIG_NAME = "sys_recent_task_lock_config";
    public static final String EXP_LOCK_CONFIG_NAME = "lock_whitelist_exp";

    /**
     * Created and read only inside the SINSTANCE_LOCK block in getInstance.
     */
    private static RomUpdateUtil sInstance;
    private static final Object SINSTANCE_LOCK = new Object();
    private Context mContext;
    private final BroadcastReceiver mBr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra gives null and is ignored.
            List<String> changeTableNameList = intent.getStringArrayListExtra(RUS_EXTRA_KEY);
            DebugLog.d(TAG, "onReceive: registerRomUpdateReceiver() changeTableNameList:" + changeTableNameList);
            if (changeTableNameList == null) {
                return;
            }
            //update recent task lock conf
            if (changeTableNameList.contains(LOCK_CONFIG_NAME)
                    || changeTableNameList.contains(EXP_LOCK_CONFIG_NAME)) {
                updateLockConfIfNeeded(context);
            }
            if (changeTableNameList.contains("")) {
                AdUtils.updateSupportRegions(context);
            }
        }
    };

    /**
     * Updates before registering, so config already present at startup is applied without waiting
     * for a broadcast.
     */
    public void init(){
        updateLockConfIfNeeded(mContext);
        registerRomUpdateReceiver(mContext);
    }

    private RomUpdateUtil(Context context){
        // Application context, so the long-lived singleton and its receiver do not keep an
        // activity or service context alive.
        mContext = context.getApplicationContext();

    }

    /**
     * The context argument is used only by the call that creates the instance; later calls ignore
     * it.
     */
    public static RomUpdateUtil getInstance(Context context){
        synchronized (SINSTANCE_LOCK){
            if(sInstance==null){
                sInstance = new RomUpdateUtil(context);
            }
            return sInstance;
        }
    }



    /**
     * Returns the version of the given config from the ROM update provider,
     * or an empty string if it can not be read.
     */
    public String getDataVersionFromProvider(Context context,String configName){
        DebugLog.d(TAG, "getDataVersionFromProvider: configName:" + configName);
        Cursor cursor = null;
        String version = "";

        String[] projections = {
                XML_KEY_VERSION
        };

        try{
            cursor = context.getContentResolver().query(CONTENT_URI,projections
                    ,"filtername=?"
                    ,new String[] {configName}
                    ,null);
            if (cursor == null || cursor.getCount() <= 0) {
                Log.w(TAG, "Config " + configName + " cursor is null !!!");
            } else {
                // Only the first matching row is read; any further rows with the same filtername
                // are ignored.
                final int index = cursor.getColumnIndex(XML_KEY_VERSION);
                cursor.moveToNext();
                version = cursor.getString(index);
            }

        }catch (Exception e){
            Log.w(TAG, "We can not get data version with " + configName + " from provider");
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return version;
    }

    /**
     * Returns null rather than an empty string when no row exists or the query throws;
     * parseLockAppConf treats null and empty the same way.
     */
    private String getDataFromProvider(Context context,String configName){
        Cursor cursor = null;
        String result = null;

        String[] projections = {
                XML_KEY_CONTENT
        };

        try{
            cursor = context.getContentResolver().query(CONTENT_URI,projections
                    ,"filtername=?"
                    ,new String[] {configName}
                    ,null);
            if (cursor == null || cursor.getCount() <= 0) {
                Log.w(TAG, "Config " + configName + " cursor is null !!!");
            } else {
                final int index = cursor.getColumnIndex(XML_KEY_CONTENT);
                cursor.moveToNext();
                result = cursor.getString(index);
            }

        }catch (Exception e){
            Log.w(TAG, "We can not get data" + configName + " from provider");
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public String getLockAppConfVersion(Context context){
        return getDataVersionFromProvider(context , LOCK_CONFIG_NAME);
    }

    class LockConfigBean {
        List<String> mLockPkgList = new ArrayList<>();
        List<String> mForbidLockPkgList = new ArrayList<>();
        List<String> mLockPkgListRealme = new ArrayList<>();
        /**
         * Stays empty when the XML has no version element; "" sorts before any non-empty local
         * version, so such a config is not applied.
         */
        String mRemoteVersion = "";

        /**
         * Stays 0 unless a locked_app_limit_num element appears; with several such elements the
         * last one wins.
         */
        int mLockAppLimit = 0;

        public LockConfigBean() {
        }

        public List<String> getLockPkgList() {
            return mLockPkgList;
        }

        public void addLockPkg(String pkg) {
            mLockPkgList.add(pkg);
        }

        public List<String> getRealmeLockPkgList() {
            return mLockPkgListRealme;
        }

        public void addRealmeLockPkg(String pkg) {
            mLockPkgListRealme.add(pkg);
        }

        public List<String> getForbidLockPkgList() {
            return mForbidLockPkgList;
        }

        public void addForbidLockPkg(String pkg) {
            mForbidLockPkgList.add(pkg);
        }
    }

    /**
     * Returns null on empty content or on any caught parse error, so a partly broken document
     * applies nothing instead of a partial config.
     */
    private LockConfigBean parseLockAppConf(Context context){
        String xml = getDataFromProvider(context,LOCK_CONFIG_NAME);
        DebugLog.d(TAG, "parseLockAppConf: parseXmlContent xml:" + xml);
        if(xml == null || xml.isEmpty()){
            return null;
        }
        try {
            LockConfigBean lockConfigBean = new LockConfigBean();
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            int type;
            parser.setInput(new StringReader(xml));
            // Moves to the root element's start tag; the loop then calls next(), so the root
            // element itself never reaches the switches.
            parser.nextTag();
            do {
                type = parser.next();
                if (type == XmlPullParser.START_TAG) {
                    String nodeName = parser.getName();
                    // Null when the element lacks the attribute; for a package element that null
                    // is added to its list, and for the limit element it makes parseInt throw.
                    String att = parser.getAttributeValue(null, 
                            XML_KEY_ATTRIBUTE);
                    int code = -1;
                    // Maps the tag name to a code that the second switch acts on; unknown tags
                    // keep code -1 and are skipped.
                    switch (nodeName) {
                        case XML_KEY_LOCK_PKG:
                        	code = 1;
                            break;
                        case XML_KEY_FOBID_LOCK_PKG:
                        	code = 3;
                            break;
                        case XML_KEY_VERSION:
                            code = 4;
                            break;
                        case XML_KEY_LOCK_PKG_REALME:
                        	code = 2;
                            break;
                        case XML_KEY_LOCK_APP_LIMIT:
                        	code = 0;
                            break;
                        default:
                            break;
                    }
                    switch (code) {
                        case 0:
                            // For example att="5" gives mLockAppLimit 5, while a non-numeric value
                            // throws NumberFormatException and the whole parse returns null.
                            lockConfigBean.mLockAppLimit = Integer.parseInt(att);
                            break;
                        case 1:
                            lockConfigBean.addLockPkg(att);
                            break;
                        case 2:
                            lockConfigBean.addRealmeLockPkg(att);
                            break;
                        case 3:
                            lockConfigBean.addForbidLockPkg(att);
                            break;
                        case 4:
                            // The version is taken from the element's text, not from att; nextText
                            // also moves the parser to the matching end tag.
                            lockConfigBean.mRemoteVersion = parser.nextText();
                            break;
                        default:
                            break;
                    }
                }
            } while (type != XmlPullParser.END_DOCUMENT);
            return lockConfigBean;
        } catch (NullPointerException e) {
            Log.e(TAG, "parseXmlContent() Exception:" + e);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parseXmlContent() Exception:" + e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "parseXmlContent() Exception:" + e);
        } catch (IOException e) {
            Log.e(TAG, "parseXmlContent() Exception:" + e);
        } catch (IndexOutOfBoundsException e){
            Log.e(TAG, "parseXmlContent() Exception:" + e);

        }
        return null;

    }

    // register receiver to receive ROM_UPDATE_CONFIG_SUCCESS broadcast
    private void registerRomUpdateReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RUS_BROADCAST_ACTION);
        try {
            // Registered without a handler, so onReceive runs on the main thread and performs the
            // provider query there.
            context.registerReceiver(mBr, filter);
        } catch(Exception e) {
            Log.e(TAG, "registerRomUpdateReceiver: e = " + e);
        }
    }

    private void updateLockConfIfNeeded(Context context) {
        ColorLockManager manager = ColorLockManager.getInstance(context);
        String localVersion = manager.getConfigVersion();
        LockConfigBean lockConfigBean = parseLockAppConf(context);
        DebugLog.d(TAG, "updateLockConfIfNeeded: localConfigVersion:" + localVersion +
                ", remoteVersion:" + (lockConfigBean!=null?lockConfigBean.mRemoteVersion:""));
        //update local conf if remote conf is newer
        if(lockConfigBean != null && lockConfigBean.mRemoteVersion.compareTo(localVersion) > 0) {
            // The feature flag decides which lock list is applied; the forbid list and the limit
            // are the same in both branches.
            if(FeatureOption.isRealmeExpLockPkgSupport) {
                manager.setLockAppConfs(lockConfigBean.getRealmeLockPkgList(),
                        lockConfigBean.getForbidLockPkgList(),lockConfigBean.mLockAppLimit);
            } else {
                manager.setLockAppConfs(lockConfigBean.getLockPkgList(),
                        lockConfigBean.getForbidLockPkgList(),lockConfigBean.mLockAppLimit);
            }
            // The remote version is stored only after the new configs have been handed to the
            // manager.
            manager.updateConfigVerstion(lockConfigBean.mRemoteVersion);
        }
    }
}
