/*
 * Finds an app icon on the launcher workspace and shows a guide bubble anchored to it, with a
 * summary text and an image supplied by a content provider. showAppGuideView moves the work to a
 * background pool. There, config entries are read from an XML resource and sorted by priority, and
 * each enabled entry's provider is called until one answers enabled; that answer's summary and
 * image URI are then used to decode a bitmap sized for the card. Back on the main executor, the
 * resulting helper is stored in mAppGuideHelper, anchored to the first matching workspace view and
 * shown after the delay the workspace lookup returns. onDestroy closes a showing guide and drops
 * the stored helper, and onReleased detaches this manager as the helper's listener.
 */
package com.oppo.launcher.guide.appguide;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.util.Executors;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppGuideManager implements Launcher.ILauncherLifecycleObserver,
        AppGuideHelper.OnStateChangedListener {
    private static final String TAG = "AppGuideManager";

    private static final String KEY_ENABLED = "key_enabled";
    private static final String KEY_CLASS_NAME = "key_class_name";
    private static final String KEY_PACKAGE_NAME = "key_package_name";
    private static final String KEY_IMAGE_URI = "key_image_uri";
    private static final String KEY_SUMMARY = "key_summary";

    private static final String METHOD_GET_APP_GUIDE_INFO = "method_getAppGuideInfo";

    private static final String XML_TAG_APP_INFO = "app-info";
    private static final String XML_ATTR_ENABLE = "enable";
    private static final String XML_ATTR_PRIORITY = "priority";
    private static final String XML_ATTR_URI = "uri";
    private static final String XML_ATTR_CLASS_NAME = "className";
    private static final String XML_ATTR_PACKAGE_NAME = "packageName";

    /**
     * Helper for the guide attached to the current launcher. It is assigned on the main executor
     * (possibly to null when no data loaded) and cleared in onDestroy.
     */
    private AppGuideHelper mAppGuideHelper;

    /**
     * The constructor is private, so the only instance is the one AppGuideManagerHolder creates
     * when getInstance first loads that class.
     */
    private AppGuideManager() {
    }

    public static AppGuideManager getInstance() {
        return AppGuideManagerHolder.INSTANCE;
    }

    @Override
    public void onReleased(AppGuideHelper appGuideHelper) {
        // Drops this singleton as the listener so a released helper no longer calls back into it.
        appGuideHelper.setOnStateChangedListener(null);
    }

    public void showAppGuideView(Launcher launcher) {
        // Runs on the thread pool because the gate checks, provider calls and bitmap decoding
        // below block on I/O.
        Executors.THREAD_POOL_EXECUTOR.execute(() -> showAppGuideViewIfNeeded(launcher));
    }

    public void showAppGuideViewIfNeeded(Launcher launcher) {
        DebugLog.d(TAG, "showAppGuideViewIfNeeded: isOtaVersionUpdate=" + LauncherModeManager.isOtaVersionUpdate());
        // Without a launcher there is nothing to anchor to, so any helper kept from an earlier
        // show is released and loading is skipped.
        if (launcher == null) {
            if (mAppGuideHelper != null) {
                mAppGuideHelper.release();
            }
            DebugLog.d(TAG, "showAppGuideViewIfNeededInternal: launcher is null");
            return;
        }
        // After an OTA version update the guide is only marked as shown; no config or provider
        // data is loaded.
        if(LauncherModeManager.isOtaVersionUpdate()) {
            AppGuideHelper.markAppGuideShowed(launcher);
            return;
        }
        // This can be null when a gate fails or no provider answers; performShowAppGuide then
        // returns false without touching the launcher.
        AppGuideHelper helper = prepareAppGuideDataInternalIfNeeded(launcher.getApplicationContext());
        // The field is set on the main thread, like onDestroy clears it. If the launcher is
        // already destroyed, the helper is not kept and nothing is shown.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (launcher.isDestroyed()) {
                return;
            }
            mAppGuideHelper = helper;
            performShowAppGuide(helper, launcher);
        });
    }

    /**
     * Returns true only when a show has been scheduled; a null helper or a missing anchor leaves
     * the helper without listener, launcher or anchor.
     */
    private boolean performShowAppGuide(AppGuideHelper appGuideHelper, Launcher launcher) {
        if (appGuideHelper == null) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "appGuideHelper is null");
            }
            return false;
        }
        // first is the anchor view and second is the delay in milliseconds passed to postDelayed
        // below.
        Pair<View, Integer> anchorPair = getAppGuideAnchorOnScreen(launcher, appGuideHelper.getAppGuideData().getAppGuideConfig());
        if (anchorPair == null) {
            DebugLog.d(TAG, "showAppGuideViewIfNeededInternal: No anchor pair");
            return false;
        }
        // Listener, launcher and anchor are all set before show runs. The cast matches
        // getAppGuideAnchorOnScreen, which returns only pairs whose view is a ColorBubbleTextView.
        appGuideHelper.setOnStateChangedListener(this);
        appGuideHelper.initWithLauncher(launcher);
        appGuideHelper.setAnchor((ColorBubbleTextView) anchorPair.first);
        Executors.MAIN_EXECUTOR.postDelayed(() -> {
            // The launcher can be destroyed while the delay runs, so this is checked again at show
            // time.
            if (!launcher.isDestroyed()) {
                appGuideHelper.show();
            }
        }, anchorPair.second);
        return true;
    }

    private Pair<View, Integer> getAppGuideAnchorOnScreen(Launcher launcher, AppGuideConfig agc) {
        // Matches on the chosen config's package and class name; null means no workspace view
        // matched.
        Pair<View, Integer> viewPairOnScreen = launcher.getWorkspace().getFirstMatchAndChangePageIfNeeded(agc.getPackageName(), agc.getClassName());
        if (viewPairOnScreen == null) {
            DebugLog.d(TAG, "getAppGuideAnchorOnScreen: View not found");
            return null;
        }
        // setAnchor takes a ColorBubbleTextView, so a match of any other view type is treated as
        // no anchor.
        if (viewPairOnScreen.first instanceof ColorBubbleTextView) {
            return viewPairOnScreen;
        } else {
            DebugLog.d(TAG, "getAppGuideAnchorOnScreen: Error view " + viewPairOnScreen.first);
            return null;
        }
    }

    /**
     * Gates run in order (context present, feature supported, exp build, guide not yet shown), and
     * the first that fails returns null before any XML or provider work.
     */
    private AppGuideHelper prepareAppGuideDataInternalIfNeeded(Context ctx) {
        if (ctx == null) {
            DebugLog.d(TAG, "prepareAppGuideDataInternalIfNeeded: ctx is null");
            return null;
        }
        if (!FeatureOption.isSupportAppGuide()) {
            DebugLog.d(TAG, "prepareAppGuideDataInternalIfNeeded: not support app guide");
            return null;
        }
        if (!FeatureOption.isExp()) {
            DebugLog.d(TAG, "prepareAppGuideDataInternalIfNeeded: not support internal version");
            return null;
        }
        if (!AppGuideHelper.shouldShowAppGuide(ctx)) {
            DebugLog.d(TAG, "prepareAppGuideDataInternalIfNeeded: app guide showed, ignore");
            return null;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "prepareAppGuideDataInternalIfNeeded: loadConfigStartTime --> " + System.currentTimeMillis());
        }
        List<AppGuideConfig> agcList = loadAppGuideConfig(ctx);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "prepareAppGuideDataInternalIfNeeded: loadDataStartTime --> " + System.currentTimeMillis());
        }
        AppGuideData data = loadAppGuideData(ctx, agcList);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "prepareAppGuideDataInternalIfNeeded: loadFinishTime --> " + System.currentTimeMillis());
        }
        if (data == null) {
            DebugLog.d(TAG, "prepareAppGuideDataInternalIfNeeded: app guide data is null");
            return null;
        }
        return new AppGuideHelper(data);
    }

    /**
     * Each app-info start tag becomes one config. A missing priority defaults to
     * Integer.MAX_VALUE, so the entry sorts last, and a missing enable defaults to false, so
     * loadAppGuideData skips it. A parse error keeps the entries read so far, and they are still
     * sorted and returned.
     */
    List<AppGuideConfig> loadAppGuideConfig(Context ctx) {
        List<AppGuideConfig> agcList = new ArrayList<>();

        try (XmlResourceParser parser = ctx.getResources().getXml(R.xml.app_guide_config)) {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && XML_TAG_APP_INFO.equals(parser.getName())) {
                    AppGuideConfig agc = new AppGuideConfig();
                    agc.setUri(parser.getAttributeValue(null, XML_ATTR_URI));
                    agc.setClassName(parser.getAttributeValue(null, XML_ATTR_CLASS_NAME));
                    agc.setPackageName(parser.getAttributeValue(null, XML_ATTR_PACKAGE_NAME));
                    agc.setPriority(parser.getAttributeIntValue(null, XML_ATTR_PRIORITY, Integer.MAX_VALUE));
                    agc.setEnable(parser.getAttributeBooleanValue(null, XML_ATTR_ENABLE, false));
                    agcList.add(agc);
                }
            }
        } catch (XmlPullParserException xppe) {
            DebugLog.w(TAG, "loadAppGuideConfig XmlPullParserException: " + xppe.getMessage());
        } catch (IOException ioe) {
            DebugLog.w(TAG, "loadAppGuideConfig IOException: " + ioe.getMessage());
        }

        // Ascending priority. For example, entries with priorities 5, none and 2 become 2, 5,
        // MAX_VALUE, and providers are then tried in that order.
        agcList.sort((o1, o2) -> o1.getPriority() - o2.getPriority());
        return agcList;
    }

    private AppGuideData loadAppGuideData(Context ctx, List<AppGuideConfig> agcList) {
        Bundle remoteData = null;
        AppGuideConfig agcCorrect = null;
        // Stops at the first enabled entry whose provider returns a bundle with KEY_ENABLED true.
        // A provider that throws counts as no answer, and the loop moves on to the next entry.
        for (AppGuideConfig agc : agcList) {
            if (!agc.isEnable()) {
                continue;
            }
            Uri uri = Uri.parse(agc.getUri());
            try {
                Bundle param = new Bundle();
                param.putString(KEY_CLASS_NAME, agc.getClassName());
                param.putString(KEY_PACKAGE_NAME, agc.getPackageName());
                remoteData = ctx.getContentResolver().call(uri, METHOD_GET_APP_GUIDE_INFO, null, param);
            } catch (Exception e) {
                DebugLog.w(TAG, "loadAppGuideData: call uri failed --> " + agc);
                remoteData = null;
            }
            if (remoteData != null) {
                boolean enabled = remoteData.getBoolean(KEY_ENABLED, false);
                if (enabled) {
                    agcCorrect = agc;
                    break;
                }
            }
        }

        // Only an enabled remote answer counts
        if (remoteData == null || agcCorrect == null) {
            DebugLog.w(TAG, "loadAppGuideData: empty remoteData");
            return null;
        }

        // Both a non-empty summary and a non-empty image URI are required; either one missing
        // yields no guide at all.
        final String mSummary = remoteData.getString(KEY_SUMMARY);
        if (TextUtils.isEmpty(mSummary)) {
            DebugLog.w(TAG, "loadAppGuideData: empty mSummary");
            return null;
        }

        String imageUriStr = remoteData.getString(KEY_IMAGE_URI);
        if (TextUtils.isEmpty(imageUriStr)) {
            DebugLog.w(TAG, "loadAppGuideData: empty imageUriStr");
            return null;
        }

        Uri mImageUri = Uri.parse(imageUriStr);
        // Declared outside the try so the finally block can release it on every path after
        // opening, including the early returns.
        ParcelFileDescriptor pfd = null;
        try {
            pfd = ctx.getContentResolver().openFileDescriptor(mImageUri, "r");
            if (pfd == null) {
                DebugLog.w(TAG, "loadAppGuideData: imageFd is null");
                return null;
            }
            FileDescriptor fileDescriptor = pfd.getFileDescriptor();
            // A null bitmap covers both a failed decode and the OutOfMemoryError caught in
            // decodeFixedBitmap.
            final Bitmap mImageSource = decodeFixedBitmap(ctx, fileDescriptor);
            if (mImageSource == null) {
                DebugLog.w(TAG, "loadAppGuideData: decode bitmap failed");
                return null;
            }
            // Only reached when the summary, the image and the winning config are all present, so
            // AppGuideHelper never gets a partly filled AppGuideData from here.
            AppGuideData agd = new AppGuideData();
            agd.setSummary(mSummary);
            agd.setImageSource(mImageSource);
            agd.setAppGuideConfig(agcCorrect);
            return agd;
        } catch (FileNotFoundException fe) {
            DebugLog.w(TAG, "loadAppGuideData FileNotFoundException: " + fe.getMessage());
        } catch (Exception e) {
            DebugLog.w(TAG, "loadAppGuideData Exception: " + e.getMessage());
        } finally {
            if (pfd != null) {
                pfd.releaseResources();
            }
        }
        return null;
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, and the second decodes with a
     * sample size taken from the smaller of the height and width ratios to the card size. For
     * example, a 1200-wide by 800-high image with a 400 by 300 card gives ratios 2.67 and 3; the
     * min is 2.67, which rounds to inSampleSize 3. Ratios below 1.5 round to 1 or 0, and
     * BitmapFactory decodes those at full size.
     */
    private static Bitmap decodeFixedBitmap(Context ctx, FileDescriptor fd) {
        if (ctx == null || fd == null) {
            return null;
        }
        try {
            Resources res = ctx.getResources();
            int fixedHeight = res.getDimensionPixelSize(R.dimen.app_guide_card_image_height);
            int fixedWidth = res.getDimensionPixelSize(R.dimen.app_guide_card_image_width);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            options.inJustDecodeBounds = false;
            float samples = Math.min((float) options.outHeight / fixedHeight, (float) options.outWidth / fixedWidth);
            options.inSampleSize = Math.round(samples);
            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    /**
     * Show, hide and size changes need no action from the manager; only onReleased does any work.
     */
    @Override
    public void onShowed(AppGuideHelper helper) {

    }

    @Override
    public void onHided(AppGuideHelper helper) {

    }

    @Override
    public void onSizeChanged(AppGuideHelper helper) {

    }

    /**
     * One app-info entry from the XML config. A lower priority is tried first, and enable decides
     * whether its provider is called at all.
     */
    static class AppGuideConfig {
        private boolean mEnable;
        private int mPriority;

        private String mUri;
        private String mClassName;
        private String mPackageName;

        boolean isEnable() {
            return mEnable;
        }

        void setEnable(boolean enable) {
            mEnable = enable;
        }

        int getPriority() {
            return mPriority;
        }

        void setPriority(int priority) {
            mPriority = priority;
        }

        String getUri() {
            return mUri;
        }

        void setUri(String uri) {
            mUri = uri;
        }

        String getClassName() {
            return mClassName;
        }

        void setClassName(String className) {
            mClassName = className;
        }

        String getPackageName() {
            return mPackageName;
        }

        void setPackageName(String packageName) {
            mPackageName = packageName;
        }

        @Override
        public String toString() {
            return "AppGuideConfig{" +
                    "mEnable=" + mEnable +
                    ", mPriority=" + mPriority +
                    ", mUri='" + mUri + '\'' +
                    ", mClassName='" + mClassName + '\'' +
                    ", mPackageName='" + mPackageName + '\'' +
                    '}';
        }
    }

    /**
     * Result of a successful load, handed to AppGuideHelper. Its config names the package and
     * class whose workspace icon becomes the anchor.
     */
    static class AppGuideData {
        private AppGuideConfig mAppGuideConfig;
        private String mSummary;
        private Bitmap mImageSource;

        AppGuideConfig getAppGuideConfig() {
            return mAppGuideConfig;
        }

        void setAppGuideConfig(AppGuideConfig appGuideConfig) {
            mAppGuideConfig = appGuideConfig;
        }

        String getSummary() {
            return mSummary;
        }

        void setSummary(String summary) {
            mSummary = summary;
        }

        Bitmap getImageSource() {
            return mImageSource;
        }

        void setImageSource(Bitmap imageSource) {
            mImageSource = imageSource;
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class.
     */
    private static class AppGuideManagerHolder{
        private static final AppGuideManager INSTANCE = new AppGuideManager();
    }

    /**
     * Closes the guide view only while it is showing, then drops the helper so a later show call
     * loads fresh data. A main-executor task still pending returns early because it checks
     * isDestroyed.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        if (mAppGuideHelper != null && mAppGuideHelper.isPageShowing()) {
            mAppGuideHelper.closeAppGuideView();
        }
        mAppGuideHelper = null;
    }
}
