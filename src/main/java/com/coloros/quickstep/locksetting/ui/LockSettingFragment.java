/*
 * Shows a settings screen of per-app switches, split into a locked category and an unlocked
 * category, plus a memory-info switch and a power-save notice, and acts as the view that a
 * LockSettingPresenter drives. onCreate hides every category and creates the presenter;
 * onCreateView styles the toolbar, shows the loading view, places the list below the app bar and
 * builds a hidden alphabet search bar; onResume asks the presenter to refresh the switch and the
 * app list. The presenter then calls back into initPreference, the show* methods and
 * initUnlockAppAlphabetIndex. Toggles come back through onPreferenceChange, which routes the
 * memory switch and the app switches to different presenter calls by key. The search bar is shown
 * only when loading is done, the screen is not in multi-window or resized mode, and power save is
 * off.
 */
package com.coloros.quickstep.locksetting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import color.support.design.widget.ColorAppBarLayout;
import color.support.v7.widget.Toolbar;

import com.color.support.preference.ColorPreferenceCategory;
import com.color.support.preference.ColorSwitchPreference;
import com.color.support.util.ColorStatusBarResponseUtil;
import com.coloros.quickstep.locksetting.contract.AppEntry;
import com.coloros.quickstep.locksetting.contract.LockSettingContract;
import com.coloros.quickstep.locksetting.contract.LockSettingPresenter;
import com.coloros.quickstep.utils.LogUtils;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.util.LauncherUtil;
import com.oppo.launcher.util.ThemeBundleUtils;
import com.oppo.support.widget.OppoTouchSearchView;

import java.util.ArrayList;

