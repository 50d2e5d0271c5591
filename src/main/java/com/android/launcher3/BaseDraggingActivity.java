package com.android.launcher3;

import android.view.View;

/**
 * An activity whose views can be dragged: it has a root view and an overview panel.
 */
public abstract class BaseDraggingActivity extends BaseActivity {

    public abstract <T extends View> T getOverviewPanel();

    public abstract View getRootView();
}
