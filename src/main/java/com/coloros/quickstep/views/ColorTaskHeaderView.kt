/*
 * A ConstraintLayout header for a task card that finds its app icon, title, lock icon and menu
 * button children once inflation finishes, and gives the lock icon its drawable. Callers then set
 * the icon, title, lock visibility and per-child alpha, or take the child views through the
 * getters. Every setter and getter reads a lateinit field, so none may run before onFinishInflate.
 */
package com.coloros.quickstep.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.quickstep.views.IconView
import com.oppo.launcher.R

/**
 * 快捷启动界面任务小窗口顶部日常默认封装样式 View
 * */
class ColorTaskHeaderView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttrs: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttrs) {

    private lateinit var taskIcon: IconView
    private lateinit var titleTv: TextView
    private lateinit var lockIcon: IconView
    private lateinit var menuBtn: ImageButton

    override fun onFinishInflate() {
        super.onFinishInflate()
        taskIcon = findViewById(R.id.app_icon)
        titleTv = findViewById(R.id.title_view)

        lockIcon = findViewById(R.id.lock_icon)
        // The lock drawable is set only here; the other methods change only its visibility and
        // alpha.
        lockIcon.setDrawable(context?.getDrawable(R.drawable.color_lock_icon))

        menuBtn = findViewById(R.id.menu_button)
    }

    fun setIcon(icon: Drawable?) {
        taskIcon.drawable = icon
    }

    fun setTitle(title: String?) {
        val preTitle = titleTv.text

        // title 没变化 就不更新
        if (TextUtils.equals(preTitle, title)) {
            return
        }

        titleTv.text = title
    }

    fun getTaskIcon(): IconView {
        return taskIcon
    }

    fun getMenuButton(): ImageButton {
        return menuBtn
    }

    fun updateLockIconVisibility(visible: Boolean) {
        val newVisibility = if (visible) View.VISIBLE else View.GONE
        // Visibility is written only when it changes. Hiding uses GONE, so the icon also gives up
        // its layout space.
        if (newVisibility != lockIcon.visibility) {
            lockIcon.visibility = newVisibility
        }
    }

    fun getTaskTitleView(): TextView {
        return titleTv
    }

    fun setMenuBtnAlpha(alpha: Float) {
        menuBtn.alpha = alpha
    }

    fun setLockIconAlpha(alpha: Float) {
        lockIcon.alpha = alpha
    }

    fun setTaskIconAlpha(alpha: Float) {
        taskIcon.alpha = alpha
    }

    /**
     * The alpha argument fades the title from white to black while keeping it fully opaque: 0
     * gives gray 255 (white), 0.5 gives 127, 1 gives 0 (black). It expects a value from 0 to 1.
     */
    fun setTitleTextColor(alpha: Float) {
        val a = 255
        val r: Int = (255f * (1.0f - alpha)).toInt()
        titleTv.setTextColor(Color.argb(a, r, r, r))

    }

    fun reset() {
        // Only the header's own alpha goes back to 1; child alphas and the title color set by the
        // other methods stay as they were.
        setAlpha(1f)
    }
}
