/*
 * Both steps wait on the list's message queue: the first maps the key to an adapter position and
 * scrolls there, and the second, run after that scroll is laid out, tints the row and later
 * restores its own background.
 */
package com.coloros.common.settings.others

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceFragmentCompat

/**
 * A settings screen that the Settings search can open on one row: the row whose key comes in
 * EXTRA_FRAGMENT_ARG_KEY (arguments first, then the activity's intent) is scrolled into view and
 * flashed once.
 */
abstract class SettingsHighlightableFragment : PreferenceFragmentCompat() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val key = arguments?.getString(EXTRA_FRAGMENT_ARG_KEY)
            ?: activity?.intent?.getStringExtra(EXTRA_FRAGMENT_ARG_KEY)
        // A non-null saved state means the screen is being recreated, so the flash is not
        // repeated.
        if (key.isNullOrEmpty() || savedInstanceState != null) {
            return
        }
        val list = listView
        list.post {
            val adapter = list.adapter as? PreferenceGroup.PreferencePositionCallback ?: return@post
            val position = adapter.getPreferenceAdapterPosition(key)
            // A negative position means no preference with this key is in the adapter.
            if (position < 0) {
                return@post
            }
            list.scrollToPosition(position)
            // Posted again because the row may have no view holder until the scroll has been laid
            // out; if it still has none, nothing flashes.
            list.post {
                list.findViewHolderForAdapterPosition(position)?.itemView?.apply {
                    val original = background
                    background = ColorDrawable(HIGHLIGHT_COLOR)
                    postDelayed({ background = original }, HIGHLIGHT_DURATION)
                }
            }
        }
    }

    companion object {
        const val EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key"
        private val HIGHLIGHT_COLOR = Color.argb(0x40, 0x2D, 0x40, 0xE9)
        private const val HIGHLIGHT_DURATION = 1000L
    }
}
