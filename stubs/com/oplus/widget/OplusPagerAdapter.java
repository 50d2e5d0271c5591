// Stand-in for the vendor framework's pager adapter: AndroidX's PagerAdapter does its work.
package com.oplus.widget;

import androidx.viewpager.widget.PagerAdapter;

public abstract class OplusPagerAdapter extends PagerAdapter {
}
