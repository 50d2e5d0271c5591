/*
 * Builds and shows a bottom-anchored confirmation panel for deleting a batch of selected app
 * icons, and removes them when the positive button is pressed. showUninstallAppPanel snapshots the
 * selected views, fills a custom content view with up to four icon slots and a count message, and
 * hands it to an AlertPanelView that calls back into this class. On confirmation, confirmDelete
 * removes each tagged item through the Launcher and then clears those items from the batch drag
 * selection. Cancel and outside taps leave the selection untouched.
 */
package com.oppo.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.util.LauncherUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds mSelectedViews between showing the panel and the positive callback, so the
 * deletion acts on the views captured at the last show.
 */
public class DeleteAppPanel implements AlertPanelView.ActionCallBack {
    private static final String TAG = "UninstallAppPanel";
    private Context mContext;

    private Launcher mLauncher;

    /**
     * Filled in showUninstallAppPanel and read in confirmDelete. Because it is a copy rather than
     * the caller's list, later edits to that list do not change what gets deleted.
     */
    private List<BubbleTextView> mSelectedViews = new ArrayList<>();

    private LayoutInflater mLayoutInflater;

    private TextView mTxtMsg;

    private ImageView mIcon1;

    private ImageView mIcon2;

    private ImageView mIcon3;

    private ImageView mIcon4;

    private static final int _NUM_0 = 0;

    private static final int _NUM_1 = 1;

    private static final int _NUM_2 = 2;

    private static final int _NUM_3 = 3;

    private static final int _NUM_4 = 4;

    /**
     * The context must resolve to a Launcher through Launcher.fromContext, since the panel later
     * uses it for the drag layer, item removal and the batch drag manager.
     */
    public DeleteAppPanel(Context context) {
        mContext = context;
        mLauncher = Launcher.fromContext(context);
        mLayoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void showUninstallAppPanel(List<BubbleTextView> list) {
        // Returns without touching the selection when a floating view of this type is already
        // open, so a second panel is never stacked on the first.
        if (AbstractFloatingView.getTopOpenViewWithType(mLauncher, 1048576) != null) {
            DebugLog.w(TAG, "the panel is showing!");
            return;
        }
        AlertPanelView.Builder builder = new AlertPanelView.Builder(mContext);

        View contentView =
                mLayoutInflater.inflate(R.layout.delete_app_content_view, null, false);
        // Clear then addAll replaces any selection left over from an earlier panel that was
        // cancelled.
        mSelectedViews.clear();
        mSelectedViews.addAll(list);

        // If inflation yields null, initView is skipped and the panel is still built with a null
        // custom content view.
        if (contentView != null) {
            mIcon1 = contentView.findViewById(R.id.img_delete_app_icon);
            mIcon2 = contentView.findViewById(R.id.img_delete_app_icon2);
            mIcon3 = contentView.findViewById(R.id.img_delete_app_icon3);
            mIcon4 = contentView.findViewById(R.id.img_delete_app_icon4);

            mTxtMsg = contentView.findViewById(R.id.txt_delete_msg);
            List<ItemInfoWithIcon> itemInfoList = new ArrayList<>();
            for (View view : list) {
                Object object = view.getTag();
                if (object instanceof ItemInfoWithIcon) {
                    itemInfoList.add((ItemInfoWithIcon) object);
                }
            }
            initView(list);
        }

        int height = mContext.getResources().getDimensionPixelSize(
                R.dimen.alert_panel_view_delete_height);
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.alert_panel_view_width);
        BaseDragLayer.LayoutParams layoutParams = new BaseDragLayer.LayoutParams(width, height);
        // Insets are ignored here because getDialogMarginBottomHeight adds the bottom inset itself
        // when the navigation bar is showing.
        layoutParams.ignoreInsets = true;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = getDialogMarginBottomHeight();

        builder.setPositiveButtonText(mContext.getString(R.string.remove_action));
        builder.setActionCallBack(this);
        builder.setCustomContentView(contentView);
        builder.create(layoutParams).animateShow(false);
    }

    /**
     * The margin is the base margin plus the drag layer's bottom inset when
     * Utilities.isNarBarShowingInNavMode is true. With a base of 24 px and an inset of 48 px that
     * gives 72 px, or 24 px without the bar. When the drag layer or its insets are missing, it
     * falls back to three times the base, which is 72 px for the same base.
     */
    @Override
    public int getDialogMarginBottomHeight() {
        int margin = mContext.getResources().getDimensionPixelSize(
                R.dimen.alert_panel_view_delete_margin_bottom);
        DragLayer dragLayer = mLauncher.getDragLayer();
        if (dragLayer == null) {
            DebugLog.d(TAG, "getDialogMarginBottomHeight, dragLayer is null!");
        } else {
            Rect dargLayerInset = dragLayer.getInsets();
            if (dargLayerInset != null) {
                return margin
                        + (Utilities.isNarBarShowingInNavMode(mContext) ? dargLayerInset.bottom
                                : _NUM_0);
            } else {
                DebugLog.d(TAG, "getDialogMarginBottomHeight, dragLayerInset is null!");
            }
        }
        return margin * 3;
    }

