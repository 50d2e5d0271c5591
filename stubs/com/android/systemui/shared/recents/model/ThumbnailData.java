// Stand-in for SystemUI's shared library ThumbnailData: a task's snapshot as a plain value holder.
package com.android.systemui.shared.recents.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ThumbnailData {
    public Bitmap thumbnail;
    public int orientation;
    public int rotation;
    public Rect insets = new Rect();
    public boolean reducedResolution;
    public boolean isRealSnapshot = true;
    public boolean isTranslucent;
    public int windowingMode;
    public int systemUiVisibility;
    public float scale = 1f;
    public long snapshotId;

    public ThumbnailData() {
    }

    public ThumbnailData(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
