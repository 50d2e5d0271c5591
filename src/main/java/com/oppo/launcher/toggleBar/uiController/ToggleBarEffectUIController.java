/*
 * Toggle bar panel that lists launcher effects in a paged recycler view with left and right arrow
 * buttons. createView inflates the recycler into its container inside the base content, fills an
 * adapter from the launcher's parsed effects and registers this controller for item clicks,
 * selection and scroll idle events. A click stores the chosen effect class name in launcher
 * preferences and in EffectSetting, then asks the workspace to preview. Selection recolors the
 * newly selected item and restores the previous one, while resume and destroy add recycler enter
 * and exit animations on top of the base behavior.
 */
package com.oppo.launcher.toggleBar.uiController;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.color.support.util.ColorContextUtil;
import com.color.support.util.ColorTintUtil;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.effect.EffectSetting;
import com.oppo.launcher.effect.LauncherEffect;
import com.oppo.launcher.toggleBar.adapter.ToggleBarEffectPageAdapter;
import com.oppo.launcher.toggleBar.item.ToggleBarEffectItem;
import com.oppo.launcher.toggleBar.views.ToggleBarRecyclerView;
import com.oppo.launcher.views.ArrowIndicator;
import com.oppo.launcher.views.NestedScrollingParentRelativeLayout;
import com.oppo.launcher.views.VHBasePageRecyclerAdapter;

import java.util.ArrayList;

public class ToggleBarEffectUIController extends ToggleBarBaseUIController implements VHBasePageRecyclerAdapter.OnItemSelectedListener<ToggleBarEffectItem>{
    private static final String TAG = "ToggleBarEffectUIController";
    private ToggleBarRecyclerView mRecyclerView;
    private ToggleBarEffectPageAdapter mAdapter;
    private FrameLayout mListRoot;
    private NestedScrollingParentRelativeLayout mRecycleViewContainer;
    private ArrowIndicator mLeftArrowIndicator;
    private ArrowIndicator mRightArrowIndicator;

    public ToggleBarEffectUIController(Launcher launcher){
        super(launcher);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.toggle_bar_effect_content;
    }

