package com.android.launcher3.pageindicators;

/**
 * Base class for a page indicator: it shows how many pages there are, which is active, and how
 * far the pages have scrolled.
 */
public interface PageIndicator {

    void setScroll(int currentScroll, int totalScroll);

    void setActiveMarker(int activePage);

    void setMarkersCount(int numMarkers);
}
