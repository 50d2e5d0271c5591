/*
 * Feeds a two-page guide pager. init fills a SparseIntArray that maps each raw animation resource
 * to its description string, choosing one pair set for Page.MULTI_FINGER and another for every
 * other page type. onBindViewHolder turns a position into an index in that map, then loads the
 * text, a looping animation and a bulb animation into the inflated item. Each bind also records
 * the holder's two animation views by position, and the getters hand those arrays to other code
 * that drives playback of the bound pages.
 */
package com.oppo.launcher.guide

import android.animation.ValueAnimator
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.coloros.anim.EffectiveAnimationView
import com.oppo.launcher.R
import com.oppo.launcher.guide.GuidePageManager.Page

/**
 * desc  : Adapter which manages multipoint operation and batch process guidance in guide-pager
 */
class GuidePagerAdapter(type: Page) :
    RecyclerView.Adapter<GuidePagerAdapter.ViewHolder>() {

    /**
     * Caches the four views of panel_guides_pager_item once per inflated item, so binding does not
     * search the hierarchy again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val guideTipBulb: EffectiveAnimationView =
            itemView.findViewById<EffectiveAnimationView>(com.android.launcher3.R.id.tips_icon_av)

        val guideImageView: EffectiveAnimationView =
            itemView.findViewById<EffectiveAnimationView>(com.android.launcher3.R.id.animation_view)

        val guideTipsTextView: AppCompatTextView =
            itemView.findViewById<AppCompatTextView>(com.android.launcher3.R.id.guide_tips_tv)

        val guideTipsContainer: LinearLayoutCompat =
            itemView.findViewById<LinearLayoutCompat>(com.android.launcher3.R.id.guide_tips_container)
    }

    /**
     * Each key is a raw animation resource and each value the matching description string;
     * SparseIntArray keeps keys in ascending order, so index order follows the resource ids rather
     * than the order of the append calls.
     */
    private var data = SparseIntArray()
    private val mCurrentGuidePage = type

    /**
     * One slot per page position, filled as pages are bound; init always adds two entries, which
     * matches the array size of two.
     */
    private val mGuidImageView = arrayOfNulls<EffectiveAnimationView>(2)
    private var mGuideTipsBulb = arrayOfNulls<EffectiveAnimationView>(2)

    init {
        val isMultiFinger = type == Page.MULTI_FINGER
        data.run {
            if (isMultiFinger) {
                append(R.raw.guide_move_icon, R.string.multipoint_operation_desc)
                append(R.raw.guide_enter_edit, R.string.double_finger_kneading_desc)
            } else {
                append(R.raw.guide_multiple_choice, R.string.panel_guide_click_multiple_choice_and_long_press)
                append(R.raw.guide_icons_alignment, R.string.launcher_single_page_align)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.panel_guides_pager_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val needReverse = mCurrentGuidePage == Page.MULTI_FINGER
        // MULTI_FINGER reads the map from the end: with two entries, position 0 uses index 1 and
        // position 1 uses index 0.
        val animRes = if (needReverse) data.size() - position - 1 else position
        holder.guideTipsTextView.setText(data.valueAt(animRes))

        holder.guideImageView.apply {
            setAnimation(data.keyAt(animRes))
            setScale(0.33f)
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
        }

        holder.guideTipBulb.apply {
            setAnimation(R.raw.tips_bulb)
            setScale(0.33f)
        }

        // Overwritten on each rebind, so a slot holds the view most recently bound at that
        // position.
        mGuidImageView[position] = holder.guideImageView
        mGuideTipsBulb[position] = holder.guideTipBulb
    }

    override fun getItemCount(): Int = data.size()

    /**
     * Returns the array itself, not a copy, so callers see later binds.
     */
    fun getGuidImageView() : Array<EffectiveAnimationView?> {
        return mGuidImageView
    }

    fun getGuideTipBulb() : Array<EffectiveAnimationView?> {
        return mGuideTipsBulb
    }

    companion object{
        const val TAG = "GuidePagerAdapter"
    }

}
