package com.oppo.launcher.views;

/**
 * A scrolling child that tells its rubber-band parent whether it is at either end.
 */
public interface NestedScrollingChildView {

    boolean isScrolledToStart();

    boolean isScrolledToEnd();
}
