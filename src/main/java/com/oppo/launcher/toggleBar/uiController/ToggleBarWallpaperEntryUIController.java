/*
 * Runs the toggle bar's wallpaper entry list. It reads entry definitions from an XML resource,
 * drops entries that cannot work on this device, and shows the rest in a RecyclerView. Each
 * remaining entry either switches the toggle bar to a wallpaper detail state or launches an
 * outside wallpaper or theme activity. createView builds the list once, resume and pause then show
 * and hide it, and destroy tears it down, optionally after the exit animation. The translate and
 * alpha exit animators are kept in fields so that a resume arriving mid-exit can cancel them
 * before the list is shown again.
 */
package com.oppo.launcher.toggleBar.uiController;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.toggleBar.InnerWallpaperImporter;
import com.oppo.launcher.toggleBar.ToggleBarDividerItemDecoration;
import com.oppo.launcher.toggleBar.adapter.ToggleBarWallpaperEntryAdapter;
import com.oppo.launcher.toggleBar.item.ToggleBarWallpaperEntryItem;
import com.oppo.launcher.toggleBar.state.ToggleBarWallpaperDetailState;
import com.oppo.launcher.util.ClickUtils;
import com.oppo.launcher.views.ColorRoundBorderLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToggleBarWallpaperEntryUIController extends ToggleBarBaseUIController {

    private static final String TAG = "ToggleBarWallpaperEntryUIController";

    /**
     * Separate request codes that startActivity passes to startActivityForResult for the art,
     * theme-store wallpaper and wallpaper creation entries.
     */
    public static final int REQUEST_CODE_WALLPAPER_ART = 10011;
    public static final int REQUEST_CODE_WALLPAPER_OTHER = 10012;
    public static final int REQUEST_CODE_WALLPAPER_CREATION = 10013;

    /**
     * Candidate theme-store packages checked by getThemePackage. Which one is tried depends on the
     * SDK level.
     */
    private static final String PACKAGE_THEMESPACE = "com.nearme.themespace";
    private static final String PACKAGE_THEMESTORE = "com.nearme.themestore";
    private static final String PACKAGE_HEYTAP = "com.heytap.themestore";
    private static final String PACKAGE_WALLPAPER = "com.coloros.wallpapers";

    private static final String EXTRA_NAME_FROM = "from";
    private static final String EXTRA_NAME_FROM_TAG = "extra_from_tag";
    private static final String EXTRA_VALUE_FROM_TAG_DESKTOP_WALLPAPER = "extra_from_desktopwallpaper";
    private static final String EXTRA_VALUE_FROM_TAG_DESKTOP = "extra_from_desktop";
    private static final String EXTRA_NAME_MODULE_TAB = "theme_main_activity_module_tab";
    private static final String EXTRA_VALUE_MODULE_TAB = "711";

    private static final String ACTION_THEME_ART = "com.nearme.themespace.THEME_MAIN";
    private static final String ACTION_THEME_WALLPAPER = "com.heytap.themestore.action.WALLPAPER_LANDING";
    private static final String ACTION_WALLPAPER_CREATION = "com.coloros.wallpapers.action.WALLPAPER_CREATE";

    /**
     * Root and child tag names expected in the togglebar_wallpaper_entry_contents XML resource.
     */
    private static final String XML_TAG_ITEMS = "items";
    private static final String XML_TAG_ITEM = "item";

    private InnerWallpaperImporter mWallpaperImporter;

    private ColorRoundBorderLayout mListRoot;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mRecyclerViewLayoutManager;
    private ToggleBarWallpaperEntryAdapter mAdapter;
    private RelativeLayout mRecycleViewContainer;

    /**
     * Durations in milliseconds. ANIM_DURATION_ENTRY also sets how long createView keeps layout
     * suppressed. ANIM_DURATION_EXIT is shared by the translate and alpha exit animators so they
     * finish together.
     */
    private static final int ANIM_DURATION_ENTRY = 500;
    private static final int ANIM_DURATION_EXIT = 167;
    private int mAnimTranslateDeltaY;
    private ViewPropertyAnimatorCompat mAnimTranslate;
    private ValueAnimator mAnimAlpha;
    /**
     * Number of rows laid out at the last pause. It stays 0 until the first pause, so the first
     * resume sets no cap on animated rows.
     */
    private int mVisibleChildCount;

    public ToggleBarWallpaperEntryUIController(Launcher launcher) {
        super(launcher);
        mWallpaperImporter = InnerWallpaperImporter.getInstance(launcher);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.toggle_bar_wallpaper_entry_content;
    }

    @Override
    public View getContentView() {
        return mListRoot;
    }

    @Override
    public int getContentViewHeight() {
        return mListRoot.getContentViewHeight();
    }

    /**
     * The adapter receives only entries that createItemClickListeners accepted, so its positions
     * never include hidden entry types.
     */
    @Override
    public void createView() {
        super.createView();

        mListRoot = (ColorRoundBorderLayout) findViewById(R.id.wallpaper_entry_list_root);
        mRecyclerView = (RecyclerView) findViewById(R.id.wallpaper_entry_list);
        mRecycleViewContainer = (RelativeLayout) findViewById(R.id.wallpaper_entry_list_container);
        mAdapter = new ToggleBarWallpaperEntryAdapter(mLauncher,
                initWallpaperEntryItems(parserWallpaperEntryContent()));
        mRecyclerViewLayoutManager = new LinearLayoutManager(mLauncher);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setMotionEventSplittingEnabled(false);
        mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        int dividerHeight = mLauncher.getResources().getDimensionPixelSize(
                R.dimen.toggle_bar_wallpaper_entry_list_divider_height);
        mRecyclerView.addItemDecoration(ToggleBarDividerItemDecoration
                .createVerticalDivider(mLauncher, dividerHeight));

        // Distance the list container slides down during the exit animation.
        mAnimTranslateDeltaY = mLauncher.getResources().getDimensionPixelSize(
                R.dimen.toggle_bar_wallpaper_entry_list_anim_translate_y);

        // hold layout until the entry animation duration has passed
        mRecyclerView.suppressLayout(true);
        mRecyclerView.postDelayed(() -> mRecyclerView.suppressLayout(false), ANIM_DURATION_ENTRY);
    }

    /**
     * Cancels any exit animation still running, so its end callback cannot hide the root after
     * this method makes it visible.
     */
    @Override
    public void resume() {
        super.resume();

        if (mAnimTranslate != null) {
            mAnimTranslate.cancel();
        }

        if (mAnimAlpha != null) {
            mAnimAlpha.cancel();
        }

        // Caps the adapter's entry animation at the row count recorded by pause. For example, 4
        // rows laid out at pause gives setMaxAnimatedIndex(4). A count of 0 leaves the adapter's
        // cap untouched.
        if (mVisibleChildCount > 0) {
            mAdapter.setMaxAnimatedIndex(mVisibleChildCount);
        }

        mRecycleViewContainer.setVisibility(View.VISIBLE);
        mListRoot.setVisibility(View.VISIBLE);

        // Resets the animated index and forces alpha back, then rebinds every row so the rows
        // faded by the exit animation become visible again before layout is released.
        mAdapter.resetAnimatedIndex();
        mAdapter.setForceResetAlpha(true);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.suppressLayout(false);
    }

    /**
     * Records the laid-out row count before freezing layout, so the next resume can use it. It
     * then plays the exit animation without destroying anything, leaving the views for the next
     * resume.
     */
    @Override
    public void pause(int nextState) {
        super.pause(nextState);

        mVisibleChildCount = mRecyclerViewLayoutManager.getChildCount();
        mRecyclerView.suppressLayout(true);

        mAdapter.setForceResetAlpha(false);

        performExitAnim(false);
    }

    /**
     * With animation, the view release and super.destroy are deferred to the end of the exit
     * translation. Without it, both happen at once.
     */
    @Override
    public void destroy(boolean withAnim) {
        if (withAnim) {
            performExitAnim(true);
        } else {
            releaseListViews();
            super.destroy(false);
        }
    }

    /**
     * The null guards let this run even if createView never found the views. The adapter is
     * detached and the recycled view pool cleared, so no row views stay attached to this
     * controller.
     */
    private void releaseListViews() {
        if (mListRoot != null && mRecycleViewContainer != null) {
            mListRoot.removeView(mRecycleViewContainer);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mAdapter = null;
            mRecyclerView.getRecycledViewPool().clear();
        }
    }

    /**
     * Slides the container from 0 down by mAnimTranslateDeltaY while fading its children from
     * alpha 1 to 0. Both run for ANIM_DURATION_EXIT with the same interpolator.
     */
    private void performExitAnim(boolean destroyAfterAnim) {
        // Starts from a known offset so that a repeated pause still animates the full distance.
        mRecycleViewContainer.setTranslationY(0);

        ViewPropertyAnimatorCompat anim = ViewCompat.animate(mRecycleViewContainer).
                translationY(mAnimTranslateDeltaY).setDuration(ANIM_DURATION_EXIT).
                setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1).setListener(
                        new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                                // On a plain pause the translation is reset and the root made
                                // INVISIBLE rather than GONE, so the layout keeps its space and
                                // resume only has to flip visibility.
                                if (destroyAfterAnim) {
                                    releaseListViews();
                                    ToggleBarWallpaperEntryUIController.super.destroy(false);
                                } else {
                                    mRecycleViewContainer.setTranslationY(0);
                                    mListRoot.setVisibility(View.INVISIBLE);
                                }
                                mRecycleViewContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                                mAnimTranslate = null;
                            }
                        });
        anim.start();
        mAnimTranslate = anim;

        // Alpha is applied through dispatchChildrenAlpha to the container's children on every
        // frame, not to the container itself.
        ValueAnimator animAlpha = ValueAnimator.ofFloat(1.0f, 0.0f);
        animAlpha.setDuration(ANIM_DURATION_EXIT);
        animAlpha.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1);
        animAlpha.addUpdateListener(animation ->
                AnimationConstant.dispatchChildrenAlpha(mRecycleViewContainer,
                        (Float) animation.getAnimatedValue()));
        animAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimAlpha = null;
            }
        });
        animAlpha.start();
        mAnimAlpha = animAlpha;
    }

    /**
     * Walks the XML until END_DOCUMENT, turning each item tag into an entry in document order. Any
     * exception, including a missing title string, is caught and logged, and the entries collected
     * up to that point are returned. A failing parse therefore yields a shorter or empty list
     * rather than a crash.
     */
    private ArrayList<ToggleBarWallpaperEntryItem> parserWallpaperEntryContent() {
        ArrayList<ToggleBarWallpaperEntryItem> entryItems = new ArrayList<>();
        XmlResourceParser parser = null;
        try {
            final Resources r = mLauncher.getResources();
            int xmlId = R.xml.togglebar_wallpaper_entry_contents;
            parser = r.getXml(xmlId);
            final AttributeSet attrs = Xml.asAttributeSet(parser);
            Utilities.beginDocument(parser, XML_TAG_ITEMS);
            while (true) {
                final int type = parser.next();
                if (type == XmlPullParser.START_TAG) {
                    // Styled attributes are obtained for every start tag, including non-item ones,
                    // so the finally block recycles the TypedArray on each pass.
                    final TypedArray a = mLauncher.obtainStyledAttributes(attrs,
                            com.android.launcher3.R.styleable.WallPaperEntry);
                    try {
                        final String name = parser.getName();
                        if (XML_TAG_ITEM.equals(name)) {
                            // Indices 0, 1 and 2 are positions within the WallPaperEntry
                            // styleable. A missing type defaults to -1, which
                            // createItemClickListeners sends to its default case, so the entry is
                            // dropped.
                            int title_id = a.getResourceId(1, 0);
                            int icon_id = a.getResourceId(2, 0);
                            int type_id = a.getInt(0, -1);

                            ToggleBarWallpaperEntryItem entryItem = new ToggleBarWallpaperEntryItem();
                            entryItem.setType(type_id);
                            entryItem.setEntryThumbnail(icon_id);
                            entryItem.setEntryTitle(r.getString(title_id));
                            entryItems.add(entryItem);
                        }
                    } finally {
                        if (a != null) {
                            a.recycle();
                        }
                    }
                } else if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "Got IOException parsing  default_allapps favorites. e = " + e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }

        return entryItems;
    }

    /**
     * Filters the list in place and returns the same list, keeping the XML order. For example,
     * entries typed 0,1,2,3,4 on a device without live wallpaper support and without a theme
     * package end up as 0,3 (if creation is enabled and resolvable).
     */
    private List<ToggleBarWallpaperEntryItem> initWallpaperEntryItems(
            List<ToggleBarWallpaperEntryItem> entryItems) {
        Iterator<ToggleBarWallpaperEntryItem> iterator = entryItems.iterator();

        while (iterator.hasNext()) {
            ToggleBarWallpaperEntryItem entryItem = iterator.next();
            if (!createItemClickListeners(entryItem)) {
                iterator.remove();
            }
        }

        return entryItems;
    }

    /**
     * Returns true only when the entry was given a working click listener, which keeps it in the
     * list. Unsupported or unknown types return false and are removed. Every listener drops the
     * click when ClickUtils.shortClickable() is false, and cancels the adapter's row animations
     * before acting.
     */
    private boolean createItemClickListeners(ToggleBarWallpaperEntryItem entryItem) {
        switch (entryItem.getType()) {
            // static wallpapers
            case 0:
                // The static and live entries show a wallpaper from the importer as their item and
                // stay inside the launcher, switching to the detail state with their type.
                entryItem.setToggleBarWallpaperItem(mWallpaperImporter.getFirstStaticWallpaper());
                entryItem.setOnClickListener(view -> {
                    if (!ClickUtils.shortClickable()) {
                        return;
                    }
                    mAdapter.cancelAllAnimation();
                    LauncherStatistics.getInstance(mLauncher).statsClickWallpaperEntryStatic();
                    gotoWallpaperState(0);
                });
                return true;
            // live wallpapers
            case 1:
                if (!FeatureOption.isSupportLiveSupport()) {
                    DebugLog.d(TAG, "createItemClickListeners: unsupport live support");
                    return false;
                }
                entryItem.setToggleBarWallpaperItem(mWallpaperImporter.getLastLiveWallpaper());
                entryItem.setOnClickListener(view -> {
                    if (!ClickUtils.shortClickable()) {
                        return;
                    }
                    mAdapter.cancelAllAnimation();
                    LauncherStatistics.getInstance(mLauncher).statsClickWallpaperEntryLive();
                    gotoWallpaperState(1);
                });
                return true;
            // theme store art
            case 2:
                // The intent is resolved once, when the list is built, and captured by the
                // listener. Later installs or removals are not seen until createView runs again.
                final Intent artIntent = getThemeArtIntent();
                if (artIntent == null) {
                    DebugLog.d(TAG,
                            "createItemClickListeners: ThemeArtIntent is null");
                    return false;
                }
                entryItem.setOnClickListener(view -> {
                    if (!ClickUtils.shortClickable()) {
                        return;
                    }
                    mAdapter.cancelAllAnimation();
                    LauncherStatistics.getInstance(mLauncher).statsClickWallpaperEntryArt();
                    startActivity(artIntent, REQUEST_CODE_WALLPAPER_ART);
                });
                return true;
            // theme store wallpapers
            case 4:
                final Intent otherIntent = getThemeWallpaperIntent();
                if (otherIntent == null) {
                    DebugLog.d(TAG,
                            "createItemClickListeners: ThemeWallpaperIntent is null");
                    return false;
                }
                entryItem.setOnClickListener(view -> {
                    if (!ClickUtils.shortClickable()) {
                        return;
                    }
                    mAdapter.cancelAllAnimation();
                    LauncherStatistics.getInstance(mLauncher).statsClickWallpaperEntryOther();
                    startActivity(otherIntent, REQUEST_CODE_WALLPAPER_OTHER);
                });
                return true;

            // wallpaper creation
            case 3:
                // The intent is built before the feature check, but it is discarded when creation
                // is disabled.
                final Intent wallpaperCreationIntent = getWallpaperCreationIntent();
                if (FeatureOption.isWallpaperCreateDisable()) {
                    DebugLog.d(TAG,
                            "createItemClickListeners: need disable WallpaperCreate just return");
                    return false;
                }

                if (null == wallpaperCreationIntent) {
                    DebugLog.d(TAG,
                            "createItemClickListeners: WallpaperCreationIntent is null");
                    return false;
                }
                entryItem.setOnClickListener(view -> {
                    if (!ClickUtils.shortClickable()) {
                        return;
                    }
                    mAdapter.cancelAllAnimation();
                    LauncherStatistics.getInstance(mLauncher).statsClickWallpaperEntryCreation();
                    startActivity(wallpaperCreationIntent, REQUEST_CODE_WALLPAPER_CREATION);
                });
                return true;

            default:
                DebugLog.w(TAG, "createItemClickListeners: unknown wallpaper type");
                break;
        }

        return false;
    }

    /**
     * Replaces the toggle bar's current state with a wallpaper detail state for the given type (0
     * for static, 1 for live, as passed by the listeners above).
     */
    private void gotoWallpaperState(int type){
        mLauncher.getToggleBarManager().changeToggleBarState(
                new ToggleBarWallpaperDetailState(mLauncher, type), -1);
    }

    /**
     * Left empty. Every entry in this list carries its own listener, set in
     * createItemClickListeners.
     */
    @Override
    public void onItemClick(View view, int id, int position, Object itemData) {

    }

    /**
     * From Android Q onward only one package is considered. Below Q the two older packages are
     * tried in order and the first installed one wins. Null means no usable theme store, which
     * hides the art and theme-store wallpaper entries.
     */
    private static String getThemePackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Utilities.isPackageInstalled(context, PACKAGE_HEYTAP)) {
                return PACKAGE_HEYTAP;
            }
        } else {
            if (Utilities.isPackageInstalled(context, PACKAGE_THEMESPACE)) {
                return PACKAGE_THEMESPACE;
            } else if (Utilities.isPackageInstalled(context, PACKAGE_THEMESTORE)) {
                return PACKAGE_THEMESTORE;
            }
        }
        return null;
    }

    /**
     * Returns null when no theme package is installed, when FeatureOption.isExp() is set, or when
     * Utilities.isIntentExist reports no match. Any null removes the art entry from the list.
     */
    private Intent getThemeArtIntent() {
        String pkg = getThemePackage(mLauncher);
        if (TextUtils.isEmpty(pkg)) {
            DebugLog.d(TAG, "getThemeArtIntent: not installed");
            return null;
        }
        if (FeatureOption.isExp()) {
            DebugLog.d(TAG, "getThemeArtIntent: exp version hide entry");
            return null;
        }
        // The extras tag the launch as coming from the desktop wallpaper entry, pass the
        // launcher's package name, and pick a module tab.
        Intent intent = new Intent(ACTION_THEME_ART);
        intent.setPackage(pkg);
        intent.putExtra(EXTRA_NAME_FROM_TAG, EXTRA_VALUE_FROM_TAG_DESKTOP_WALLPAPER);
        intent.putExtra(EXTRA_NAME_FROM, mLauncher.getPackageName());
        intent.putExtra(EXTRA_NAME_MODULE_TAB, EXTRA_VALUE_MODULE_TAB);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!Utilities.isIntentExist(mLauncher, intent)) {
            DebugLog.d(TAG, "getThemeArtIntent: intent not exists");
            return null;
        }
        return intent;
    }

    /**
     * Same checks as getThemeArtIntent except that there is no isExp check. It uses the wallpaper
     * landing action and a plain desktop from-tag with no module tab.
     */
    private Intent getThemeWallpaperIntent() {
        String pkg = getThemePackage(mLauncher);
        if (TextUtils.isEmpty(pkg)) {
            DebugLog.d(TAG, "getThemeWallpaperIntent: not installed");
            return null;
        }
        Intent intent = new Intent(ACTION_THEME_WALLPAPER);
        intent.setPackage(pkg);
        intent.putExtra(EXTRA_NAME_FROM_TAG, EXTRA_VALUE_FROM_TAG_DESKTOP);
        intent.putExtra(EXTRA_NAME_FROM, mLauncher.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!Utilities.isIntentExist(mLauncher, intent)) {
            DebugLog.d(TAG, "getThemeWallpaperIntent: intent not exists");

            return null;
        }
        return intent;
    }

    /**
     * Targets a fixed wallpaper package and carries no extras. It is null when nothing resolves
     * the action in that package.
     */
    private Intent getWallpaperCreationIntent() {
        Intent intent = new Intent(ACTION_WALLPAPER_CREATION);
        intent.setPackage(PACKAGE_WALLPAPER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!Utilities.isIntentExist(mLauncher, intent)) {
            DebugLog.d(TAG, "getWallpaperCreationIntent: intent not exists");
            return null;
        }
        return intent;
    }

    /**
     * The intent was only checked when the list was built, so the target can be gone by click
     * time. The ActivityNotFoundException is logged and the click then does nothing.
     */
    private void startActivity(final Intent intent, int requestCode) {
        try {
            mLauncher.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            DebugLog.w(TAG, "start wallpaper activity failed: " + intent);
        }
    }
}
