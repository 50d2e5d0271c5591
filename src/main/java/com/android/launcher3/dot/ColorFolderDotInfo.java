package com.android.launcher3.dot;

import com.android.launcher3.ColorAppFilter;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.ArrayList;

/**
 * Represents a dot info in the Launcher. It is a collection of DotInfo.
 */

public class ColorFolderDotInfo extends FolderDotInfo {

    private int mNumberCount = 0;
    private int mBadgeType = ColorDotInfo.BADGE_NONE;

    @Override
    public void addDotInfo(DotInfo dotInfo) {
        // Super gets the info even when it is null; only the own totals skip null.
        super.addDotInfo(dotInfo);
        if (dotInfo == null) {
            return;
        }

        final int badgeType = dotInfo.getBadgeType();
        boolean showDot = false;

        // Number children are summed, for example counts 3 and 5 give a folder number of 8.
        if (badgeType == ColorDotInfo.BADGE_NUMBER) {
            // add up all the number count
            mNumberCount += dotInfo.getNumberCount();
        } else {
            if (dotInfo.canShowDot()) {
                showDot = true;
            }
        }

        // just update DotInfo type to Number first if at least one number
        if (mNumberCount > 0) {
            // Number wins over dot, and this method never sets the type back to none.
            mBadgeType = ColorDotInfo.BADGE_NUMBER;
        } else {
            if (showDot) {
                mBadgeType = ColorDotInfo.BADGE_DOT;
            }
        }
    }

    @Override
    public void subtractDotInfo(DotInfo dotInfo) {
        super.subtractDotInfo(dotInfo);
    }

    /**
     * just extract the DotInfo from all the WorkspaceItemInfos to update itself
     */
    public void extractDotInfoFromItems(Launcher launcher, ArrayList<WorkspaceItemInfo> infos) {
        // Totals are reset first so that repeated calls recompute instead of adding up.
        mNumberCount = 0;
        mBadgeType = ColorDotInfo.BADGE_NONE;
        boolean showDot = false;

        for (WorkspaceItemInfo info : infos) {
            // Apps with hidden dots add neither a number nor a dot.
            if (ColorAppFilter.isHideDot(launcher, info.getTargetComponent())) {
                continue;
            }
            DotInfo dotInfo = launcher.getDotInfoForItem(info);
            if (dotInfo == null) {
                continue;
            }

            if (dotInfo.getBadgeType() == ColorDotInfo.BADGE_NUMBER) {
                // add up all the number count
                mNumberCount += dotInfo.getNumberCount();
            } else {
                // A dot only counts while no number has been found yet.
                if (mNumberCount == 0 && !showDot && dotInfo.canShowDot()) {
                    showDot = true;
                }
            }

            // just update DotInfo type to Number first if at least one number
            if (mNumberCount > 0) {
                mBadgeType = ColorDotInfo.BADGE_NUMBER;
            } else {
                if (showDot) {
                    mBadgeType = ColorDotInfo.BADGE_DOT;
                }
            }
        }
    }

    @Override
    public int getBadgeType() {
        return mBadgeType;
    }

    @Override
    public int getNumberCount() {
        return mNumberCount;
    }

    @Override
    public boolean hasDot() {
        // A folder showing a number never shows a dot, whatever super reports.
        return super.hasDot() && mBadgeType == ColorDotInfo.BADGE_DOT;
    }

    @Override
    public boolean canShowBadgeNumber() {
        return mNumberCount > 0 && mBadgeType == ColorDotInfo.BADGE_NUMBER;
    }

    @Override
    public String toString() {
        return "FolderDotInfo:[" + "type=" + mBadgeType + ", number=" + mNumberCount
                + ", hasDot=" + hasDot() + "]";
    }
}
