/*
 * Drives the options list, whose length is 9, or 10 when AppSettings shows the extra option. Row 0
 * uses the ad bar layout, the last row uses the info layout, and all others are normal rows. Views
 * are cached by position and passed to onItemUpdate, which is lateinit and must be set before the
 * first getView.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.R
import app.settings.AppSettings
import app.ui.callbacks.FragmentClickCallback
import java.util.HashMap

internal class OptionsAdapter(context: Context) : BaseAdapter() {
    private val viewCache: HashMap<Int, View> = HashMap()
    private val typeNormal = 1
    private val typeLast = 2
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    lateinit var onItemUpdate: FragmentClickCallback
    override fun getCount(): Int {
        return if (AppSettings.instance.showExtraOption) 10 else 9
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 3
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            // `count` is read on every call, so the info row follows the setting: position 8 when
            // there are 9 rows, position 9 when there are 10.
            count - 1 -> typeLast
            else -> typeNormal
        }
    }

    override fun isEnabled(position: Int): Boolean {
        val m = AppSettings.instance
        // The lockable row moves down by one when the extra option is shown.
        val fixedPos = if (m.showExtraOption) 7 else 6
        // For example, with the extra option shown and optionUnlocked false, positions 0 and 7 are
        // disabled and every other row, including the last, is enabled.
        return !(position == 0 || !m.optionUnlocked && position == fixedPos)
    }

    override fun getView(position: Int, convertView_: View?, parent: ViewGroup?): View? {
        var convertView = convertView_
        val viewType = getItemViewType(position)
        if (convertView == null) {
            // Without a recycled view, the view cached for this position is reused before
            // inflating.
            if (viewCache.containsKey(position)) {
                convertView = viewCache[position]
            } else convertView = when (viewType) {
                0 -> {
                    inflater.inflate(R.layout.cell_selector_adbar, parent, false)
                }

                typeNormal -> {
                    inflater.inflate(R.layout.cell_selection_normal, parent, false)
                }

                typeLast -> {
                    inflater.inflate(R.layout.cell_selection_info, parent, false)
                }

                else -> null
            }
        }
        if (convertView != null) {
            viewCache[position] = convertView
            onItemUpdate.updateItem(convertView, position)
        }
        return convertView
    }
}
