/*
 * Gives plain Activity screens the ColorThemeOverlay theming and the dark style, and lets them act
 * as their own LifecycleOwner. Overlays are applied at creation and again before each
 * setContentView variant, so content is inflated with them in place. Each framework callback
 * forwards the matching event to a registry created in onCreate, so observers see the usual
 * create-to-destroy order.
 */
package com.android.launcher3

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.color.support.util.ColorThemeOverlay

open class ColorBaseActivity : Activity(), LifecycleOwner {

    private lateinit var mLifecycleRegistry: LifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        ColorThemeOverlay.getInstance().applyThemeOverlays(this)
        // Set before super.onCreate so the style is in place before the window and any views are
        // built.
        setTheme(R.style.DarkForceStyle)
        super.onCreate(savedInstanceState)
        // Created here, so calling getLifecycle before onCreate throws, because the lateinit field
        // is not yet set.
        mLifecycleRegistry = LifecycleRegistry(this)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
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

    override fun onStart() {
        super.onStart()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        // Teardown events go out before super, while startup events go out after super, so
        // observers stop before the activity itself does.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }
}
