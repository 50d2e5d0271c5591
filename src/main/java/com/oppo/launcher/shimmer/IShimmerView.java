/*
 * Contract a view implements so the shimmer manager can tag it with an id, check its visibility,
 * and run or clear its shimmer.
 */
package com.oppo.launcher.shimmer;

import android.graphics.Rect;

import java.util.function.Function;

public interface IShimmerView {

    int getIdentity();

    void setIdentity(int identify);

    Rect getShimmerRect();

    boolean isShimmerViewShowingNow();

    void clearShimmerData();

    void postInvalidate();

    void startShimmer(Function<IShimmerView, ShimmerDrawable> fun);
}
