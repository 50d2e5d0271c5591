// Stand-in for the vendor UI library's bottom sheet behaviour: a CoordinatorLayout behaviour that
// keeps the sheet's state (expanded, collapsed or hidden), moves the sheet to match and tells its
// callbacks.
package com.color.support.dialog.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's behaviour, this one handles no touches, so the sheet is never dragged and
 * moves only through setState.
 */
public class ColorGuideBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    public abstract static class ColorBottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }

    private final List<ColorBottomSheetCallback> mCallbacks = new ArrayList<>();
    private V mView;
    private int mState = STATE_COLLAPSED;
    private boolean mHideable;
    private boolean mSkipCollapsed;

    public ColorGuideBehavior() {
    }

    public ColorGuideBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The behaviour of a CoordinatorLayout child; one is attached if the child has none. */
    @SuppressWarnings("unchecked")
    public static <V extends View> ColorGuideBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
        // A child with no behaviour gets a new one here, where the library throws.
        if (lp.getBehavior() == null) {
            lp.setBehavior(new ColorGuideBehavior<V>());
        }
        if (!(lp.getBehavior() instanceof ColorGuideBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ColorGuideBehavior");
        }
        ColorGuideBehavior<V> behavior = (ColorGuideBehavior<V>) lp.getBehavior();
        behavior.mView = view;
        return behavior;
    }

    public void setHideable(boolean hideable) {
        mHideable = hideable;
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        mSkipCollapsed = skipCollapsed;
    }

    public void addBottomSheetCallback(ColorBottomSheetCallback callback) {
        mCallbacks.add(callback);
    }

    /** Moves the sheet to the state and tells the callbacks. */
    public void setState(int state) {
        if (state == STATE_COLLAPSED && mSkipCollapsed) {
            state = mHideable ? STATE_HIDDEN : STATE_EXPANDED;
        }
        if (state == mState) {
            return;
        }
        mState = state;
        if (mView == null) {
            return;
        }
        float slide;
        // Each state is reached at once, with no settling animation or STATE_SETTLING report, and
        // collapsed sits at half the sheet's height instead of a peek height.
        switch (state) {
            case STATE_HIDDEN:
                mView.setTranslationY(Math.max(mView.getHeight(), 1));
                slide = -1f;
                break;
            case STATE_COLLAPSED:
                mView.setTranslationY(mView.getHeight() / 2f);
                slide = 0f;
                break;
            default:
                mView.setTranslationY(0);
                slide = 1f;
                break;
        }
        for (ColorBottomSheetCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onSlide(mView, slide);
            callback.onStateChanged(mView, state);
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        mView = child;
        parent.onLayoutChild(child, layoutDirection);
        if (mState == STATE_HIDDEN) {
            child.setTranslationY(child.getHeight());
        } else if (mState == STATE_COLLAPSED) {
            child.setTranslationY(child.getHeight() / 2f);
        }
        return true;
    }
}
