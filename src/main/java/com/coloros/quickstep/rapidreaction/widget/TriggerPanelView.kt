/*
 * Lays out a two-target panel: two RapidIconView icons, one for the float window and one for the
 * mini window, each with a two-line title above it. The icon positions come from outside through
 * updateViewRect, which stores a portrait and a landscape rect for the left and the right slot.
 * onLayout picks the pair for the stored orientation and swaps the slots in right-to-left layouts.
 * It bottom-aligns each icon in its rect and centers each title a fixed margin above its icon.
 * Title text is reloaded from resources on configuration changes.
 */
package com.coloros.quickstep.rapidreaction.widget

import android.content.Context
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.coloros.quickstep.utils.LogUtils
import com.oppo.launcher.R

class TriggerPanelView : FrameLayout {

    private var floatTitleView: TextView
    private var miniTitleView: TextView
    /**
     * Icon bounds per orientation, filled by updateViewRect and empty until then. Only portrait
     * and landscape keys exist, so getValue throws for any other orientation value.
     */
    private val leftIconLayoutBounds = mapOf(
            ORIENTATION_PORTRAIT to Rect(),
            ORIENTATION_LANDSCAPE to Rect()
    )
    private val rightIconLayoutBounds = mapOf(
            ORIENTATION_PORTRAIT to Rect(),
            ORIENTATION_LANDSCAPE to Rect()
    )

    /**
     * Selects which pair of bounds onLayout and isViewRectEmpty read; it starts from the resource
     * configuration and changes only through notifyRotationChange.
     */
    private var layoutOrientation: Int

    /**
     * textViewWidth is the fixed title width; textViewMargin is the gap between a title's bottom
     * and its icon's top.
     */
    private var textViewWidth = 0
    private var textViewMargin = 0
    private var floatIconView: RapidIconView
    private var miniIconView: RapidIconView

