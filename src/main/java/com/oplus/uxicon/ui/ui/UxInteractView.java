/*
 * Builds an interactive icon-settings panel: a horizontal theme list with built-in entries
 * followed by installed icon packs, four shape pickers, seek bars for corner radius, foreground
 * size and icon size, an art switch and a section bar for name size. The constructor fills
 * parallel drawable, name and key lists before findView hands them to the adapter, so their order
 * fixes adapter positions. setIconConfig must run before interaction: it copies the config,
 * resolves the current theme position and calls updateView, whose first pass wires every listener.
 * Each edit mutates the copy and reports it, with font size and icon pack, to the change listener
 * unless mIsThemeChange suppresses it. Per-theme sizes are saved to and restored from preferences
 * keyed by theme key.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.PathParser;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.color.support.dialog.panel.ColorBottomSheetDialog;
import com.color.support.widget.ColorSwitch;
import com.color.support.widget.seekbar.ColorSectionSeekBar;
import com.color.support.widget.seekbar.ColorSeekBar;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.helper.IconResLoader;
import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.listener.UxIconConfigChangeListener;
import com.oplus.uxicon.ui.listener.OnPermissionDialogListener;
import com.oplus.uxicon.ui.listener.OnThemeSelectListener;
import com.oplus.uxicon.ui.util.UxIconConfigResolver;
import com.oplus.uxicon.ui.util.UxIconPackHelper;
import com.oplus.uxicon.ui.util.UxThemeStoreHelper;
import com.oplus.uxicon.ui.util.PermissionDialog;
import com.oplus.uxicon.ui.util.UxPermissionDialogHelper;
import com.oplus.uxicon.ui.util.UxPreferenceHelper;
import com.oplus.uxicon.ui.util.PathProvider;

import java.util.ArrayList;
import java.util.Arrays;

public class UxInteractView extends LinearLayout implements View.OnClickListener,
        ColorSeekBar.OnSeekBarChangeListener, OnPermissionDialogListener, OnThemeSelectListener {

    private static final String TAG = "InteractView";

    /**
     * Receives every config report; set it through setIconConfigChangeListener before the panel is
     * used, since each report calls it directly.
     */
    private UxIconConfigChangeListener mIconConfigListener;

    /**
     * Section count handed to the name-size bar; mFontSize indexes its thumb and
     * updateFontSizeIndicator labels indices 0 to 5.
     */
    private final int mFontSizeRange = 5;

    /**
     * Only shape view whose mask is rebuilt from the radius, in updateView and whenever the radius
     * changes.
     */
    private UxCustomAdaptiveIconView mCustomSquareShape;
    private ImageView mCustomOctagonShape;
    private ImageView mCustomLeafShape;
    private ImageView mCustomStickerShape;
    /**
     * Shape view currently marked selected; reassigned from the config's icon shape in
     * updateCurrentSelectedView.
     */
    private ImageView mCurrentSelectShape;

    private ColorSwitch mArtSwitch;
    private RelativeLayout mArtLayout;

    private ColorSectionSeekBar mAppNameSectionBar;

    private ColorSeekBar mRadiusSeekBar;
    private ColorSeekBar mForegroundSeekBar;
    private ColorSeekBar mIconSizeBar;

    private TextView mTvRadius;
    private TextView mTvFgSize;
    private TextView mTvIconSize;
    private TextView mTvFontSize;

    private TextView mRadiusReset;
    private TextView mFgReset;
    private TextView mBgReset;

    private LinearLayout mRootView;
    private RecyclerView mRecyclerTheme;

    /**
     * Drawables, names and keys are indexed by adapter position: built-in entries first, then one
     * per icon pack in the helper's order. The key at a position is also its preference key, and
     * index 3 is the custom theme key.
     */
    private ArrayList<Drawable> mThemeDrawable = new ArrayList<>();
    private ArrayList<String> mThemeNames = new ArrayList<>();
    private ArrayList<String> mThemeKeys = new ArrayList<>();

    private UxThemeRecyclerAdapter mAdapter;

    /**
     * True until the first updateView finishes; gates one-time listener wiring and forces guide
     * text visibility on that pass.
     */
    private boolean mLoadFirstly = true;
    /**
     * While true, progress, switch and font-size callbacks skip reporting, so a theme or shape
     * switch ends with a single report.
     */
    private boolean mIsThemeChange = false;
    /**
     * Set false on phones by setIconConfig; the first theme pick then unlocks child touches, and
     * until then re-tapping the current position is not ignored.
     */
    private boolean mIsThemeSelected = true;
    /**
     * Stops a second permission dialog from stacking while one is shown.
     */
    private boolean mIsDialogShowing = false;
    /**
     * These three flags track whether each bar sits at its default progress, deciding between
     * guide text and reset button.
     */
    private boolean mRadiusInDefault;
    private boolean mFgInDefault;
    private boolean mIconSizeInDefault;
    /**
     * Adapter position of the active theme: 0 to 3 are built-in, larger values are icon packs.
     */
    private int mCurrentThemePos = 0;
    /**
     * Position that the permission dialog result applies to; onPositiveSelected finishes the
     * custom theme switch only when it is 3.
     */
    private int mSelectPosition = 0;
    private int mFontSize = 2;
    /**
     * Pixel bounds mapped linearly onto each seek bar's 0..max range in both directions.
     */
    private int mIconRadiusStart = 0;
    private int mIconRadiusEnd = 0;
    private int mForegroundSizeStart = 0;
    private int mForegroundSizeEnd = 0;
    private int mIconSizeStart = 0;
    private int mIconSizeEnd = 0;
    /**
     * Progress values treated as default; reset buttons restore them and the guide text compares
     * against them.
     */
    private int mDefaultRadiusProgress = 48;
    private int mDefaultFgProgress = 100;
    private int mDefaultIconSizeProgress = 50;
    /**
     * Count of built-in entries; a list no longer than this cannot scroll.
     */
    private int mSystemThemeRange = 4;
    /**
     * Highest position treated as a built-in theme; positions above it are icon packs.
     */
    private int mIconPackKeyGap = 3;

    /**
     * Private copy of the caller's config that every control mutates.
     */
    private IconConfig mIconConfig;
    /**
     * Package name of the selected icon pack, or null for built-in themes.
     */
    private String mIconPack = null;

    /**
     * Dialog from the helper while shown; cleared in both dialog callbacks.
     */
    private ColorBottomSheetDialog mPermissionDialog = null;

    public UxInteractView(Context context) {
        this(context, null);
    }

    public UxInteractView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the lists must be filled before findView passes them to the adapter; the seek
     * bar bounds only read resources.
     */
    public UxInteractView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ux_layout_interact_panel, this);

        initSystemIconTheme();
        initIconPackTheme();
        findView();
        initSeekBarValues();
    }

    /**
     * Adds four built-in drawables and keys. Names get the default string, then the common style
     * names from index 1 on, then the custom string; when the loader returns null only those two
     * names are added.
     */
    private void initSystemIconTheme() {
        //init system icon theme
        mThemeDrawable.add(getContext().getDrawable(R.drawable.ux_theme_default));
        mThemeDrawable.add(getContext().getDrawable(R.drawable.ux_theme_material));
        mThemeDrawable.add(getContext().getDrawable(R.drawable.ux_theme_pebble));
        mThemeDrawable.add(getContext().getDrawable(R.drawable.ux_theme_custom));
        mThemeKeys.add("default_theme");
        mThemeKeys.add("material_theme");
        mThemeKeys.add("pebble_theme");
        mThemeKeys.add("custom_theme");

        String[] commonStyleNameArray = IconResLoader.getCommonStyleNameArray(getResources());
        mThemeNames.add(getResources().getString(R.string.theme_default));
        if (commonStyleNameArray != null) {
            // Index 0 is skipped because the default name already came from its own string
            // resource.
            mThemeNames.addAll(Arrays.asList(commonStyleNameArray).subList(1, commonStyleNameArray.length));
        }
        mThemeNames.add(getResources().getString(R.string.theme_custom));
    }

    /**
     * Appends one entry per installed icon pack to all three lists, preferring the helper's
     * original icon and falling back to the app icon. Any exception is logged and stops the loop,
     * but entries already appended stay.
     */
    private void initIconPackTheme() {
        //init icon pack theme
        try {
            ArrayList<ApplicationInfo> packs = UxIconPackHelper.getIconPackList(getContext());
            PackageManager pm = getContext().getPackageManager();
            if (packs.size() > 0) {
                for (int i = 0; i < packs.size(); i++) {
                    ApplicationInfo app = packs.get(i);
                    Drawable icon = UxIconPackHelper.getOriginalIcon(app.packageName, pm);
                    if (icon != null) {
                        mThemeDrawable.add(icon);
                    } else {
                        mThemeDrawable.add(app.loadIcon(pm));
                    }
                    mThemeNames.add(app.loadLabel(pm).toString());
                    mThemeKeys.add(app.packageName);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "init icon pack theme error: " + e.toString());
        }
    }

    private void findView() {
        mRecyclerTheme = mRootView.findViewById(R.id.recycler_theme);
        // With only the built-in entries the list fits, so nested scrolling is turned off here and
        // horizontal scrolling below.
        if (mThemeDrawable.size() <= mSystemThemeRange) {
            mRecyclerTheme.setNestedScrollingEnabled(false);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                if (mThemeDrawable.size() <= mSystemThemeRange) {
                    return false;
                }
                return super.canScrollHorizontally();
            }
        };
        mRecyclerTheme.setLayoutManager(linearLayoutManager);
        mAdapter = new UxThemeRecyclerAdapter(getContext(), mThemeDrawable,
                mThemeNames);
        mAdapter.setOnThemeSelectListener(this);
        mRecyclerTheme.setAdapter(mAdapter);

        mArtLayout = mRootView.findViewById(R.id.art_layout);
        mArtSwitch = mRootView.findViewById(R.id.art_switch);

        mRadiusSeekBar = mRootView.findViewById(R.id.radius_seek_bar);
        mForegroundSeekBar = mRootView.findViewById(R.id.foreground_size_seek_bar);
        mIconSizeBar = mRootView.findViewById(R.id.icon_size_seek_bar);

        mAppNameSectionBar = mRootView.findViewById(R.id.name_size_seek_bar);

        mCustomSquareShape = mRootView.findViewById(R.id.shape_custom_square);
        mCustomOctagonShape = mRootView.findViewById(R.id.shape_designed_octagon);
        mCustomLeafShape = mRootView.findViewById(R.id.shape_designed_leaf);
        mCustomStickerShape = mRootView.findViewById(R.id.shape_designed_sticker);
        mTvRadius = mRootView.findViewById(R.id.tv_radius);
        mTvFgSize = mRootView.findViewById(R.id.tv_foreground);
        mTvIconSize = mRootView.findViewById(R.id.tv_icon_size);
        mTvFontSize = mRootView.findViewById(R.id.tv_name_size);
        mRadiusReset = mRootView.findViewById(R.id.icon_radius_reset);
        mFgReset = mRootView.findViewById(R.id.fg_size_reset);
        mBgReset = mRootView.findViewById(R.id.icon_size_reset);
    }

    private void initSeekBarValues() {
        mIconRadiusStart = getResources().getDimensionPixelSize(R.dimen.ux_icon_radius_start);
        // Fixed at 75 rather than read from a dimension; the same 75 is the threshold for the
        // circle mask in updateSeekBar and onProgressChanged.
        mIconRadiusEnd = 75;
        mForegroundSizeStart = getResources().getDimensionPixelSize(R.dimen.ux_foreground_size_start);
        mForegroundSizeEnd = getResources().getDimensionPixelSize(R.dimen.ux_foreground_size_end);
        mIconSizeStart = getResources().getDimensionPixelSize(R.dimen.ux_icon_size_start);
        mIconSizeEnd = getResources().getDimensionPixelSize(R.dimen.ux_icon_size_end);
    }

    /**
     * Shape click: a tap on the already selected shape does nothing. Otherwise the old view is
     * deselected, the new shape stored, and updateView refreshes controls with reports suppressed,
     * ending in one report.
     */
    @Override
    public void onClick(View v) {
        if (v != mCurrentSelectShape) {
            if (!mIsThemeChange) {
                mIsThemeChange = true;
            }
            mCurrentSelectShape.setSelected(false);

            updateIconShape(v);
            updateCurrentSelectedView();

            updateView();
            mIsThemeChange = false;
            mIconConfigListener.onIconConfigChange(mIconConfig, mFontSize, mIconPack);
        }
    }

    /**
     * Permission granted: toggles the art switch. When the dialog came from picking position 3,
     * mIsThemeChange is still true, so the toggle does not report, and the remaining steps repeat
     * onThemeSelect's custom-theme path: save old values, switch theme, load stored values, report
     * once.
     */
    @Override
    public void onPositiveSelected(boolean notAlertAgain, PermissionDialog dialog) {
        mPermissionDialog = null;
        mIsDialogShowing = false;

        mArtSwitch.toggle();
        if (mSelectPosition == 3) {

            saveCurrentConfigToPrefs();
            mIconPack = null;
            mIconConfig.setTheme(UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfig());
            mCurrentThemePos = mSelectPosition;
            updateConfigFromPreference();

            mIconConfigListener.onIconConfigChange(mIconConfig, mFontSize, mIconPack);

            updateView();
            mIsThemeChange = false;
        }
    }

    /**
     * Permission refused: the tapped theme was never applied, so the adapter highlight goes back
     * to the current position.
     */
    @Override
    public void onNegativeSelected(PermissionDialog dialog) {
        mPermissionDialog = null;
        mIsDialogShowing = false;
        mIsThemeChange = false;
        mAdapter.setThemePos(mCurrentThemePos);
    }

    /**
     * Maps the clicked view to shape index 0 square, 1 octagon, 2 leaf, 3 sticker; a view matching
     * none leaves the shape unchanged.
     */
    private void updateIconShape(View v) {
        if (v == mCustomSquareShape) {
            mIconConfig.setIconShape(0);
        }
        if (v == mCustomOctagonShape) {
            mIconConfig.setIconShape(1);
        }
        if (v == mCustomLeafShape) {
            mIconConfig.setIconShape(2);
        }
        if (v == mCustomStickerShape) {
            mIconConfig.setIconShape(3);
        }
    }

    private void updateCurrentSelectedView() {
        switch (mIconConfig.getIconShape()) {
            case 0:
                mCurrentSelectShape = mCustomSquareShape;
                // Only the square view is invalidated here, so its mask redraws.
                mCurrentSelectShape.invalidate();
                break;
            case 1:
                mCurrentSelectShape = mCustomOctagonShape;
                break;
            case 2:
                mCurrentSelectShape = mCustomLeafShape;
                break;
            case 3:
                mCurrentSelectShape = mCustomStickerShape;
                break;
        }
        mCurrentSelectShape.setSelected(true);
    }

    /**
     * Entry point that loads a config into the panel. A null config returns with nothing changed.
     * Phones hide no theme settings but keep theme selection locked and wire the theme store link;
     * tablets hide the theme settings layout.
     */
    public void setIconConfig(IconConfig config, String iconPack, int fontSize, boolean isTablet) {
        if (config == null) {
            return;
        }
        mFontSize = fontSize;

        if (isTablet) {
            mRootView.findViewById(R.id.layout_theme_setting).setVisibility(View.GONE);
        } else {
            mIsThemeSelected = false;
            mRootView.findViewById(R.id.tv_theme_store).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the theme store through the helper with this action string.
                    UxThemeStoreHelper.startThemeStoreActivity(getContext(), "com.nearme.themespace.SET_THEME");
                }
            });
        }

        // IMPORTANT!!!!! never use mIconConfig = config
        mIconConfig = config.copy();

        // Theme 5 is the icon-pack theme, as onThemeSelect sets for positions above
        // mIconPackKeyGap. Without a pack name it falls back to theme 2; a pack not in the list
        // (indexOf returns -1) falls back to the rectangle position and theme 2.
        if (mIconConfig.getTheme() == 5) {
            if (iconPack == null || iconPack.equals("")) {
                mIconConfig.setTheme(2);
                mCurrentThemePos = UxIconConfigResolver.getInstance(getContext()).getItemIndexInCommonStyleConfigArray(mIconConfig.getTheme());
                mIconPack = null;
            } else {
                mCurrentThemePos = mThemeKeys.indexOf(iconPack);
                mIconPack = iconPack;
                if (mCurrentThemePos < 0) {
                    mCurrentThemePos = UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos();
                    mIconConfig.setTheme(2);
                }
            }
        } else {
            mCurrentThemePos = UxIconConfigResolver.getInstance(getContext()).getItemIndexInCommonStyleConfigArray(mIconConfig.getTheme());
            mIconPack = null;
        }

        // Only tablets highlight the resolved position in the adapter.
        if (isTablet) {
            mAdapter.setThemePos(mCurrentThemePos);
        }

        // A config with art plus already on records permission and suppresses the alert, so later
        // switch taps skip the dialog.
        if (mIconConfig.getArtPlusOn() == 1 &&
                !UxPreferenceHelper.getInstance(getContext()).getBoolean("key_has_permission")) {
            UxPreferenceHelper.getInstance(getContext()).putBoolean("key_not_alert", true);
            UxPreferenceHelper.getInstance(getContext()).putBoolean("key_has_permission", true);
        }
        // Scrolls only to icon-pack positions, which lie beyond the first four visible entries.
        if (mCurrentThemePos > mIconPackKeyGap && isTablet) {
            mRecyclerTheme.scrollToPosition(mCurrentThemePos);
        }

        if (!isTablet) {
            // On phones the position is forced to the rectangle theme whatever the config says, so
            // visibility and preference keys use that position.
            mCurrentThemePos = UxIconConfigResolver.getInstance(getContext()).getRectangleThemeConfigPos();
        }

        updateView();
        if (!isTablet) {
            // Child touches stay disabled until the first theme pick in onThemeSelect enables
            // them.
            MyLinearLayout scrollLayout = mRootView.findViewById(R.id.scroll_layout);
            scrollLayout.setChildViewTouchable(false);
        }
    }

    /**
     * Shows or hides the name-size panel.
     */
    public void isSupportFontSetting(boolean isShow) {
        if (!isShow) {
            mRootView.findViewById(R.id.name_size_panel).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.name_size_panel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get the permission dialog currently shown.
     *
     * @return bottom sheet dialog which is permission dialog, or null
     */
    public ColorBottomSheetDialog getPermissionDialog() {
        return mPermissionDialog;
    }

    public void setIconConfigChangeListener(UxIconConfigChangeListener listener) {
        mIconConfigListener = listener;
    }

    /**
     * Reset the scroll view to the top
     */
    public void makeScrollViewToTop() {
        ScrollView scrollView = mRootView.findViewById(R.id.scroll_view);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Always returning true consumes touches that reach the panel itself, so they are not passed
     * up to its parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Theme pick from the adapter. Re-tapping the current position is ignored only after the first
     * pick. Position 3 without permission remembers the position, shows the dialog once and
     * returns; onPositiveSelected completes the switch.
     */
    @Override
    public void onThemeSelect(int position) {
        if (mCurrentThemePos == position && mIsThemeSelected) {
            return;
        }

        if (!mIsThemeSelected) {
            MyLinearLayout scrollLayout = mRootView.findViewById(R.id.scroll_layout);
            scrollLayout.setChildViewTouchable(true);
            mIsThemeSelected = true;
        }
        mIsThemeChange = true;
        if (position == 3
                && !UxPreferenceHelper.getInstance(getContext()).getBoolean("key_has_permission")) {
            mSelectPosition = position;
            if (!mIsDialogShowing) {
                mPermissionDialog = UxPermissionDialogHelper.showPermissionDialog(getContext(), this);
                mIsDialogShowing = true;
            }
            return;
        } else if (position == UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfigPos()) {
            if (!mArtSwitch.isChecked()) {
                mArtSwitch.toggle();
            }
        }
        // Saves the outgoing theme's values under its own key before mCurrentThemePos changes,
        // since the key comes from that position.
        saveCurrentConfigToPrefs();
        // Positions 0 to 3 map through the resolver to a built-in theme id; any other position's
        // key is a package name, for example position 5 yields the second icon pack, with theme 5.
        if (position >= 0 && position <= mIconPackKeyGap) {
            mIconPack = null;
            mIconConfig.setTheme(UxIconConfigResolver.getInstance(getContext()).getCommonConfigInPosition(position));
        } else {
            mIconPack = mThemeKeys.get(position);
            mIconConfig.setTheme(5);
        }

        mCurrentThemePos = position;
        updateConfigFromPreference();
        mIconConfigListener.onIconConfigChange(mIconConfig, mFontSize, mIconPack);
        updateView();
        mIsThemeChange = false;
    }

    /**
     * On the first call, seeds the square mask from the radius stored for the custom theme key and
     * wires all listeners; every call then refreshes selection, visibility and seek bars, and only
     * afterwards clears mLoadFirstly.
     */
    private void updateView() {
        if (mLoadFirstly) {
            int iconRadius = UxPreferenceHelper.getInstance(getContext()).getIconRadius(mThemeKeys.get(3));
            Path newMask = PathProvider.getInstance().createRoundRectPath(0, 0, 150, 150, iconRadius);
            mCustomSquareShape.setMask(newMask);
            setViewListener();
        }
        updateCurrentSelectedView();
        updateViewVisible();
        updateSeekBar();
        if (mLoadFirstly) {
            mLoadFirstly = false;
        }
    }

    /**
     * Name-size bar moved: stores and labels the index, reporting unless a theme switch is under
     * way.
     */
    private void onFontSizeChange(int position) {
        mFontSize = position;
        updateFontSizeIndicator(position);
        if (!mIsThemeChange) {
            mIconConfigListener.onIconConfigChange(mIconConfig, mFontSize, mIconPack);
        }
    }

    /**
     * Index to label for 0 to 5; any other index leaves the text unchanged.
     */
    private void updateFontSizeIndicator(int position) {
        switch (position) {
            case 0:
                mTvFontSize.setText(R.string.font_size_hide);
                break;
            case 1:
                mTvFontSize.setText(R.string.ux_font_size_small);
                break;
            case 2:
                mTvFontSize.setText(R.string.font_size_default);
                break;
            case 3:
                mTvFontSize.setText(R.string.ux_font_size_middle);
                break;
            case 4:
                mTvFontSize.setText(R.string.font_size_big);
                break;
            case 5:
                mTvFontSize.setText(R.string.font_size_large);
                break;
        }
    }

    /**
     * Runs once, from the first updateView; initArtSwitch reads mIconConfig, so it needs
     * setIconConfig to have copied the config first.
     */
    private void setViewListener() {
        initArtSwitch();
        mCustomSquareShape.setOnClickListener(this);
        mCustomOctagonShape.setOnClickListener(this);
        mCustomLeafShape.setOnClickListener(this);
        mCustomStickerShape.setOnClickListener(this);

        mAppNameSectionBar.setNumber(mFontSizeRange);
        mAppNameSectionBar.setThumbIndex(mFontSize);

        setTextViewGuideListener(mRadiusReset);
        setTextViewGuideListener(mFgReset);
        setTextViewGuideListener(mBgReset);
        mAppNameSectionBar.setOnSectionSeekBarChangeListener(
                new ColorSectionSeekBar.OnSectionSeekBarChangeListener() {
                    @Override
                    public void onPositionChanged(ColorSectionSeekBar seekBar, int position) {
                        UxInteractView.this.onFontSizeChange(position);
                    }

                    @Override
                    public void onStartTrackingTouch(ColorSectionSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(ColorSectionSeekBar seekBar) {

                    }
                });
    }

    /**
     * Positions 0 to 2 show an enabled art row and hide custom controls. Position 3 locks the art
     * switch and shows shape and foreground panels, with the radius panel only for the square
     * shape. Larger positions hide all of these; a negative position changes nothing.
     */
    private void updateViewVisible() {
        if (mCurrentThemePos >= 0 && mCurrentThemePos <= mSystemThemeRange - 1) {
            mRootView.findViewById(R.id.art_layout).setVisibility(View.VISIBLE);
            if (mCurrentThemePos == mSystemThemeRange - 1) { // custom theme
                mArtSwitch.setEnabled(false);
                mArtLayout.setClickable(false);
                mRootView.findViewById(R.id.layout_custom_shape).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.foreground_size_panel).setVisibility(View.VISIBLE);
                if (mIconConfig.getIconShape() == 0) {
                    mRootView.findViewById(R.id.radius_panel).setVisibility(View.VISIBLE);
                } else {
                    mRootView.findViewById(R.id.radius_panel).setVisibility(View.GONE);
                }
            } else { // other theme
                mArtSwitch.setEnabled(true);
                mArtLayout.setClickable(true);
                mRootView.findViewById(R.id.layout_custom_shape).setVisibility(View.GONE);
                mRootView.findViewById(R.id.foreground_size_panel).setVisibility(View.GONE);
                mRootView.findViewById(R.id.radius_panel).setVisibility(View.GONE);
            }
        } else if (mCurrentThemePos > mSystemThemeRange - 1) { // icon pack

            mRootView.findViewById(R.id.art_layout).setVisibility(View.GONE);
            mRootView.findViewById(R.id.layout_custom_shape).setVisibility(View.GONE);
            mRootView.findViewById(R.id.radius_panel).setVisibility(View.GONE);
            mRootView.findViewById(R.id.foreground_size_panel).setVisibility(View.GONE);
        }
    }

    /**
     * Converts the config back to seek bar progress and refreshes masks and guide text; when
     * called during a theme switch, mIsThemeChange blocks reports from the progress changes.
     */
    private void updateSeekBar() {
        // radius and foreground seek bars only update on first load or for the custom theme
        if (mLoadFirstly || mIconConfig.getTheme() == UxIconConfigResolver.getInstance(getContext()).getCustomThemeConfig()) {
            initSeekBar(mIconRadiusStart, mIconRadiusEnd, mIconConfig.getIconRadius(), mRadiusSeekBar);
            mRadiusInDefault = (mRadiusSeekBar.getProgress() == mDefaultRadiusProgress);
            updateTextViewGuide(mTvRadius, mRadiusReset, mRadiusInDefault);
            // Radius at or above 75 uses the circle mask parsed from a path string; smaller radii
            // get a 150 by 150 rounded rectangle.
            if (mIconConfig.getIconRadius() >= 75) {
                mCustomSquareShape.setMask(PathParser.createPathFromPathData(getResources().getString(R.string.ux_icon_mask_circle)));
            } else {
                Path newMask = new Path(PathProvider.getInstance().createRoundRectPath(0, 0, 150, 150, mIconConfig.getIconRadius()));
                mCustomSquareShape.setMask(newMask);
            }

            // Foreground and icon sizes are stored in config units and converted to pixels with
            // the display density before mapping onto the bar.
            int foregroundSizePx = IconConfigParser.getPxFromIconConfigDp(getResources().getDisplayMetrics().density,
                    mIconConfig.getForegroundSize());
            initSeekBar(mForegroundSizeStart, mForegroundSizeEnd, foregroundSizePx, mForegroundSeekBar);
            mFgInDefault = (mForegroundSeekBar.getProgress() == mDefaultFgProgress);
            updateTextViewGuide(mTvFgSize, mFgReset, mFgInDefault);
        }

        // Icon size is refreshed for every theme, unlike radius and foreground.
        int iconSizePx = IconConfigParser.getPxFromIconConfigDp(getResources().getDisplayMetrics().density,
                mIconConfig.getIconSize());
        initSeekBar(mIconSizeStart, mIconSizeEnd, iconSizePx, mIconSizeBar);
        mIconSizeInDefault = (mIconSizeBar.getProgress() == mDefaultIconSizeProgress);
        updateTextViewGuide(mTvIconSize, mBgReset, mIconSizeInDefault);

        mAppNameSectionBar.setThumbIndex(mFontSize);
        updateFontSizeIndicator(mFontSize);
    }

    /**
     * Shows the label when at default and the reset button otherwise; it only flips when the
     * visible state is the opposite one, except on first load when it always sets both.
     */
    private void updateTextViewGuide(TextView wordTextView, TextView buttonTextView, boolean isResetState) {
        if (isResetState) {
            if(wordTextView.getVisibility() == View.GONE || mLoadFirstly) {
                buttonTextView.setVisibility(View.GONE);
                wordTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if(wordTextView.getVisibility() == View.VISIBLE || mLoadFirstly) {
                wordTextView.setVisibility(View.GONE);
                buttonTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reset click: restores the matching bar to its default progress only when it is not already
     * there, then marks it default and shows the label again.
     */
    private void setTextViewGuideListener(TextView buttonTextView) {
        buttonTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mRadiusReset && mRadiusSeekBar.getProgress() != mDefaultRadiusProgress) {
                    mRadiusSeekBar.setProgress(mDefaultRadiusProgress);
                    mRadiusInDefault = true;
                    updateTextViewGuide(mTvRadius, mRadiusReset, mRadiusInDefault);
                } else if (v == mFgReset && mForegroundSeekBar.getProgress() != mDefaultFgProgress) {
                    mForegroundSeekBar.setProgress(mDefaultFgProgress);
                    mFgInDefault = true;
                    updateTextViewGuide(mTvFgSize, mFgReset, mFgInDefault);
                } else if (v == mBgReset && mIconSizeBar.getProgress() != mDefaultIconSizeProgress) {
                    mIconSizeBar.setProgress(mDefaultIconSizeProgress);
                    mIconSizeInDefault = true;
                    updateTextViewGuide(mTvIconSize, mBgReset, mIconSizeInDefault);
                }
            }
        });
    }

    /**
     * Maps progress linearly back to pixels with rounding, e.g. with start 20, end 75, max 100 and
     * progress 48: 20 + 55 * 0.48 + 0.5 = 46.9, stored as 46.
     */
    @Override
    public void onProgressChanged(ColorSeekBar colorSeekBar, int progress, boolean fromUser) {
        if (colorSeekBar == mRadiusSeekBar) {
            int iconRadius = (int) (mIconRadiusStart
                    + (mIconRadiusEnd - mIconRadiusStart) * progress * 1.f / colorSeekBar.getMax() + 0.5);
            mIconConfig.setIconRadius(iconRadius);
            // Same 75 threshold as updateSeekBar picks circle or rounded rectangle for the square
            // preview.
            if (iconRadius >= 75) {
                mCustomSquareShape.setMask(PathParser.createPathFromPathData(getResources().getString(R.string.ux_icon_mask_circle)));
            } else {
                Path newMask = new Path(PathProvider.getInstance().createRoundRectPath(0, 0, 150, 150, iconRadius));
                mCustomSquareShape.setMask(newMask);
            }

            // The first move away from default swaps the label for the reset button; later moves
            // skip this.
            if (mRadiusInDefault) {
                mRadiusInDefault = false;
                updateTextViewGuide(mTvRadius, mRadiusReset, mRadiusInDefault);
            }
        }
        if (colorSeekBar == mForegroundSeekBar) {
            int foregroundSize = (int) (mForegroundSizeStart
                    + (mForegroundSizeEnd - mForegroundSizeStart) * progress * 1.f / colorSeekBar.getMax() + 0.5);
            // Pixel value is converted back to config units with the display density before
            // storing.
            mIconConfig.setForegroundSize(IconConfigParser.getDpFromIconConfigPx(getResources().getDisplayMetrics().density, foregroundSize));

            if (mFgInDefault) {
                mFgInDefault = false;
                updateTextViewGuide(mTvFgSize, mFgReset, mFgInDefault);
            }
        }
        if (colorSeekBar == mIconSizeBar) {
            int iconSize = (int) (mIconSizeStart
                    + (mIconSizeEnd - mIconSizeStart) * progress * 1.f / colorSeekBar.getMax() + 0.5);
            mIconConfig.setIconSize(IconConfigParser.getDpFromIconConfigPx(getResources().getDisplayMetrics().density, iconSize));

            if (mIconSizeInDefault) {
                mIconSizeInDefault = false;
                updateTextViewGuide(mTvIconSize, mBgReset, mIconSizeInDefault);
            }
        }
        // One report per progress change, covering whichever bar moved.
        if (!mIsThemeChange) {
            mIconConfigListener.onIconConfigChange(mIconConfig, mFontSize, mIconPack);
        }
    }

    /**
     * A drag starting at default shows the reset button right away without clearing the default
     * flag.
     */
    @Override
    public void onStartTrackingTouch(ColorSeekBar colorSeekBar) {
        if (colorSeekBar == mRadiusSeekBar && mRadiusSeekBar.getProgress() == mDefaultRadiusProgress) {
            updateTextViewGuide(mTvRadius, mRadiusReset, false);
        } else if (colorSeekBar == mForegroundSeekBar && mForegroundSeekBar.getProgress() == mDefaultFgProgress) {
            updateTextViewGuide(mTvFgSize, mFgReset, false);
        } else if (colorSeekBar == mIconSizeBar && mIconSizeBar.getProgress() == mDefaultIconSizeProgress) {
            updateTextViewGuide(mTvIconSize, mBgReset, false);
        }
    }

    /**
     * Releasing a bar at its default progress marks it default and shows the label again.
     */
    @Override
    public void onStopTrackingTouch(ColorSeekBar colorSeekBar) {
        if (colorSeekBar == mRadiusSeekBar && mRadiusSeekBar.getProgress() == mDefaultRadiusProgress) {
            mRadiusInDefault = true;
            updateTextViewGuide(mTvRadius, mRadiusReset, mRadiusInDefault);
        } else if (colorSeekBar == mForegroundSeekBar && mForegroundSeekBar.getProgress() == mDefaultFgProgress) {
            mFgInDefault = true;
            updateTextViewGuide(mTvFgSize, mFgReset, mFgInDefault);
        } else if (colorSeekBar == mIconSizeBar && mIconSizeBar.getProgress() == mDefaultIconSizeProgress) {
            mIconSizeInDefault = true;
            updateTextViewGuide(mTvIconSize, mBgReset, mIconSizeInDefault);
        }
    }

    /**
     * Inverse of the mapping in onProgressChanged but truncating, e.g. start 20, end 75, max 100,
     * value 46: (26 / 55) * 100 = 47.27, so 47. Results are clamped to 0..max, and the listener is
     * attached only on first load.
     */
    private void initSeekBar(int start, int end, int oldProgress, ColorSeekBar seekBar) {
        int progress = (int) ((oldProgress * 1.f - start) / (end - start) * seekBar.getMax());
        if (progress < 0) {
            progress = 0;
        }
        seekBar.setProgress(progress > seekBar.getMax() ? seekBar.getMax() : progress);
        if (mLoadFirstly) {
            seekBar.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * The switch itself is not clickable; taps go through the art row. The switch listener writes
     * 1 or 0 into the config and reports unless a theme switch is under way.
     */
    private void initArtSwitch() {
        mArtSwitch.setChecked(mIconConfig.getArtPlusOn() == 1);
        mArtSwitch.setClickable(false);
        mArtSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mIconConfig.setArtPlusOn(1);
                } else {
                    mIconConfig.setArtPlusOn(0);
                }
                if (!mIsThemeChange) {
                    mIconConfigListener.onIconConfigChange(mIconConfig, mFontSize, mIconPack);
                }
            }
        });

        mArtLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning art on without recorded permission remembers the current position and
                // shows the dialog once; otherwise the row toggles the switch with tactile
                // feedback.
                if (!mArtSwitch.isChecked() && !UxPreferenceHelper.getInstance(getContext()).getBoolean("key_has_permission")) {
                    mSelectPosition = mCurrentThemePos;
                    if (!mIsDialogShowing) {
                        mPermissionDialog = UxPermissionDialogHelper.showPermissionDialog(getContext(), UxInteractView.this);
                        mIsDialogShowing = true;
                    }
                    return;
                } else {
                    mArtSwitch.setTactileFeedbackEnabled(true);
                    mArtSwitch.toggle();
                }
            }
        });
    }

    /**
     * Built-in key for positions 0 to 3, package name for icon packs.
     */
    private String getPreferenceThemeKey() {
        return mThemeKeys.get(mCurrentThemePos);
    }

    /**
     * The custom theme saves its foreground size and, for the square shape only, its radius; every
     * theme saves its icon size under its own key.
     */
    private void saveCurrentConfigToPrefs() {
        String key = getPreferenceThemeKey();
        if (mCurrentThemePos == 3) {
            if (mIconConfig.getIconShape() == 0) {
                UxPreferenceHelper.getInstance(getContext()).putIconRadius(key, mIconConfig.getIconRadius());
            }
            UxPreferenceHelper.getInstance(getContext()).putForegroundSize(key, mIconConfig.getForegroundSize());
        }
        UxPreferenceHelper.getInstance(getContext()).putIconSize(key, mIconConfig.getIconSize());
    }

    /**
     * The custom theme restores radius and foreground from preferences; positions 0 and 2 get
     * foreground 6000, position 1 gets 4800, icon packs keep theirs; icon size is read for every
     * key.
     */
    private void updateConfigFromPreference() {
        String key = getPreferenceThemeKey();
        if (mCurrentThemePos == 3) {
            mIconConfig.setIconRadius(UxPreferenceHelper.getInstance(getContext()).getIconRadius(key));
            mIconConfig.setForegroundSize(UxPreferenceHelper.getInstance(getContext()).getForegroundSize(key));
        } else if (mCurrentThemePos == 2
                || mCurrentThemePos == 0) {
            mIconConfig.setForegroundSize(6000);
        } else if (mCurrentThemePos == 1) {
            mIconConfig.setForegroundSize(4800);
        }
        mIconConfig.setIconSize(UxPreferenceHelper.getInstance(getContext()).getIconSize(key));
    }
}
