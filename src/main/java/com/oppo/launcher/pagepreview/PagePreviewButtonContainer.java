/*
 * Button bar shown in page preview for batch-selected icons, with remove, form-folder and cancel
 * buttons. LauncherModeManager picks the layouts per mode and orientation. After each inflation
 * the buttons are looked up, wired to this click listener, and enabled from the
 * BatchDragViewManager selection count. Remove uninstalls or deletes the selected items in simple
 * and standard modes and only removes icons in other modes, while form-folder asks the manager to
 * group the selection. setupCancelButtonState swaps the two action buttons for the cancel drop
 * target and setupDefaultButtonState swaps them back; both are posted to the UI thread.
 */
package com.oppo.launcher.pagepreview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.DeleteAppPanel;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.UninstallAppPanel;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.batchdrag.BatchDragViewManager;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.util.ClickUtils;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;

import java.util.ArrayList;
import java.util.List;

public class PagePreviewButtonContainer extends AbstractPagePreviewButtonContainer
        implements View.OnClickListener {
    private static final String TAG = "PagePreviewButtonContainer2";

    /**
     * Entry-animation start delays and duration in milliseconds; the cancel button reuses the
     * folder delay.
     */
    private static final int BUTTON_ANIM_START_OFFSET_UNINSTALL = 130;
    private static final int BUTTON_ANIM_START_OFFSET_FOLDER = 130;
    private static final int BUTTON_ANIM_DURATION = 333;

    private TextView mRemoveBtn;
    private TextView mFolderFormBtn;
    private PagePreviewDropTextView mCancelBtn;

    /**
     * Resting translationY taken from the first visible button that animates; -1 means not yet
     * taken, and once set it is reused for every button and every later entry.
     */
    private float mEndY = -1;

    /**
     * Pixel distance below the resting position from which the buttons slide in.
     */
    private int mAnimTranslateDeltaY;

    /**
     * Mode the current buttons were inflated for, compared against by checkLauncherModeChanged.
     */
    private LauncherMode mLauncherMode = LauncherMode.Standard;

    public PagePreviewButtonContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagePreviewButtonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        mAnimTranslateDeltaY = getResources().getDimensionPixelSize
                (R.dimen.page_preview_btn_anim_translate_y);
    }

    @Override
    public int getLandScapeChildLayout() {
        // Layout ids come from LauncherModeManager, so each launcher mode can have its own set of
        // buttons.
        return LauncherModeManager.getInstance().getLandScapeChildLayout();
    }

    @Override
    public int getPortraitChildLayout() {
        return LauncherModeManager.getInstance().getPortraitChildLayout();
    }

    @Override
    public void onButtonLayoutInflateFinished() {

        // A lookup returns null if the layout lacks that id, so each button is checked before it
        // is used.
        mRemoveBtn = findViewById(R.id.btn_remove);
        mFolderFormBtn = findViewById(R.id.btn_form_folder);
        mCancelBtn = findViewById(R.id.btn_cancel);
        int selectedViewCount = getSelectedViewCount();
        if (mRemoveBtn != null) {
            mRemoveBtn.setOnClickListener(this);
            Launcher launcher = (Launcher) Launcher.fromContext(getContext());
            // In drawer mode remove needs at least one selected item; in other modes Utilities
            // decides from the launcher.
            mRemoveBtn.setEnabled(LauncherModeManager.getInstance().isInDrawerMode() ?
                    (selectedViewCount > 0) : Utilities.isEnableUninstallButton(launcher));
        }

        if (mFolderFormBtn != null) {
            mFolderFormBtn.setOnClickListener(this);
            // A folder needs two or more items: with 1 selected the button stays disabled, with 2
            // it is enabled.
            mFolderFormBtn.setEnabled(selectedViewCount > 1);
        }

        if (mCancelBtn != null) {
            mCancelBtn.setOnClickListener(this);
        }
    }

    /**
     * Uses the dark text style and dark backgrounds when the wallpaper is bright, and the light
     * ones otherwise; nothing changes unless all three buttons exist.
     */
    public void updatePagePreviewButtonColor() {
        if (mRemoveBtn == null) {
            DebugLog.w(TAG, "updatePagePreviewButtonColor, mRemoveBtn == null");
            return;
        } else if (mFolderFormBtn == null) {
            DebugLog.w(TAG, "updatePagePreviewButtonColor, mFolderFormBtn == null");
            return;
        } else if (mCancelBtn == null) {
            DebugLog.w(TAG, "updatePagePreviewButtonColor, mCancelBtn == null");
            return;
        } else {
            int textStyle = R.style.PagePreviewBtnTextStyle;
            if (WallpaperBitmapManager.isWallpaperBright()) {
                textStyle = R.style.PagePreviewBtnTextStyleDark;
                mRemoveBtn.setBackground(getContext().getDrawable(
                        R.drawable.page_preview_btn_background_selector_dark));
                mFolderFormBtn.setBackground(getContext().getDrawable(
                        R.drawable.page_preview_btn_background_selector_dark));
                mCancelBtn.setBackground(getContext().getDrawable(
                        R.drawable.page_preview_btn_background_selector_dark));
            } else {
                mRemoveBtn.setBackground(getContext().getDrawable(
                        R.drawable.page_preview_btn_background_selector));
                mFolderFormBtn.setBackground(getContext().getDrawable(
                        R.drawable.page_preview_btn_background_selector));
                mCancelBtn.setBackground(getContext().getDrawable(
                        R.drawable.page_preview_btn_background_selector));
            }
            mRemoveBtn.setTextAppearance(textStyle);
            mFolderFormBtn.setTextAppearance(textStyle);
            mCancelBtn.setTextAppearance(textStyle);
        }
    }

    /**
     * Returns 0 when the launcher has no BatchDragViewManager.
     */
    private int getSelectedViewCount() {
        Launcher launcher = (Launcher) Launcher.fromContext(getContext());
        BatchDragViewManager batchDragViewManager = launcher.getBatchDragViewManager();
        int selectViewCount = 0;
        if (batchDragViewManager != null) {
            selectViewCount = batchDragViewManager.getSelectedViewCount();
        }
        DebugLog.d(TAG, "getSelectedViewCount: " + selectViewCount);
        return selectViewCount;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the cancel button reach the warning branch, because that button works by
        // receiving drops.
        int id = v.getId();
        if (id == R.id.btn_remove) {
            dealAppIcons();
        } else if (id == R.id.btn_form_folder) {
            generateFolder();
        } else {
            DebugLog.w(TAG, "onClick -- invalid id: " + v.getId());
        }
    }

    /**
     * Re-inflates only when the mode differs from the one last used, passing the current
     * orientation so the right layout is chosen.
     */
    public void checkLauncherModeChanged() {
        LauncherMode curMode = LauncherModeManager.getInstance().getCurLauncherMode();
        if (curMode != mLauncherMode) {
            mLauncherMode = curMode;
            reInflateView(getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    public void startEntryAnimation() {
        // Posted so the animations start later on the UI thread instead of inside the caller.
        post(() -> {
            startEntryAnimation(mRemoveBtn, mAnimTranslateDeltaY,
                    BUTTON_ANIM_START_OFFSET_UNINSTALL);
            startEntryAnimation(mFolderFormBtn, mAnimTranslateDeltaY,
                    BUTTON_ANIM_START_OFFSET_FOLDER);
            startEntryAnimation(mCancelBtn, mAnimTranslateDeltaY,
                    BUTTON_ANIM_START_OFFSET_FOLDER);
        });
    }

    private void startEntryAnimation(View view, float translateDeltaY, int startDelay) {
        // Hidden buttons are skipped, so they never set mEndY.
        if (view.getVisibility() != VISIBLE) {
            return;
        }
        // Example: if the first visible button rests at 0 and the delta is 40 px, it jumps to 40,
        // then slides back to 0 over 333 ms after a 130 ms delay; later buttons also use 0 as
        // their rest.
        if (mEndY == -1) {
            mEndY = view.getTranslationY();
        }
        view.setTranslationY(mEndY + translateDeltaY);
        ViewCompat.animate(view)
                .translationY(mEndY)
                .setDuration(BUTTON_ANIM_DURATION)
                .setStartDelay(startDelay)
                .setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1)
                .start();
    }

    private void dealAppIcons() {
        // Simple and standard modes uninstall; every other mode only removes icons.
        if (LauncherModeManager.getInstance().isInSimpleMode()
                || LauncherModeManager.getInstance().isStandardMode()) {
            uninstallApps();
        } else {
            removeApps();
        }
    }

    /**
     * Sorts the selection: apps that can be uninstalled go to the uninstall list or, if
     * user-encrypted, the encryption list; icons that can only be deleted are removed at once; all
     * other items are left alone.
     */
    private void uninstallApps() {
        Launcher launcher = (Launcher) Launcher.fromContext(getContext());
        BatchDragViewManager batchDragViewManager = launcher.getBatchDragViewManager();
        if (batchDragViewManager == null) {
            return;
        }
        List<BubbleTextView> viewList = batchDragViewManager.getSelectedViewList();
        final UninstallAppPanel uninstallPanel = new UninstallAppPanel(launcher);
        ArrayList<ItemInfoWithIcon> uninstallList = new ArrayList<>();
        ArrayList<ItemInfoWithIcon> encryptionList = new ArrayList<>();
        ArrayList<ItemInfo> deleteList = new ArrayList<>();
        for (View view : viewList) {
            Object tag = view.getTag();
            // Only views whose tag is an ItemInfoWithIcon are considered.
            if (tag instanceof ItemInfoWithIcon) {
                ItemInfoWithIcon itemInfo = (ItemInfoWithIcon) tag;
                if (Utilities.isCanUninstall(itemInfo, launcher)) {
                    boolean isUserEncryptedApp = DeepProtectedAppsManager.
                            isPackageUserEncrypted(launcher,
                                    itemInfo.getTargetComponent().getPackageName(), itemInfo.user);
                    if (isUserEncryptedApp) {
                        encryptionList.add(itemInfo);
                    } else {
                        uninstallList.add(itemInfo);
                    }
                } else if (Utilities.isCanDeleteIcon(itemInfo)) {
                    launcher.removeItem(view, itemInfo, true, true, false);
                    deleteList.add(itemInfo);
                }
            }
        }
        // Deleted icons leave the selection; when nothing was queued for uninstall, the whole
        // selection is cleared instead.
        if (deleteList.size() > 0) {
            if (uninstallList.size() == 0 && encryptionList.size() == 0) {
                batchDragViewManager.clearSelectedViews();
            } else {
                batchDragViewManager.clearSelectedViews(deleteList);
            }
        }
        // If only encrypted apps were picked, a hint is shown and no panel opens. If nothing can
        // be uninstalled, the method stops. Otherwise the panel lists only the non-encrypted apps.
        if (encryptionList.size() > 0 && uninstallList.size() == 0) {
            launcher.showAppEncryptedHintDialog();
        } else if (uninstallList.size() == 0) {
            return;
        } else {
            final boolean isEncrypted = encryptionList.size() > 0;
            uninstallPanel.showUninstallAppPanel(uninstallList,
                    new UninstallAppPanel.ButtonClickListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            // Confirming clears the selection and, when some picked apps were
                            // encrypted, adds a security toast.
                            batchDragViewManager.clearSelectedViews();
                            if (isEncrypted) {
                                Toast.makeText(launcher, launcher.getString(
                                        R.string.security_toast_title_new), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void onNegativeButtonClick() {
                        }

                        @Override
                        public void onDialogOutsideClick() {
                        }
                    });
        }
    }


    /**
     * Used outside the uninstall modes. With exactly one item selected, it is removed at once and
     * dropped from the selection. With more than one, DeleteAppPanel opens, but only if
     * ClickUtils.clickable() allows it. With none selected, nothing happens.
     */
    private void removeApps() {
        Launcher launcher = (Launcher) Launcher.fromContext(getContext());
        BatchDragViewManager batchDragViewManager = launcher.getBatchDragViewManager();
        if (batchDragViewManager == null) {
            return;
        }
        List<BubbleTextView> selectedViewList = batchDragViewManager.getSelectedViewList();
        int selectedViewCount = batchDragViewManager.getSelectedViewCount();
        if (selectedViewCount == 1) {
            // The tag is cast to ItemInfo, so the selected view must carry one.
            ItemInfo itemInfo = (ItemInfo) selectedViewList.get(0).getTag();
            launcher.removeItem(selectedViewList.get(0), itemInfo, true, true,false);
            ArrayList<ItemInfo> deleteViews = new ArrayList<>();
            deleteViews.add(itemInfo);
            batchDragViewManager.clearSelectedViews(deleteViews);
        } else if (selectedViewCount > 1) {
            if (!ClickUtils.clickable()) {
                DebugLog.w(TAG, "removeApps, delete action. clickable false.");
                return;
            }
            final DeleteAppPanel deleteAppPanel = new DeleteAppPanel(launcher);
            deleteAppPanel.showUninstallAppPanel(selectedViewList);
        }
    }

    /**
     * Does nothing when there is no BatchDragViewManager; the manager builds the folder from its
     * own selection.
     */
    private void generateFolder() {
        Launcher launcher = (Launcher) Launcher.fromContext(getContext());
        BatchDragViewManager batchDragViewManager = launcher.getBatchDragViewManager();
        if (batchDragViewManager != null) {
            batchDragViewManager.generateFolderIcon();
        }
    }

    public void setFolderFormBtnEnable(boolean enable) {
        if (mFolderFormBtn != null) {
            // Logs only when debug asserts are on and the state actually changes.
            if (DebugLog.ASSERT_DEBUG && mFolderFormBtn.isEnabled() != enable) {
                DebugLog.d(TAG, "setFolderFormBtnEnable -- enable = " + enable);
            }
            mFolderFormBtn.setEnabled(enable);
        }
    }

    public void setRemoveBtnEnable(boolean enable) {
        if (mRemoveBtn != null) {
            if (DebugLog.ASSERT_DEBUG && mRemoveBtn.isEnabled() != enable) {
                DebugLog.d(TAG, "setRemoveBtnEnable -- enable = " + enable);
            }
            mRemoveBtn.setEnabled(enable);
        }
    }

    /**
     * Shows the two action buttons and hides cancel, which also stops cancel from being a drop
     * target.
     */
    public void setupDefaultButtonState() {
        post(() -> {
            if (mRemoveBtn != null) {
                mRemoveBtn.setVisibility(VISIBLE);
            }

            if (mFolderFormBtn != null) {
                mFolderFormBtn.setVisibility(VISIBLE);
            }

            if (mCancelBtn != null) {
                mCancelBtn.setVisibility(GONE);
                mCancelBtn.disableDrop();
            }
        });
    }

    /**
     * Shows only cancel and registers it with the drag controller so items can be dropped on it.
     */
    public void setupCancelButtonState() {
        post(() -> {
            if (mRemoveBtn != null) {
                mRemoveBtn.setVisibility(GONE);
            }

            if (mFolderFormBtn != null) {
                mFolderFormBtn.setVisibility(GONE);
            }

            if (mCancelBtn != null) {
                mCancelBtn.setVisibility(VISIBLE);
                mCancelBtn.enableDrop();
            }
        });
    }
}
