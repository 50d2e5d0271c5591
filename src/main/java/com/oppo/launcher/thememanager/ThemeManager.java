/*
 * Loads a theme configuration XML from the assets of another installed launcher package and
 * collects the app-icon mappings it declares. themeParser gets that package's Resources, opens
 * themeConfig.xml and hands the stream to PullThemeParser.parse. parse walks the pull events,
 * turns each item inside the app_icon section into an AppIconInfo and appends it to the shared
 * appIconInfoList. When it meets a wallpaper section it passes the same parser to wallpaperParser,
 * which consumes events up to the closing wallpaper tag and then returns control to the outer
 * loop.
 */
package com.oppo.launcher.thememanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ThemeManager {
    static final String TAG = "ThemeManager";
    private Context mcontext;
    PullThemeParser parser;
    /**
     * Only parse adds to this list and nothing here clears it, so each themeParser call appends to
     * the entries left by earlier calls.
     */
    public ArrayList<AppIconInfo> appIconInfoList = new ArrayList<AppIconInfo>();

    public ThemeManager(Context context) {
        mcontext = context;
    }

    /**
     * One icon mapping: the package and activity attributes of an item element, plus that
     * element's text as the icon name.
     */
    public class AppIconInfo {
        public String mPackageName;
        public String mMainActivity;
        public String mIconName;
    }

    /**
     * Failures in either step are only logged. Entries that parse had already added before an
     * exception stay in appIconInfoList.
     */
    public void themeParser() {
        Resources res = null;
        try {
            res = mcontext.getPackageManager()
                    .getResourcesForApplication("com.oppo.launcher");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package is not exists");
        } catch (Exception e) {
            Log.e(TAG, "package is not exists");
        }
        try {
            AssetManager am = res.getAssets();
            // The name is resolved against the assets root of the other package's Resources, not
            // this app's own assets.
            InputStream localInputStream = am.open("themeConfig.xml");
            parser = new PullThemeParser();
            parser.parse(localInputStream);
            localInputStream.close();
        } catch (Exception localException) {
            Log.e(TAG, "failed to load themeConfig.xml", localException);
        }
    }

    public class PullThemeParser {
        public void parse(InputStream is) throws Exception {
            // True between the app_icon start and end tags. Only while it is set are item tags
            // read as icons, so items inside wallpaper are not added.
            boolean appIconParser = false;
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:// 判断当前事件是否为文档开始事件
                        break;
                    case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
                        if (parser.getName().equals("app_icon")) {
                            appIconParser = true;
                        } else if (appIconParser
                                && parser.getName().equals("item")) {
                            AppIconInfo appIconInfo = new AppIconInfo();
                            String mPackageName = parser.getAttributeValue(null,
                                    "package"); // 通过getAttributeValue方法获取制定属性的值
                            String mMainActivity = parser.getAttributeValue(
                                    null, "activity"); // 通过getAttributeValue方法获取制定属性的值
                            // Moves one event forward to the item's text, so the icon name must
                            // come directly after the start tag. The outer loop's next() then
                            // advances past it.
                            eventType = parser.next();
                            String mIconName = parser.getText();
                            appIconInfo.mPackageName = mPackageName;
                            appIconInfo.mMainActivity = mMainActivity;
                            appIconInfo.mIconName = mIconName;
                            appIconInfoList.add(appIconInfo);
                        } else if (parser.getName().equals("wallpaper")) {
                            // wallpaperParser advances this same parser until the wallpaper end
                            // tag, so the outer loop resumes after the section.
                            wallpaperParser(parser);
                        }
                        break;
                    case XmlPullParser.END_TAG: // 判断当前事件是否为标签元素结束事件
                        if (parser.getName().equals("app_icon")) {
                            appIconParser = false;
                        }
                        break;
                }
                eventType = parser.next(); // 进入下一个元素并触发相应事件
            }
        }

        /**
         * Steps through events until the wallpaper end tag and stores nothing. Any exception is
         * swallowed, and the outer parse continues from wherever the parser stopped.
         */
        public void wallpaperParser(XmlPullParser parser) {
            boolean wallpaperParserEnd = false;
            try {
                int eventType = parser.getEventType();
                while (!wallpaperParserEnd) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
                            // Steps into the item's content so that it is skipped without being
                            // inspected.
                            if (parser.getName().equals("item")) {
                                eventType = parser.next();
                            }
                            break;
                        case XmlPullParser.END_TAG: // 判断当前事件是否为标签元素结束事件
                            if (parser.getName().equals("wallpaper")) {
                                wallpaperParserEnd = true;
                            }
                            break;
                    }
                    eventType = parser.next(); // 进入下一个元素并触发相应事件
                }
            } catch (Exception localException) {
            }
        }
    }
}