public class LockSettingFragment extends ColorSettingsHighlightableFragment implements Preference.OnPreferenceChangeListener,
        LockSettingContract.View {
    private static final String TAG = "LockSettingFragment";
    private static final String CATEGORY_LOCKED_APPS_KEY = "category_locked_apps";
    private static final String CATEGORY_UNLOCK_APPS_KEY = "category_unlock_apps";
    private static final String CATEGORY_BOTTOM_DIVIDER_KEY = "category_bottom_divider";
    private static final String CATEGORY_POWER_SAVE_MODE_NOTICE_KEY = "category_power_save_mode_notice";
    private static final String MEMORY_INFO_KEY = "display_memory_information_recent_task";
    private static final String PREFERENCE_POWER_SAVE_MODE_NOTICE = "preference_power_save_mode_notice";
    private static final String EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key";
    /**
     * Row counts for mPreferenceTitleCount: 2 by default, 3 when the unlocked category shows its
     * own title.
     */
    private static final int NUM_2 = 2;
    private static final int NUM_3 = 3;
    /**
     * Static, so it is shared by every instance and outlives one fragment; only
     * onMultiWindowModeChanged writes it.
     */
    private static boolean sIsInMultiWindowMode = false;
    protected OppoTouchSearchView mTouchSearchView = null;
    protected AppAlphabetIndexer mAppAlphabetIndexer = null;
    // The Preference category for the locked apps.
    protected PreferenceCategory mLockedCategory = null;
    // The Preference category for the unlock apps.
    protected PreferenceCategory mUnLockedCategory = null;
    // The Preference category for the bottom divider.
    protected PreferenceCategory mBottomDivider = null;
    // Number of title rows placed before the unlocked apps in the list.
    private int mPreferenceTitleCount = NUM_2;
    // The default icon for the apps.
    private Drawable mDefaultAppIcon = null;
    // Whether the mTouchSearchView is touched by the user or not.
    private boolean mIsTouchSearchViewTouched = false;
    private Context mContext;

    /**
     * Mirror the categories' visibility so the show* methods skip redundant setVisible calls; both
     * start false to match the hiding done in onCreate.
     */
    private boolean mLockedCategoryVisible;
    private boolean mUnLockedCategoryVisible;

    /**
     * Read by showLoadingView and updateSearchView to keep the search bar hidden in power save
     * mode.
     */
    private boolean mIsPowerSavingModleOn;
    private ColorSwitchPreference mDisplayMemoryInforSwitch = null;
    private LockSettingContract.Presenter mPresenter;
    private LinearLayout mLoadingView;
    private boolean mLoadingViewVisible = true;
    private ColorStatusBarResponseUtil mColorStatusBarResponseUtil;
    private ColorPreferenceCategory mPowerSaveModeNoticeCategory;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        LogUtils.d(TAG, "onCreatePreferences");
        // The findPreference lookups in onCreate depend on this XML declaring those keys as the
        // cast types.
        addPreferencesFromResource(R.xml.app_lock_setting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App switches added later still get an explicit order equal to their list index in
        // initPreference.
        getPreferenceScreen().setOrderingAsAdded(true);
        mLockedCategory = (ColorPreferenceCategory) findPreference(CATEGORY_LOCKED_APPS_KEY);
        mLockedCategory.setVisible(false);
        mUnLockedCategory = (ColorPreferenceCategory) findPreference(CATEGORY_UNLOCK_APPS_KEY);
        mUnLockedCategory.setVisible(false);
        mBottomDivider = (ColorPreferenceCategory) findPreference(CATEGORY_BOTTOM_DIVIDER_KEY);
        mBottomDivider.setVisible(false);
        mPowerSaveModeNoticeCategory = (ColorPreferenceCategory) findPreference(CATEGORY_POWER_SAVE_MODE_NOTICE_KEY);
        mPowerSaveModeNoticeCategory.setVisible(false);
        mDisplayMemoryInforSwitch = (ColorSwitchPreference) findPreference(MEMORY_INFO_KEY);
        mDisplayMemoryInforSwitch.setOnPreferenceChangeListener(this);
        // The presenter must exist before onCreateView, which calls setMemoryInfoSwitch on it.
        mPresenter = new LockSettingPresenter(this);
        mUnLockedCategoryVisible = false;
        mLockedCategoryVisible = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        Toolbar toolbar = result.findViewById(R.id.toolbar);
        // Without a toolbar the base view is returned as is, and the loading view, search bar,
        // context and default icon set up below are skipped.
        if (toolbar == null) {
            return result;
        }
        if (ThemeBundleUtils.getImmersiveTheme(getContext())) {
            result.findViewById(R.id.divider_line).setVisibility(View.GONE);
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_toolbar_title_text_color));
        toolbar.setNavigationIcon(R.drawable.color_back_arrow);
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());
        toolbar.setTitle(getTitle());

        mLoadingView = result.findViewById(R.id.loading_layout);
        mLoadingView.setVisibility(View.VISIBLE);

        RecyclerView listView = getListView();

        // Any touch on the list closes the search bar unless a finger is still on the bar;
        // returning false lets the list keep scrolling.
        listView.setOnTouchListener((v, event) -> {
            resetSearchView();
            return false;
        });
        ViewCompat.setNestedScrollingEnabled(listView, true);

        mColorStatusBarResponseUtil = new ColorStatusBarResponseUtil(getActivity());
        // A tap on the status bar scrolls the list back to its first row.
        mColorStatusBarResponseUtil.setStatusBarClickListener(() -> listView.smoothScrollToPosition(0));

        ColorAppBarLayout appBarLayout = result.findViewById(R.id.appBarLayout);

        // Posted so the app bar has been measured: the list's top margin grows by the bar's
        // height, so a 0 px margin and a 168 px bar give a 168 px margin.
        appBarLayout.post(() -> {
            if (listView != null) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)
                        listView.getLayoutParams();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
                params.setMargins(margin.leftMargin, margin.topMargin + appBarLayout.getMeasuredHeight(),
                        margin.rightMargin, margin.bottomMargin);
                listView.setLayoutParams(params);
                // getResources needs the fragment attached, and the post may run after it is
                // detached.
                if (isAdded()) {
                    listView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.category_top_padding),
                            0, 0);
                }
                // Lets rows scroll through the top padding instead of being cut off at it.
                listView.setClipToPadding(false);
            }
        });

        // Inserted at index 0 so a status-bar-high background sits above the toolbar inside the
        // app bar.
        View statusBarBackgroud = getStatusBarView();
        appBarLayout.addView(statusBarBackgroud, 0, statusBarBackgroud.getLayoutParams());

        mContext = getContext();
        if (mContext == null) {
            return null;
        }
        // updatePreference gives this icon to any switch that has no icon yet.
        mDefaultAppIcon = Utilities.getDrawableForListIcon(mContext, null);
        initSearchView(result);
        mPresenter.setMemoryInfoSwitch();
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mColorStatusBarResponseUtil != null) {
            mColorStatusBarResponseUtil.onResume();
        }
        mPresenter.setMemoryInfoSwitch();
        // Starts the presenter's app load, which later calls initPreference and showLoadingView.
        mPresenter.updateInterestedApps();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mColorStatusBarResponseUtil != null) {
            mColorStatusBarResponseUtil.onPause();
        }
    }

    public String getTitle() {
        return getString(R.string.color_lock_setting_title);
    }

    protected void resetSearchView() {
        // Leaves the bar open while the user is still touching it; the flag is kept by the touch
        // listener in initSearchView.
        if (!mIsTouchSearchViewTouched && mTouchSearchView != null) {
            mTouchSearchView.closing();
        }
    }

    private void initSearchView(View root) {
        // The search bar passes its touch-search actions to the indexer, which scrolls this list.
        mAppAlphabetIndexer = new AppAlphabetIndexer(getListView());
        mTouchSearchView = root.findViewById(R.id
                .touch_search_bar);
        mTouchSearchView.setTouchSearchActionListener(mAppAlphabetIndexer);
        mTouchSearchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsTouchSearchViewTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mIsTouchSearchViewTouched = false;
                        break;
                    default:
                        break;
                }
                // Returning false lets the search view handle the touch itself; the listener only
                // tracks the touch state.
                return false;
            }
        });
        // Starts hidden; showLoadingView, updateSearchView and enterPowerSaveMode decide later
        // whether to show it.
        mTouchSearchView.setVisibility(View.GONE);
    }

    private View getStatusBarView() {
        int statusBarHeight = LauncherUtil.getRealStatusBarHeight(getActivity());
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackground(getActivity().getDrawable(R.drawable.launcher_settings_statusbar_bg));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        return imageView;
    }

    protected boolean isInMultiWindowMode() {
        return Utilities.isScreenResize() || sIsInMultiWindowMode;
    }

    @Override
    public void showLockedCategory(boolean visible) {
        // Skips setVisible when the value has not changed.
        if (mLockedCategoryVisible != visible) {
            mLockedCategoryVisible = visible;
            mLockedCategory.setVisible(visible);
        }
    }

    @Override
    public void showUnLockedCategory(boolean visible) {
        if (mUnLockedCategoryVisible != visible) {
            mUnLockedCategoryVisible = visible;
            mUnLockedCategory.setVisible(visible);
        }
    }

    @Override
    public void showLoadingView(boolean visible) {
        // The flag starts true to match the loading view shown in onCreateView. The search bar
        // stays hidden while loading, in multi-window mode or in power save mode.
        if (mLoadingViewVisible != visible) {
            mLoadingViewVisible = visible;
            mLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            // For example, when loading ends outside multi-window mode with power save off, the
            // bar becomes VISIBLE.
            mTouchSearchView.setVisibility((isInMultiWindowMode() || visible || mIsPowerSavingModleOn)
                    ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showBottomDivider(boolean visible) {
        // Applied on every call, with no cached flag.
        mBottomDivider.setVisible(visible);
    }

    @Override
    public void updateMemoryInfoSwitch(boolean open) {
        mDisplayMemoryInforSwitch.setChecked(open);
    }

    @Override
    public void enterPowerSaveMode(boolean isInPowerSavingModel) {
        LogUtils.d(TAG, "enterPowerSaveMode isInPowerSavingModel : " + isInPowerSavingModel);
        mIsPowerSavingModleOn = isInPowerSavingModel;
        // The notice category follows the flag; when it turns on, the notice animation is armed
        // and played, and if the notice is not bound yet, its next bind plays it.
        mPowerSaveModeNoticeCategory.setVisible(mIsPowerSavingModleOn);
        updateSearchView(mIsPowerSavingModleOn, isInMultiWindowMode());
        if (mIsPowerSavingModleOn) {
            NoticePreference noticePreference = (NoticePreference) mPowerSaveModeNoticeCategory.
                    findPreference(PREFERENCE_POWER_SAVE_MODE_NOTICE);
            if (noticePreference != null) {
                noticePreference.setDrawableAnimation(true);
                noticePreference.playAnimation();
            }
        }
    }

    private void updateSearchView(boolean isPowerSavingModleOn, boolean screenResized) {
        if (mTouchSearchView != null) {
            LogUtils.d(TAG, "updateSearchView: screenResize = " + screenResized + " isPowerSavingModleOn = " + isPowerSavingModleOn);
            // Hides the bar in resized or power save mode and shows it otherwise.
            mTouchSearchView.setVisibility((screenResized || isPowerSavingModleOn) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        LogUtils.d(TAG, "onMultiWindowModeChanged:" + isInMultiWindowMode);
        sIsInMultiWindowMode = isInMultiWindowMode;
        // Passes the new mode straight in, so Utilities.isScreenResize is not consulted here.
        updateSearchView(mIsPowerSavingModleOn, isInMultiWindowMode);
    }

    @Override
    public void removePreference(ColorSwitchPreference switchPreference) {
        // removePreference returns false when the switch is not in the locked category, so the
        // unlocked category is tried next.
        if (!mLockedCategory.removePreference(switchPreference)) {
            mUnLockedCategory.removePreference(switchPreference);
        }
    }

    @Override
    public ColorSwitchPreference createNewSwitchPreference(String pkgName, CharSequence title) {
        // mContext is set only in onCreateView, and a null result makes initPreference skip the
        // entry.
        if (mContext == null) {
            LogUtils.d(TAG, "createNewSwitchPreference -- mContext is null!");
            return null;
        }
        ColorSwitchPreference switchPreference = new ColorSwitchPreference(mContext);
        switchPreference.setTitle(title);
        // The package key is how onPreferenceChange and updatePreferenceIcon find the entry and
        // the switch again.
        switchPreference.setKey(pkgName);
        // Lets the preference framework store the checked state under the package key.
        switchPreference.setPersistent(true);
        switchPreference.setOnPreferenceChangeListener(this);
        return switchPreference;
    }

    // Update the preference according to the lock states of packageEntry.
    @Override
    public void updatePreference(AppEntry packageEntry) {
        packageEntry.mPreference.setChecked(packageEntry.isLocked());
        // A default icon is only filled in when none is set, so an icon already given by
        // updatePreferenceIcon stays.
        if (packageEntry.mPreference.getIcon() == null) {
            packageEntry.mPreference.setIcon(mDefaultAppIcon);
        }
        LogUtils.d(TAG, "updatePreference, title = " + packageEntry.mTitle + ", packageName = " + packageEntry.mPkgFormatStr);
    }

    // Init mAppAlphabetIndexer which is used to show the alphabet index when touching mTouchSearchView
    @Override
    public void initUnlockAppAlphabetIndex(ArrayList<AppEntry> packageEntries, int unlockAppStartPos) {
        if (mAppAlphabetIndexer != null) {
            mAppAlphabetIndexer.setEntryList(packageEntries);
            // Offsets the first unlocked row by the title rows, so start 4 gives list position 6,
            // or 7 after updatePreferenceTitleCount(true), which must run first.
            mAppAlphabetIndexer.setmListStartPos(unlockAppStartPos + mPreferenceTitleCount);
            mTouchSearchView.setSmartShowMode(mAppAlphabetIndexer.getAllTouchSearchKeys(mContext),
                    mAppAlphabetIndexer.reformTopIndexCount());
        }
    }

    // Init preferences and add it into mLockedCategory or mUnLockedCategory
    @Override
    public void initPreference(ArrayList<AppEntry> packageEntries) {
        // The presenter's entry list is rebuilt below in the order of packageEntries.
        mPresenter.clearPackageEntry();
        int size = packageEntries.size();
        for (int i = 0; i < size; ++i) {
            AppEntry packageEntry = packageEntries.get(i);
            if (packageEntry != null) {
                // Entries that already have a switch are not added again and keep whichever
                // category they were first added to; only their order and state are refreshed.
                if (packageEntry.mPreference == null) {
                    packageEntry.mPreference = createNewSwitchPreference(packageEntry.mPkgFormatStr,
                            packageEntry.mTitle);
                    if (packageEntry.mPreference == null) {
                        LogUtils.d(TAG, "initPreference -- create NULL Preference for package: "
                                + packageEntry.mPkgFormatStr);
                        // A skipped entry is also left out of the presenter's list.
                        continue;
                    }
                    if (!packageEntry.isLocked()) {
                        mUnLockedCategory.addPreference(packageEntry.mPreference);
                    } else {
                        mLockedCategory.addPreference(packageEntry.mPreference);
                    }
                }
                packageEntry.mPreference.setOrder(i);
                updatePreference(packageEntry);
                mPresenter.addPackageEntry(packageEntry);
            } else {
                LogUtils.d(TAG, "initPreference, packageEntry is null.");
            }
        }
    }


    @Override
    public void updatePreferenceIcon(AppEntry entry, Drawable icon) {
        String pkgName = entry.mPkgFormatStr;
        Preference preference = null;
        // Looks only in the category that matches the current lock state; a miss leaves the icon
        // unchanged.
        if (entry.isLocked()) {
            preference = mLockedCategory.findPreference(pkgName);
        } else {
            preference = mUnLockedCategory.findPreference(pkgName);
        }
        if (preference != null) {
            preference.setIcon(icon);
        }
    }

    // Update the preference title count for alphabet and locked category
    @Override
    public void updatePreferenceTitleCount(boolean unlockedCategoryHasTitle) {
        mPreferenceTitleCount = unlockedCategoryHasTitle ? NUM_3 : NUM_2;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String key = preference.getKey();
        if (!(newValue instanceof Boolean)) {
            // Returning false makes the switch keep its old state.
            return false;
        }

        boolean newLockState = ((Boolean) newValue).booleanValue();
        // The memory switch has its own key; every other key is a package name set in
        // createNewSwitchPreference.
        if (MEMORY_INFO_KEY.equals(key)) {
            return mPresenter.saveMemoryInfoSwitch(newLockState);
        }
        // The switch changes only when the presenter accepts the new lock state.
        if (!mPresenter.updateEntry(key, newLockState)) {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        final Bundle bundle = getArguments();
        // The highlight key comes from the fragment arguments and, when empty there, from the
        // activity intent's extras.
        String key = bundle == null ? null : bundle.getString(EXTRA_FRAGMENT_ARG_KEY);
        final Activity activity = getActivity();
        final Intent intent = activity != null ? activity.getIntent() : null;
        if (TextUtils.isEmpty(key) && intent != null) {
            final Bundle extras = intent.getExtras();
            key = extras != null ? extras.getString(EXTRA_FRAGMENT_ARG_KEY) : null;
        }
        mAdapter = new LockSettingPreferenceGroupAdapter(preferenceScreen, key, mPreferenceHighlighted);
        return mAdapter;
    }
}
