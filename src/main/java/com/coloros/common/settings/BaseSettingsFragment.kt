/*
 * Base settings fragment that decorates the parent's view with a toolbar and a status-bar strip.
 * onCreate caches the host activity, and onCreateView then uses it for the back button, the list
 * padding and the status bar height. The toolbar title comes from the subclass's title, with the
 * app label as the fallback. The strip is a new ImageView built on each read of statusBarView and
 * inserted as the app bar's first child.
 */
package com.coloros.common.settings

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import color.support.design.widget.ColorAppBarLayout
import color.support.v7.widget.Toolbar
import com.color.support.util.ColorDarkModeUtil
import com.coloros.common.R
import com.coloros.common.settings.others.SettingsHighlightableFragment
import com.coloros.common.settings.others.ThemeBundleUtils
import com.coloros.common.util.WindowInsetsUtil

abstract class BaseSettingsFragment : SettingsHighlightableFragment() {
    private var mActivity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        val line = root.findViewById<View>(R.id.divider_line)
        // Immersive themes hide the divider under the toolbar.
        if (ThemeBundleUtils.isImmersiveTheme()) {
            line.visibility = View.GONE
        }
        toolbar.setNavigationIcon(R.drawable.color_back_arrow)
        toolbar.setNavigationOnClickListener { v: View -> mActivity!!.finish() }
        val title = title
        // A null or empty title falls back to the app label, and the navigation description then
        // reuses whichever title was set.
        if (TextUtils.isEmpty(title)) {
            toolbar.setTitle(R.string.app_label)
        } else {
            toolbar.title = title
        }
        toolbar.setNavigationContentDescription(toolbar.title)
        val list = listView
        ViewCompat.setNestedScrollingEnabled(list, true)
        // Top padding equal to the app bar height keeps the first list item from starting under
        // the app bar.
        list.setPadding(0, WindowInsetsUtil.getAppBarHeight(mActivity), 0, 0)
        val appbar = root.findViewById<ColorAppBarLayout>(R.id.appBarLayout)
        val statusBarView = statusBarView
        // Index 0 puts the strip above the toolbar inside the app bar.
        appbar.addView(statusBarView, 0, statusBarView.layoutParams)
        return root
    }

    protected abstract val title: String?

    private val statusBarView: View
        get() {
            val statusBarHeight = WindowInsetsUtil.getStatusBarHeight(mActivity)
            val statusBarView = ImageView(context)
            statusBarView.setImageResource(R.drawable.statusbar_bg)
            // Force dark is turned off so the system does not recolor the image; in night mode a
            // tint from resources is applied instead.
            statusBarView.isForceDarkAllowed = false
            if (ColorDarkModeUtil.isNightMode(mActivity)) {
                statusBarView.imageTintList =
                    ColorStateList.valueOf(resources.getColor(R.color_2.color_status_bar_bg_tint))
            }
            statusBarView.scaleType = ImageView.ScaleType.FIT_XY
            // A width of -1 is MATCH_PARENT, so the strip spans the full width at the status bar's
            // height.
            statusBarView.layoutParams = ViewGroup.LayoutParams(-1, statusBarHeight)
            return statusBarView
        }
}