    /**
     * The panel gets a close delay of zero.
     */
    @Override
    public int dialogDelayCloseTime() {
        return _NUM_0;
    }

    /**
     * Must run after showUninstallAppPanel has looked up the icon and message views, since it
     * writes to them without null checks. The message count and the icons come only from views
     * whose tag is an ItemInfoWithIcon, so views with other tags are not counted.
     */
    private void initView(List<BubbleTextView> viewList) {
        if (viewList == null || viewList.size() == 0) {
            DebugLog.d(TAG, "itemInfoList is empty!");
            return;
        }

        List<ItemInfoWithIcon> itemInfoList = new ArrayList<>();
        for (View view : viewList) {
            Object object = view.getTag();
            if (object instanceof ItemInfoWithIcon) {
                itemInfoList.add((ItemInfoWithIcon) object);
            }
        }

        String msg = mContext.getString(R.string.all_apps_delete_icons_dialog_msg);
        msg = String.format(msg, itemInfoList.size());
        mTxtMsg.setText(msg);
        // The font is applied only when no typeface is set yet, which keeps any typeface already
        // on the view.
        if (mTxtMsg.getTypeface() == null) {
            mTxtMsg.setTypeface(LauncherUtil.getTypeface("ColorFont-Medium.ttf"));
        }
        // All four slots are hidden first so that slots from a previous panel do not stay visible
        // when fewer items are shown.
        mIcon1.setVisibility(View.GONE);
        mIcon2.setVisibility(View.GONE);
        mIcon3.setVisibility(View.GONE);
        mIcon4.setVisibility(View.GONE);

        int size = itemInfoList.size();
        // Indices past 3 match no case and are ignored, so only the first four positions are
        // drawn.
        for (int i = _NUM_0; i < size; i++) {
            switch (i) {
                case _NUM_0:
                    mIcon1.setVisibility(View.VISIBLE);
                    mIcon1.setImageBitmap(itemInfoList.get(i).bitmap.icon);
                    break;
                case _NUM_1:
                    mIcon2.setVisibility(View.VISIBLE);
                    mIcon2.setImageBitmap(itemInfoList.get(i).bitmap.icon);
                    break;
                case _NUM_2:
                    mIcon3.setVisibility(View.VISIBLE);
                    mIcon3.setImageBitmap(itemInfoList.get(i).bitmap.icon);
                    break;
                case _NUM_3:
                    // The fourth slot shows the fourth icon only when there are exactly four
                    // items; with five or more it shows the more-icon placeholder. For example,
                    // six items display three icons and the placeholder.
                    if (size == _NUM_4) {
                        mIcon4.setVisibility(View.VISIBLE);
                        mIcon4.setImageBitmap(itemInfoList.get(i).bitmap.icon);
                    } else {
                        mIcon4.setVisibility(View.VISIBLE);
                        mIcon4.setImageResource(R.drawable.delete_app_more_icon);
                    }
                    break;
            }
        }
    }


    @Override
    public void onPositiveButtonClick() {
        confirmDelete();
    }

    /**
     * Cancel leaves mSelectedViews as it is; the next showUninstallAppPanel call replaces it.
     */
    @Override
    public void onNegativeButtonClick() {
        // nothing
    }

    @Override
    public void onDialogOutsideClick() {

    }
    /**
     * Views whose tag is not an ItemInfoWithIcon are neither removed nor passed to
     * clearSelectedViews. The clear runs after every removal, so the batch manager drops exactly
     * the items just removed.
     */
    private void confirmDelete() {
        if (mSelectedViews == null || mSelectedViews.size() == 0) {
            DebugLog.w(TAG, "confirmDelete, selected view is empty!");
            return;
        }
        List<ItemInfo> itemInfoList = new ArrayList<>();
        for (int i = _NUM_0; i < mSelectedViews.size(); i++) {
            View view = mSelectedViews.get(i);
            Object object = view.getTag();
            if (object instanceof ItemInfoWithIcon) {
                ItemInfoWithIcon info  = (ItemInfoWithIcon) object;
                mLauncher.removeItem(view,  info, true, true, false);
                itemInfoList.add(info);
            }
        }
        mLauncher.getBatchDragViewManager().clearSelectedViews(itemInfoList);
    }
}