    @Override
    public int getContentViewHeight() {
        return mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_single_line_height);
    }

    @Override
    public View getContentView(){
        return mListRoot;
    }

    @Override
    public void createView() {
        super.createView();
        // These lookups go through the base findViewById, so they only work after super.createView
        // has added the content layout.
        mListRoot = findViewById(R.id.effect_list_root);
        mRecycleViewContainer = findViewById(R.id.effect_recycle_view_container);
        if(mRecycleViewContainer == null){
            throw new RuntimeException("can not find the view. id: recycle_view_container");
        }

        // Inflated with attachToRoot false and attached by the addView below, so inflate returns
        // the recycler itself and the cast applies to it.
        mRecyclerView = (ToggleBarRecyclerView)mLayoutInflater.inflate(R.layout.toggle_bar_effect_layout,
                mRecycleViewContainer, false);
        if(mRecyclerView == null){
            throw new RuntimeException("can not find the view. id: toggle_bar_effect_recycler_view");
        }
        mRecycleViewContainer.addView(mRecyclerView);
        mAdapter = new ToggleBarEffectPageAdapter(mLauncher, LauncherEffect.getLauncherEffect(mLauncher)
                .parserEffects(new ArrayList<>()));
        mAdapter.setItemClickListener(this);
        mAdapter.setItemSelectedListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Registering this controller delivers the recycler's scroll idle callbacks to
        // onScrollIdle; destroy removes it again.
        mRecyclerView.addScrolledItemVisibleChangeListener(this);
        mLeftArrowIndicator = (ArrowIndicator) mListRoot.findViewById(R.id.list_left_indicator);
        mRightArrowIndicator = (ArrowIndicator) mListRoot.findViewById(R.id.list_right_indicator);
        mLeftArrowIndicator.setOnClickListener(v -> {
            mRecyclerView.snapToPrePage();
        });
        mRightArrowIndicator.setOnClickListener(v -> {
            mRecyclerView.snapToNextPage();
        });
        // Arrow state follows the visibility flags: in left-to-right layouts the left arrow tracks
        // first and the right arrow tracks last, and in RTL the two swap.
        mRecyclerView.addScrolledItemVisibleChangeListener((first, last) -> {
            mLeftArrowIndicator.animateToEnabled(mIsRtl? last:first);
            mRightArrowIndicator.animateToEnabled(!mIsRtl? last:first);
        });
    }

    @Override
    public void onItemClick(View view, int position, int index, Object o) {
        ToggleBarEffectItem item = (ToggleBarEffectItem)o;
        String effectClassName = EffectSetting.getWorkSpaceEffectClassName();
        // Preferences and EffectSetting change only when a current class name exists and differs
        // from the clicked one; clicking the active effect, or having no current name, writes
        // nothing but still triggers the preview below.
        if (effectClassName != null && !effectClassName.equals(item.getClassName())) {
            SharedPreferences.Editor editor = LauncherSharedPrefs.getLauncherPrefs(mLauncher).edit();
            editor.putString("desk_effect", item.getClassName());
            EffectSetting.setWorkspaceEffectClassName(item.getClassName());

            // apply writes the preference asynchronously, after EffectSetting already holds the
            // new name in memory.
            editor.apply();
        }

        // Passes effectClassName as read before the update above, not the clicked item's name.
        showEffectAutoPreview(effectClassName);
    }

    @Override
    public void resume(){
        super.resume();
        // The null check skips the enter animation and visibility change if createView has not
        // built the views.
        if(mRecyclerView != null) {
            mRecyclerView.resumeWithAnimation(mListRoot);
            mListRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void destroy(boolean animate) {
        if(mAdapter != null){
            mAdapter.recycle();
        }
        if(mRecyclerView != null) {
            mRecyclerView.removeScrolledItemVisibleChangeListener(this);
            // With animation, teardown is left to destroyWithAnimation, which is also told whether
            // this panel is a first-level menu; only the non-animated path calls the base destroy
            // here. Without a recycler, only the adapter is recycled.
            if(animate) {
                mRecyclerView.destroyWithAnimation(mListRoot, isBelongFirstLevelMenu());
            }else{
                super.destroy(animate);
            }
        }
    }

    private void showEffectAutoPreview(String currentEffect) {
        if(mLauncher.getWorkspace() != null) {
            mLauncher.getWorkspace().showEffectPreview(currentEffect);
        }
    }

    @Override
    public void onItemSelected(View view, int position, int viewPosition, ToggleBarEffectItem toggleBarEffectItem) {
        // Selecting the view the adapter already records as last selected returns at once, leaving
        // colors unchanged.
        View oldView = mAdapter.getLastSelectedView();
        if(oldView == view){
            return;
        }
        // The new selection's title and thumbnail take the theme's colorTintControlNormal color,
        // with 0 as the fallback if the attribute is missing.
        if(view != null){
            TextView textView = view.findViewById(R.id.txt_title);
            textView.setTextColor(ColorContextUtil.getAttrColor(mLauncher, R.attr.colorTintControlNormal, 0));
            ImageView imageView = view.findViewById(R.id.img_thumbnail);
            Drawable drawable = imageView.getDrawable();
            ColorTintUtil.tintDrawable(drawable, ColorContextUtil.getAttrColor(mLauncher,
                    R.attr.colorTintControlNormal, 0));
        }
        // The previous selection gets back the primary item text color and loses its thumbnail
        // tint by clearing the tint list.
        if(oldView != null){
            TextView textView = oldView.findViewById(R.id.txt_title);
            textView.setTextColor(mLauncher.getColor(R.color.launcher_toggle_bar_item_primary_text_color_new));
            ImageView imageView = oldView.findViewById(R.id.img_thumbnail);
            Drawable drawable = imageView.getDrawable();
            drawable.setTintList(null);
        }
    }
}
