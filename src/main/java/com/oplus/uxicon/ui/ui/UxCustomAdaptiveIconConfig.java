package com.oplus.uxicon.ui.ui;

import android.content.res.Resources;
import android.graphics.Path;

/**
 * How a UxCustomAdaptiveIconDrawable is drawn: the icon (background) size and foreground size in
 * px, the mask (a path on a 150 by 150 square, scaled to the icon), a drop shadow, and whether the
 * foreground is clipped to the mask too.
 */
public class UxCustomAdaptiveIconConfig {
    final int mIconSize;
    final int mForegroundSize;
    final Path mMaskPath;
    final boolean mShadow;
    final boolean mClip;

    private UxCustomAdaptiveIconConfig(Builder b) {
        mIconSize = b.mIconSize;
        mForegroundSize = b.mForegroundSize;
        mMaskPath = b.mMaskPath;
        mShadow = b.mShadow;
        mClip = b.mClip;
    }

    public static class Builder {
        private int mIconSize;
        private int mForegroundSize;
        private Path mMaskPath;
        private boolean mShadow;
        private boolean mClip;

        public Builder(Resources resources) {
            // 48 dp until the caller sets the sizes.
            mIconSize = (int) (48 * resources.getDisplayMetrics().density);
            mForegroundSize = mIconSize;
        }

        public Builder setIconSize(int iconSize) {
            mIconSize = iconSize;
            return this;
        }

        public Builder setForegroundSize(int foregroundSize) {
            mForegroundSize = foregroundSize;
            return this;
        }

        public Builder setMaskPath(Path maskPath) {
            mMaskPath = maskPath;
            return this;
        }

        public Builder setShadow(boolean shadow) {
            mShadow = shadow;
            return this;
        }

        public Builder setClip(boolean clip) {
            mClip = clip;
            return this;
        }

        public UxCustomAdaptiveIconConfig build() {
            return new UxCustomAdaptiveIconConfig(this);
        }
    }
}
