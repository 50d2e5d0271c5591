/*
 * Builds the first-level toggle bar page: a horizontally paged ToggleBarRecyclerView with left and
 * right ArrowIndicator views beside it, whose items are parsed from the togglebar_contents XML
 * resource. createView inflates and wires everything once. After that, resume, pause and destroy
 * drive show and hide animations through the recycler view, and leave it alone if createView never
 * ran. Item taps go from the adapter into onItemClick here and on to the listener set through
 * setOnToggleItemClickListener. Scroll state and item visibility decide the arrows' backgrounds
 * and enabled state.
 */
package com.oppo.launcher.toggleBar.uiController;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.custom.CustomizeRestrictionManager;
import com.oppo.launcher.toggleBar.adapter.ToggleBarMainPageAdapter;
import com.oppo.launcher.toggleBar.item.ToggleBarItem;
import com.oppo.launcher.toggleBar.views.OnToggleItemClickListener;
import com.oppo.launcher.toggleBar.views.ToggleBarRecyclerView;
import com.oppo.launcher.util.ClickUtils;
import com.oppo.launcher.views.ArrowIndicator;
import com.oppo.launcher.views.NestedScrollingParentRelativeLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class ToggleBarMainUIController extends ToggleBarBaseUIController {
    private static final String TAG = "ToggleBarMainUIController";
    private FrameLayout mListRoot;
    private ToggleBarMainPageAdapter mAdapter;
    private ToggleBarRecyclerView mRecyclerView;
    private NestedScrollingParentRelativeLayout mRecycleViewContainer;
    private ArrowIndicator mLeftArrowIndicator;
    private ArrowIndicator mRightArrowIndicator;
    /**
     * Receives forwarded item clicks; while it is null, taps on items are dropped.
     */
    private OnToggleItemClickListener mOnToggleItemClickListener;

    public ToggleBarMainUIController(Launcher launcher) {
        super(launcher);
    }

    @Override
    public View getContentView() {
        return mListRoot;
    }

    @Override
    public int getContentViewHeight() {
        // The height is a fixed single-line dimension, whatever the number of parsed items.
        return mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_single_line_height);
    }

    @Override
    public void createView() {
        super.createView();
        mListRoot = (FrameLayout) findViewById(R.id.main_list_root);
        mRecycleViewContainer = (NestedScrollingParentRelativeLayout) findViewById(
                R.id.main_recycle_view_container);
        if (mRecycleViewContainer == null) {
            throw new RuntimeException("can not find the view. id: recycle_view_container");
        }
        // Inflated without attaching, then attached by the explicit addView below; attaching here
        // as well would fail at addView because the view would already have a parent.
        mRecyclerView = (ToggleBarRecyclerView) mLayoutInflater.inflate(
                R.layout.toggle_bar_main_layout, mRecycleViewContainer, false);
        if (mRecyclerView == null) {
            throw new RuntimeException(
                    "can not find the view. id: toggle_bar_main_recycler_view");
        }
        mRecycleViewContainer.addView(mRecyclerView);
        mRecycleViewContainer.setSupportOverScroll(true);
        // When an overscroll spring-back finishes, both arrows go transparent, the same result as
        // the idle branch of the scroll listener further down.
        mRecycleViewContainer.setSpringBackEndListener(() -> {
            mLeftArrowIndicator.setBackgroundColor(Color.TRANSPARENT);
            mRightArrowIndicator.setBackgroundColor(Color.TRANSPARENT);
        });
        mAdapter = new ToggleBarMainPageAdapter(mLauncher,
                parserToggleBarContent(mLauncher));
        mRecyclerView.setAdapter(mAdapter);
        // Registering this controller makes adapter taps arrive in onItemClick at the end of this
        // class.
        mAdapter.setItemClickListener(this);
        mLeftArrowIndicator = (ArrowIndicator) mListRoot.findViewById(R.id.list_left_indicator);
        mRightArrowIndicator = (ArrowIndicator) mListRoot.findViewById(R.id.list_right_indicator);
        mLeftArrowIndicator.setOnClickListener(view -> {
            // Taps that ClickUtils.shortClickable() rejects return without snapping, so only
            // accepted taps move a page.
            if (!ClickUtils.shortClickable()) {
                return;
            }
            mRecyclerView.snapToPrePage();
        });
        mRightArrowIndicator.setOnClickListener(view -> {
            if (!ClickUtils.shortClickable()) {
                return;
            }
            mRecyclerView.snapToNextPage();
        });

        // Each arrow follows the flag of the item at its visual edge. In left-to-right layouts
        // firstItemVisible goes to the left arrow and lastItemVisible to the right. In RTL the two
        // flags swap.
        mRecyclerView.addScrolledItemVisibleChangeListener((firstItemVisible, lastItemVisible) -> {
            mLeftArrowIndicator.animateToEnabled(mIsRtl ? lastItemVisible: firstItemVisible);
            mRightArrowIndicator.animateToEnabled(!mIsRtl ? lastItemVisible: firstItemVisible);
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Arrows turn transparent only when scrolling has stopped and the container
                // reports a stable state. While dragging or settling, or while the container is
                // not stable, they get their arrow backgrounds.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        mRecycleViewContainer.isStableInterface()
                ) {
                    mLeftArrowIndicator.setBackgroundColor(Color.TRANSPARENT);
                    mRightArrowIndicator.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    mLeftArrowIndicator.setBackgroundResource(R.drawable.toggle_bar_left_arrow_bg);
                    mRightArrowIndicator.setBackgroundResource(R.drawable.toggle_bar_right_arrow_bg);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void resume() {
        // mRecyclerView is null until createView runs, so resuming before that leaves the views
        // untouched.
        super.resume();
        if (mRecyclerView != null) {
            mRecyclerView.resumeWithAnimation(mListRoot);
            mListRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void pause(int time) {
        super.pause(time);
        if (mRecyclerView != null) {
            // When pauseWithAnimation returns false the root is hidden at once; on true its
            // visibility is not changed here.
            if (!mRecyclerView.pauseWithAnimation(mListRoot, time)) {
                mListRoot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void destroy(boolean isAnim) {
        DebugLog.d(TAG, "destroy .");
        // The adapter is recycled first. With animation, the recycler view runs its destroy
        // animation, told whether this page belongs to the first-level menu, and super.destroy is
        // not called on that path. Without animation the base destroy runs. Before createView both
        // fields are null and nothing happens.
        if (mAdapter != null) {
            mAdapter.recycle();
        }
        if (mRecyclerView != null) {
            if (isAnim) {
                mRecyclerView.destroyWithAnimation(mListRoot, isBelongFirstLevelMenu());
            } else {
                super.destroy(isAnim);
            }
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.toggle_bar_main_content;
    }

    public void setOnToggleItemClickListener(OnToggleItemClickListener onToggleItemClickListener) {
        // Replaces any earlier listener; passing null stops forwarding.
        mOnToggleItemClickListener = onToggleItemClickListener;
    }

    /**
     * 解析togglebar内容信息
     */
    private ArrayList<ToggleBarItem> parserToggleBarContent(Context context) {
        // Returns the items found under the items root in document order. It leaves out the layout
        // entry in simple mode and the wallpaper entry when wallpaper changes are disabled. Titles
        // are compared by their resolved text, so an entry is filtered only when its title equals
        // one of the two strings read below. Any exception ends parsing, and the items collected
        // so far are returned.
        ArrayList<ToggleBarItem> items = new ArrayList<ToggleBarItem>();
        Resources res = context.getResources();
        String layoutMenuTitleStr = res.getString(R.string.toggle_bar_title_layout);
        String wallpaperMenuTitleStr = res.getString(R.string.toggle_bar_title_wallpaper);

        //根据CustomizeRestrictionManager所提供的接口，判断改变壁纸的功能是否禁用
        boolean disableWallpaper = CustomizeRestrictionManager.isCustomizeChangeWallpaperDisabled();

        boolean isNormalStyle = LauncherModeManager.getInstance().isInSimpleMode();
        XmlResourceParser parser = null;
        try {
            parser = res.getXml(R.xml.togglebar_contents);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            Utilities.beginDocument(parser, "items");
            int type;
            TypedArray array = null;
            // Styled attributes are obtained for every start tag, not only item tags. The finally
            // block recycles them even when an item is skipped with continue.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (type == XmlPullParser.START_TAG) {
                    array = context.obtainStyledAttributes(
                            attrs, com.android.launcher3.R.styleable.TogPreview);
                    try {
                        if ("item".equals(name)) {
                            // Styleable indices used here: 1 is the view id, 2 the title string
                            // and 3 the icon drawable, each read with -1 as fallback.
                            int titleId = array.getResourceId(2, -1);
                            if (isNormalStyle && res.getString(titleId).equals(layoutMenuTitleStr)) {
                                // 简易模式下，Layout(桌面布局)项不显示
                                continue;
                            }

                            if (disableWallpaper && res.getString(titleId).equals(wallpaperMenuTitleStr)) {
                                DebugLog.debug(TAG, "customize disable change wallpaper,wallpaper item do not show");
                                continue;
                            }

                            int viewId = array.getResourceId(1, -1);
                            Drawable icon = context.getDrawable(array.getResourceId(3,
                                    -1 /* fallback */));
                            String title = res.getString(titleId);
                            // ToggleBarItem is built from the icon and title only; the view id is
                            // attached afterwards.
                            ToggleBarItem item = new ToggleBarItem(icon, title);
                            item.setViewId(viewId);
                            items.add(item);
                        }
                    } finally {
                        if (array != null) {
                            array.recycle();
                        }
                    }
                }
            }
            return items;
        } catch (Exception e) {
            // A failure from the parser, a resource lookup or item creation ends the loop here,
            // and the partial list is returned below.
            DebugLog.w(TAG, "Got IOException parsing  default_allapps favorites. e = " + e);
        } finally {
            // Closing in finally releases the parser on both the normal and the failing path.
            if (parser != null) {
                parser.close();
            }
        }
        return items;
    }

    @Override
    protected boolean isBelongFirstLevelMenu() {
        // Before createView there is no adapter, so the page reports false.
        if (mAdapter != null) {
            return mAdapter.isBelongFirstLevelMenu();
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(View v, int parentPosition, int childPosition, Object tag) {
        // parentPosition is dropped; the listener gets the view, the child position and the tag.
        if (mOnToggleItemClickListener != null) {
            mOnToggleItemClickListener.onItemClick(v, childPosition, tag);
        }
    }
}
