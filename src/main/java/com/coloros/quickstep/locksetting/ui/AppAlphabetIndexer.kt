/*
 * Maps a sorted app list to touch-search index keys and scrolls a RecyclerView when a key is
 * touched. setEntryList records the list index where each run begins, for each uppercase initial
 * A–Z and for the shared '#' bucket. reformTopIndex and reformTopIndexCount turn those starts into
 * the key array and the per-key row counts for the search bar. onKey reads the same map to jump.
 * Until setEntryList has filled the map, the two reform methods return empty arrays and onKey
 * finds no letter targets.
 */
package com.coloros.quickstep.locksetting.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.quickstep.locksetting.contract.AppEntry
import com.coloros.quickstep.utils.LogUtils
import com.oppo.launcher.DebugLog
import com.oppo.launcher.R
import com.oppo.launcher.sort.AppNameComparator
import com.oppo.support.widget.OppoTouchSearchView

class AppAlphabetIndexer(private val mListView: RecyclerView?) :
    OppoTouchSearchView.TouchSearchActionListener {

    /**
     * Maps each key to its first list index. Insertion order follows the list, so keys come out in
     * the order their runs appear.
     */
    private val mLinkHashMap = LinkedHashMap<String, Int>()
    private var mListSize = 0

    /**
     * Added to every jump target in onKey, for rows placed above the first entry.
     */
    private var mListStartPos = 0

    fun setmListStartPos(pos: Int) {
        mListStartPos = pos
    }

    /**
     * Assumes the list is grouped by initial, because a key is written only when the bucket
     * differs from the previous entry's. Example: initials A, A, B and one non-letter give {A=0,
     * B=2, #=3}.
     */
    fun setEntryList(list: ArrayList<AppEntry?>?) {
        //a tmp value to recored previous letter value
        var tmpChar: Char = '0'
        mLinkHashMap.clear()
        if (list.isNullOrEmpty()) {
            DebugLog.d(TAG, "entries is null or empty.")
            return
        }
        mListSize = list.size
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "entries size = $mListSize")
        }

        for (i in 0..<mListSize) {
            val label = list[i] ?: continue
            var firstChar = label.initialChar
            // '0' marks an entry with no stored initial, so one is derived from orderInfo instead.
            if (firstChar == '0') {
                firstChar = AppNameComparator.getFirstSpellForSearchBar(label.orderInfo)
            }
            val lowcaseChar = Character.toUpperCase(firstChar)
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "mHashMap put tmpChar = $tmpChar title = ${label.mTitle}")
            }

            if(lowcaseChar in 'A'..'Z'){
                if(lowcaseChar == tmpChar) continue
                mLinkHashMap[lowcaseChar.toString()] = i
                if (DebugLog.DEBUG) DebugLog.d(TAG, "mHashMap put lowcaseChar = $lowcaseChar i = $i")
                tmpChar = lowcaseChar
            }else{
                // All non-letters share the '#' key, so only the first entry of a non-letter run
                // is recorded.
                if (ALPHABET_INDEX_BOTTOM[0] == tmpChar) continue
                LogUtils.d(TAG, "mHashMap put lowcaseChar = $lowcaseChar i = $i")
                mLinkHashMap[ALPHABET_INDEX_BOTTOM] = i
                tmpChar = ALPHABET_INDEX_BOTTOM[0]
            }
        }

        // jump # pos
        if (!mLinkHashMap.containsKey(ALPHABET_INDEX_BOTTOM)) {
            // With no non-letter entry, '#' still exists and points at the last row.
            mLinkHashMap[ALPHABET_INDEX_BOTTOM] = mListSize - 1
        }
    }

    fun reformTopIndex(topIndex: String?): Array<String?> {
        val tmpSet = mLinkHashMap.keys
        val keys = tmpSet.toTypedArray()
        if (keys.isEmpty()) {
            return arrayOfNulls(0)
        }
        val clone = arrayOfNulls<String>(keys.size + 1)
        clone[0] = topIndex
        System.arraycopy(keys, 0, clone, 1, keys.size)
        return clone
    }

    fun getAllTouchSearchKeys(context: Context): Array<String> {
        return context.resources.getStringArray(R.array.normal_touchsearch_keys)
    }

    /**
     * Element 0 is 1 for the top key. Each later element is the gap to the next key's start, and
     * the last runs to mListSize. For {A=0, B=2, #=3} and size 4 this gives [1, 2, 1, 1].
     */
    fun reformTopIndexCount(): IntArray {
        val tmpSet = mLinkHashMap.keys
        val keys = tmpSet.toTypedArray()
        if (keys.isEmpty()) {
            return IntArray(0)
        }
        val ints = IntArray(keys.size + 1)
        ints[0] = 1
        for (i in 0..<keys.size - 1) {
            ints[i + 1] = mLinkHashMap[keys[i + 1]]!! - mLinkHashMap[keys[i]]!!
        }
        ints[keys.size] = mListSize - mLinkHashMap[keys[keys.size - 1]]!!
        return ints
    }


    override fun onNameClick(key: CharSequence) {
    }

    override fun onLongKey(key: CharSequence) {
        if (DebugLog.DEBUG){
            DebugLog.d(TAG, "onLongKey, key = $key")
        }
    }

    override fun onKey(key: CharSequence) {
        if (mListView == null) {
            DebugLog.w(TAG, "onKey, mListView is null, key = $key")
            return
        }
        // The top key scrolls directly and yields -1, so no second scroll follows. '*' jumps to
        // the first entry, and keys with no start in the map are ignored.
        val pos = if (key == ALPHABET_INDEX_TOP) {
            mListView.scrollToPosition(0)
            -1
        } else if (key == "*") {
            0
        } else if (key.length > 0) {
            mLinkHashMap[Character.toUpperCase(key[0]).toString()] ?: -1
        } else {
            -1
        }
        if (pos >= 0) {
            try {
                DebugLog.d(TAG, "onKey: key = $key pos = $pos")
                val layoutManager = mListView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // Offset 0 places the target row at the top of the viewport.
                    layoutManager.scrollToPositionWithOffset(pos + mListStartPos, 0)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "onKey, key = $key e = $e")
            }
        }
    }

    companion object {
        private const val TAG = "AppAlphabetIndexer"
        const val ALPHABET_INDEX_TOP: String = "↑"
        const val ALPHABET_INDEX_BOTTOM: String = "#"
    }
}
