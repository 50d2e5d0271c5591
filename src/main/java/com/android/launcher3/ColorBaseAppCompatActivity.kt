/*
 * Gives AppCompat screens the same theming as ColorBaseActivity: overlays are applied at creation
 * and before each setContentView, and the dark style is forced before super.onCreate.
 * AppCompatActivity already provides a lifecycle, so no registry is kept here.
 */
package com.android.launcher3

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.color.support.util.ColorThemeOverlay

open class ColorBaseAppCompatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ColorThemeOverlay.getInstance().applyThemeOverlays(this)
        setTheme(R.style.DarkForceStyle)
        super.onCreate(savedInstanceState)

        // supportActionBar is null when the theme has no action bar; otherwise it is hidden.
        supportActionBar?.hide()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        ColorThemeOverlay.getInstance().applyThemeOverlays(this)
        super.setContentView(view, params)
    }

    override fun setContentView(layoutResID: Int) {
        ColorThemeOverlay.getInstance().applyThemeOverlays(this)
        super.setContentView(layoutResID)
    }

    override fun setContentView(view: View?) {
        ColorThemeOverlay.getInstance().applyThemeOverlays(this)
        super.setContentView(view)
    }
}