    constructor(context: Context) : super(context) {
        val iconSize = resources.getDimension(R.dimen.icon_content_size)
        val panelSize = resources.getDimensionPixelSize(R.dimen.icon_normal_size)
        textViewWidth = resources.getDimensionPixelSize(R.dimen.text_content_width)
        textViewMargin = resources.getDimensionPixelSize(R.dimen.tv_portrait_margin_to_icon)
        // Titles sit above the icons and are wider than them, so drawing outside child and padding
        // bounds is kept.
        setClipChildren(false)
        setClipToPadding(false)
        layoutOrientation = resources.configuration.orientation
        floatTitleView = TextView(context)
        miniTitleView = TextView(context)
        floatIconView = RapidIconView(context)
        miniIconView = RapidIconView(context)
        floatTitleView.maxLines = 2
        miniTitleView.maxLines = 2
        floatTitleView.textDirection = View.TEXT_DIRECTION_LOCALE
        miniTitleView.textDirection = View.TEXT_DIRECTION_LOCALE
        floatTitleView.gravity = Gravity.CENTER_HORIZONTAL
        miniTitleView.gravity = Gravity.CENTER_HORIZONTAL
        // Titles start fully transparent, and nothing in this class raises their alpha.
        floatTitleView.alpha = 0f
        miniTitleView.alpha = 0f
        floatTitleView.setTextAppearance(R.style.RapidReaction_Text)
        miniTitleView.setTextAppearance(R.style.RapidReaction_Text)
        floatIconView.setIconSize(iconSize, iconSize)
        miniIconView.setIconSize(iconSize, iconSize)
        floatIconView.setIconDrawable(resources.getDrawable(R.drawable.rapid_reaction_float_win_icon))
        miniIconView.setIconDrawable(resources.getDrawable(R.drawable.rapid_reaction_mini_win_icon))
        // Text is set before the views are added; both icons get panelSize square layout params
        // and the titles a fixed width with wrapped height.
        notifyUpdateText()
        addView(floatIconView, ViewGroup.LayoutParams(panelSize, panelSize))
        addView(miniIconView, ViewGroup.LayoutParams(panelSize, panelSize))
        addView(floatTitleView, ViewGroup.LayoutParams(textViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(miniTitleView, ViewGroup.LayoutParams(textViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Same setup as the single-argument constructor; the attribute set is only passed to
     * FrameLayout.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val iconSize = resources.getDimension(R.dimen.icon_content_size)
        val panelSize = resources.getDimensionPixelSize(R.dimen.icon_normal_size)
        textViewWidth = resources.getDimensionPixelSize(R.dimen.text_content_width)
        textViewMargin = resources.getDimensionPixelSize(R.dimen.tv_portrait_margin_to_icon)
        setClipChildren(false)
        setClipToPadding(false)
        layoutOrientation = resources.configuration.orientation
        floatTitleView = TextView(context)
        miniTitleView = TextView(context)
        floatIconView = RapidIconView(context)
        miniIconView = RapidIconView(context)
        floatTitleView.maxLines = 2
        miniTitleView.maxLines = 2
        floatTitleView.textDirection = View.TEXT_DIRECTION_LOCALE
        miniTitleView.textDirection = View.TEXT_DIRECTION_LOCALE
        floatTitleView.gravity = Gravity.CENTER_HORIZONTAL
        miniTitleView.gravity = Gravity.CENTER_HORIZONTAL
        floatTitleView.alpha = 0f
        miniTitleView.alpha = 0f
        floatTitleView.setTextAppearance(R.style.RapidReaction_Text)
        miniTitleView.setTextAppearance(R.style.RapidReaction_Text)
        floatIconView.setIconSize(iconSize, iconSize)
        miniIconView.setIconSize(iconSize, iconSize)
        floatIconView.setIconDrawable(resources.getDrawable(R.drawable.rapid_reaction_float_win_icon))
        miniIconView.setIconDrawable(resources.getDrawable(R.drawable.rapid_reaction_mini_win_icon))
        notifyUpdateText()
        addView(floatIconView, ViewGroup.LayoutParams(panelSize, panelSize))
        addView(miniIconView, ViewGroup.LayoutParams(panelSize, panelSize))
        addView(floatTitleView, ViewGroup.LayoutParams(textViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(miniTitleView, ViewGroup.LayoutParams(textViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * orientation should be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, because the next layout
     * looks it up in the bounds maps.
     */
    fun notifyRotationChange(orientation: Int) {
        layoutOrientation = orientation
        requestLayout()
    }

    /**
     * The arguments are copied into the stored rects, so callers may reuse them; p and l match the
     * portrait and landscape keys they are stored under.
     */
    fun updateViewRect(pLeftBounds: Rect, lLeftBounds: Rect, pRightBounds: Rect, lRightBounds: Rect) {
        leftIconLayoutBounds.getValue(ORIENTATION_PORTRAIT).set(pLeftBounds)
        leftIconLayoutBounds.getValue(ORIENTATION_LANDSCAPE).set(lLeftBounds)
        rightIconLayoutBounds.getValue(ORIENTATION_PORTRAIT).set(pRightBounds)
        rightIconLayoutBounds.getValue(ORIENTATION_LANDSCAPE).set(lRightBounds)
        requestLayout()
    }

    /**
     * True if either icon rect for the current orientation has zero or negative width or height,
     * which includes the all-zero initial rects.
     */
    fun isViewRectEmpty(): Boolean {
        return leftIconLayoutBounds.getValue(layoutOrientation).isEmpty || rightIconLayoutBounds.getValue(layoutOrientation).isEmpty
    }

    /**
     * smallIconView and smallTitleView expose the float-window pair; the get methods below expose
     * the mini-window pair.
     */
    val smallIconView: View
        get() = floatIconView

    fun getMiniIconView(): View = miniIconView

    val smallTitleView: View
        get() = floatTitleView

    fun getMiniTitleView(): View = miniTitleView

    fun notifyUpdateText() {
        LogUtils.d(TAG, "notifyUpdateText")
        // Strings are read from the application context's resources.
        floatTitleView.text = context.applicationContext.resources.getText(R.string.color_rapid_reach_float_window)
        miniTitleView.text = context.applicationContext.resources.getText(R.string.color_rapid_reach_mini_float_window)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.d(TAG, "onConfigurationChanged: direction = ${newConfig.layoutDirection}")
        // The view's resources are moved to the new configuration before the titles are reloaded,
        // so their strings follow it.
        resources.updateConfiguration(newConfig, resources.displayMetrics)
        notifyUpdateText()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        LogUtils.d(TAG, "onLayout: ")
        // In left-to-right layouts the float icon takes the left rect and the mini icon the right
        // one; RTL swaps them.
        if (layoutDirection != View.LAYOUT_DIRECTION_RTL) {
            layout(floatIconView, leftIconLayoutBounds.getValue(layoutOrientation))
            layout(miniIconView, rightIconLayoutBounds.getValue(layoutOrientation))
        } else {
            layout(floatIconView, rightIconLayoutBounds.getValue(layoutOrientation))
            layout(miniIconView, leftIconLayoutBounds.getValue(layoutOrientation))
        }
        // Half of the extra title width on each side centers a title over its icon: a 200-pixel
        // title over a 120-pixel icon gives 40, so the title spans icon.left - 40 to icon.right +
        // 40. The float icon's width is used for both titles.
        val deltaWidth = (textViewWidth - floatIconView.measuredWidth) / 2
        // Each title's bottom sits textViewMargin above its icon's top, and its top is that bottom
        // minus the title's measured height.
        floatTitleView.layout(floatIconView.left - deltaWidth, floatIconView.top - textViewMargin - floatTitleView.measuredHeight, floatIconView.right + deltaWidth, floatIconView.top - textViewMargin)
        miniTitleView.layout(miniIconView.left - deltaWidth, miniIconView.top - textViewMargin - miniTitleView.measuredHeight, miniIconView.right + deltaWidth, miniIconView.top - textViewMargin)
    }

    /**
     * Uses the rect's horizontal span but bottom-aligns the view at its measured height: rect (0,
     * 200, 120, 400) with height 120 gives top 280, whatever the rect's own height.
     */
    private fun layout(view: View, rect: Rect) {
        LogUtils.d(TAG, "layout: rect = ${rect.toShortString()}, + height = ${view.measuredHeight}")
        view.layout(rect.left, rect.bottom - view.measuredHeight, rect.right, rect.bottom)
    }

    companion object {
        private const val TAG = "TriggerView"
    }
}
