/*
 * Keeps the set of package names whose launcher items may not be uninstalled, and answers
 * membership queries for ItemInfo objects. loadNewestUninstallAppList reads two XML sources, a row
 * from the content provider at ROM_UPDATE_LIST_URI and a bundled asset file. It first parses only
 * the version of each, then fully parses whichever has the higher version into a fresh list, and
 * appends resource-defined packages under two build conditions. The list lives in one shared
 * singleton and is read without locks. It is replaced by assigning a new copy-on-write list to a
 * volatile field, so readers never see a half-parsed list.
 */
package com.oppo.launcher.uninstall;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.IOUtils;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.R;
import com.oppo.launcher.custom.CustomizeRestrictionManager;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.util.FileOperationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import libcore.io.IoUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The class is used to control which apps are forbidden to uninstall.
 */
public class ForbiddenUninstallAppManager {

    private static final String TAG = "ForbiddenUninstallAppManager";

    public static final String ROM_UPDATE_LIST_URI = "content://com.nearme.romupdate.provider.db/update_list";
    public static final String APP_FORBIDDEN_UNINSTALL_FILTER_NAME = "apps_launcher_cannot_uninstall_pkgs";

    /**
     * Returned by the parser for empty input, for any exception, and for a missing or non-numeric
     * version; because versions are compared numerically, it loses every comparison against a real
     * version of 0 or more.
     */
    private static final int PARSE_APP_FORBIDDEN_UNINSTALL_CONFIG_ERROR_CODE = -1;

    private static final boolean DUMP_FORBIDDEN_UNINSTALL_LIST = false;

    private static final String DEFAULT_APP_FORBIDDEN_UNINSTALL_LIST_FILE_NAME = "default_app_forbidden_uninstall_list";

    private static final String XML_TAG_STRING_VERSION = "version";
    private static final String XML_TAG_STRING_ITEM = "item";
    private static final String XML_TAG_STRING_ARRAY_NAME = "string-array";
    /**
     * Only items inside a string-array whose first attribute equals this value are collected.
     */
    private static final String XML_ATTR_VALUE_DEFAULT_SWITCH_ON = "local_forbidden_uninstall_pkg";


    private static volatile ForbiddenUninstallAppManager sInstance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check skip the lock
     * once an instance exists, and the second check inside the lock stops two racing threads from
     * each creating an instance.
     */
    public static ForbiddenUninstallAppManager getInstance() {
        if (null == sInstance) {
            synchronized (ForbiddenUninstallAppManager.class) {
                if (null == sInstance) {
                    sInstance = new ForbiddenUninstallAppManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaced wholesale on update rather than edited in place, apart from the custom packages
     * appended afterward; the copy-on-write type lets isInAppForbidDeleteList search the list
     * while those appends happen.
     */
    private volatile List<String> mForbiddenUninstallAppList = new CopyOnWriteArrayList<String>();

    // XML example:
    // <resources>
    //      <string name="version">3</string>
    //
    //      <string-array name="local_forbidden_uninstall_pkg">
    //          <item>com.android.mod</item>
    //          <item>com.android.mid</item>
    //      </string-array>
    // </resources>
    private int parseForbiddenUninstallAppsFromXMLString(String xmlString, boolean isOnlyParseVersion
            , List<String> forbiddenUninstallList) {
        // Returns the parsed version, or -1 on empty input or any failure. When isOnlyParseVersion
        // is false and a list is given, that list is cleared first and filled with package names,
        // and it may be partly filled even when -1 is returned.
        if (TextUtils.isEmpty(xmlString)) {
            DebugLog.w(TAG, "parseShortcutSettingsFromXMLString, xmlString is empty!");
            return PARSE_APP_FORBIDDEN_UNINSTALL_CONFIG_ERROR_CODE;
        }

        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "parseForbiddenUninstallAppsFromXMLString, onlyParseVersion = "
                    + isOnlyParseVersion);
        }

        // NOTE: only 'isOnlyParseVersion' is false, we parse the forbidden uninstall apps list and
        // forbiddenUninstallList is not null.
        if (!isOnlyParseVersion && null != forbiddenUninstallList) {
            forbiddenUninstallList.clear();
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            //跳过<resources>
            parser.nextTag();

            // Stays empty if no version element is found, which makes parseInt below throw, so the
            // method returns -1.
            String versionNumber = "";
            // 当前解析标签属性名，由<string-array name="********"/>决定
            String tagName = null;
            int parserState = parser.getEventType();
            while (parserState != XmlPullParser.END_DOCUMENT) {
                if (XmlPullParser.START_TAG == parserState) {
                    String name = parser.getName();
                    // The version is accepted either as a <version> element or as <string
                    // name="version">; nextText reads the element's text content.
                    if (XML_TAG_STRING_VERSION.equals(name) || ("string".equals(name)
                            && XML_TAG_STRING_VERSION.equals(parser.getAttributeValue(null, "name")))) {
                        versionNumber = parser.nextText();

                    } else {
                        if (!isOnlyParseVersion) {

                            if (XML_TAG_STRING_ARRAY_NAME.equals(name)) {
                                // Remembers the first attribute of the latest string-array. It is
                                // not cleared when the array ends, so the match below holds until
                                // another string-array starts.
                                tagName = parser.getAttributeValue(0);
                            }

                            if (null != tagName && XML_ATTR_VALUE_DEFAULT_SWITCH_ON.equals(tagName)) {
                                if (XML_TAG_STRING_ITEM.equals(name)) {
                                    final String pkgName = parser.nextText();
                                    if (null != forbiddenUninstallList) {
                                        forbiddenUninstallList.add(pkgName);
                                    }
                                }
                            }
                        }
                    }
                }
                parserState = parser.next();
            }
            // Example: the text "3" yields 3, while "3a" throws NumberFormatException and falls
            // through to -1.
            int version = Integer.parseInt(versionNumber);
            return version;
        } catch (XmlPullParserException e) {
            DebugLog.w(TAG, "parseForbiddenUninstallAppsFromXMLString, XmlPullParserException = " + e);
        } catch (IOException e) {
            DebugLog.w(TAG, "parseForbiddenUninstallAppsFromXMLString, IOException = " + e);
        } catch (NumberFormatException e) {
            DebugLog.w(TAG, "parseForbiddenUninstallAppsFromXMLString, NumberFormatException = " + e);
        } catch (Exception e) {
            DebugLog.e(TAG, "parseForbiddenUninstallAppsFromXMLString, Exception = " + e);
        }
        return PARSE_APP_FORBIDDEN_UNINSTALL_CONFIG_ERROR_CODE;
    }

    // 加载最新的禁止卸载应用列表
    public void loadNewestUninstallAppList(Context context) {
        if (null == context) {
            DebugLog.w(TAG, "loadNewestShortcutSettingConfig, context is null!");
            return;

        }
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "loadNewestUninstallAppList after synchronized");
        }
        // 1、解析ROM UPDATE中列表的版本
        final String romUpdateXmlString = loadRomUpAppForbiddenUninstallList(context);
        // Starts at -1, so an empty or unreadable provider row always loses to a valid default
        // version.
        int versionRomUpdateList = PARSE_APP_FORBIDDEN_UNINSTALL_CONFIG_ERROR_CODE;
        if (TextUtils.isEmpty(romUpdateXmlString)) {
            DebugLog.d(TAG, "loadNewestUninstallAppList, romUpdataXmlString is empty!");
        } else {
            versionRomUpdateList = parseForbiddenUninstallAppsFromXMLString(romUpdateXmlString, true, null);
        }

        // 2、解析新默认的黑名单列表
        final String defaultXmlString = loadDefaultAppForbiddenUninstallList(context);
        int versionDefaultList = PARSE_APP_FORBIDDEN_UNINSTALL_CONFIG_ERROR_CODE;
        if (TextUtils.isEmpty(defaultXmlString)) {
            DebugLog.w(TAG, "loadNewestUninstallAppList, defaultXmlString is empty!");
        } else {
            versionDefaultList = parseForbiddenUninstallAppsFromXMLString(defaultXmlString, true, null);
        }

        // 3、比较两者版本，选择较新的
        String usedXmlString;
        // Strictly greater: on a tie, or when both are -1, the bundled default wins. Example:
        // provider version 5 against default 3 picks the provider XML, while 3 against 3 picks the
        // default.
        if (versionRomUpdateList > versionDefaultList) {
            usedXmlString = romUpdateXmlString;
        } else {
            usedXmlString = defaultXmlString;
        }

        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "loadNewestUninstallAppList, romUpdateVersion = " + versionRomUpdateList
                    + ", defaultVersion = " + versionDefaultList);
        }
        // 4、更新新列表
        if (!TextUtils.isEmpty(usedXmlString)) {
            // Full parse of the chosen XML; the current list is kept if this parse returns -1.
            updateAppForbiddenUninstallList(usedXmlString);
        } else {
            DebugLog.w(TAG, "loadNewestUninstallAppList, selectedXmlString is empty!");
        }
        // 5、根据客户定制的部分，再次修改初始化部分，客户定制一次app集合，添加到一起。
        loadCustomForbiddenUninstallApps(context);
    }

    private void loadCustomForbiddenUninstallApps(Context context) {
        // Adds extra packages straight into the current list, after any replacement made by
        // updateAppForbiddenUninstallList, so they sit alongside the parsed ones. Each resource
        // array is added on its own condition, so both are added when
        // VersionInfo.isIndonesiaVersion() and FeatureOption.isSellMode() are both true.
        boolean isIn = VersionInfo.isIndonesiaVersion();
        if (isIn) {
            String[] ids = context.getResources().getStringArray(R.array.indonesia_region_cannot_uninstall_pkg);
            for (int i = 0; i < ids.length; ++i) {
                mForbiddenUninstallAppList.add(ids[i]);
            }
        }
        if (FeatureOption.isSellMode()) {
            String[] ids = context.getResources().getStringArray(R.array.hide_shortcuts_sell_mode_pkgs);
            for (int j = 0; j < ids.length; ++j) {
                mForbiddenUninstallAppList.add(ids[j]);
            }
        }
    }

    // 加载获取ROM UPDATE中的配置内容
    private String loadRomUpAppForbiddenUninstallList(Context context) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = {XML_TAG_STRING_VERSION, "xml"};
        // Selects the rows whose filtername column equals APP_FORBIDDEN_UNINSTALL_FILTER_NAME;
        // only the first matching row is read.
        String where = "filtername='" + APP_FORBIDDEN_UNINSTALL_FILTER_NAME + "'";

        Cursor cursor = null;
        // Returned unchanged when the provider yields no row or the query throws; the caller
        // treats the empty string as having no update data.
        String xmlString = "";
        try {
            cursor = cr.query(Uri.parse(ROM_UPDATE_LIST_URI), projection, where, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                // The version column index is only logged; the version used for comparison comes
                // from parsing the XML itself.
                int index = cursor.getColumnIndex(XML_TAG_STRING_VERSION);
                xmlString = cursor.getString(cursor.getColumnIndex("xml"));

                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "loadRomUpAppForbiddenUninstallList versionIndex = " + index);
                }
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "loadRomUpAppForbiddenUninstallList, Exception = " + e);
        } finally {
            // Closes the cursor on every path, including after an exception.
            IOUtils.closeSilently(cursor);
        }
        return xmlString;
    }

    // 加载获取assets中默认的配置内容
    private String loadDefaultAppForbiddenUninstallList(Context context) {
        // Stays null if the asset cannot be opened or read; the caller's TextUtils.isEmpty check
        // treats null like an empty string.
        String xmlString = null;
        InputStream inputStream = null;
        try {
            AssetManager assets = context.getAssets();
            inputStream = assets.open(DEFAULT_APP_FORBIDDEN_UNINSTALL_LIST_FILE_NAME);
            xmlString = FileOperationUtils.inputStream2String(inputStream);
        } catch (Exception e) {
            DebugLog.w(TAG, "loadDefaultAppForbiddenUninstallList, Exception = " + e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return xmlString;
    }


    private void updateAppForbiddenUninstallList(String xmlString) {
        ArrayList<String> forbiddenDeletedList = new ArrayList<String>();
        // Parses into a scratch list, so a parse that returns -1 leaves the live list untouched.
        long newVersion = parseForbiddenUninstallAppsFromXMLString(xmlString, false, forbiddenDeletedList);
        // 不能应用其他解析异常的list，如果是-1哪
        if (newVersion != PARSE_APP_FORBIDDEN_UNINSTALL_CONFIG_ERROR_CODE) {
            // Copies into a new copy-on-write list and replaces the volatile reference in one
            // assignment, so concurrent readers see either the old contents or the new ones, never
            // a mix.
            mForbiddenUninstallAppList = new CopyOnWriteArrayList<String>(forbiddenDeletedList);
        }
    }


    public boolean isInAppForbidDeleteList(ItemInfo info) {
        // Null info, or an item with no target component, counts as removable.
        if (null != info && null != info.getTargetComponent() ) {
            String appPkgName = info.getTargetComponent().getPackageName();
            if (mForbiddenUninstallAppList.contains(appPkgName)) {
                return true;
            }

            // Packages not in the list may still be blocked by CustomizeRestrictionManager, which
            // is checked second.
            if (CustomizeRestrictionManager.isCustomizeDisAllowUninstall(appPkgName)) {
                DebugLog.d(TAG, "company customize dis allow uninstall panckage = " + appPkgName);
                return true;
            }
        }
        return false;
    }
}
