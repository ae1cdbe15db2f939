/*
 * Drives a fixed six-row menu: row 0 uses the ad bar layout, rows 1–4 are selectable normal rows,
 * and row 5 is an info row. Each row view is cached by position and passed to onItemUpdate, which
 * fills in its contents. onItemUpdate is lateinit and must be assigned before the first getView,
 * or that call throws.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.R
import app.ui.callbacks.SelectorDispatchCallback
import java.util.HashMap

internal class MenuAdapter(context: Context) : BaseAdapter() {
    lateinit var onItemUpdate: SelectorDispatchCallback
    private val inflater = LayoutInflater.from(context)
    private val viewCache: HashMap<Int, View> = HashMap()
    private val typeNormal = 1
    private val typeLast = 2
    override fun getCount(): Int {
        return 6
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // There are three types, numbered 0, 1 and 2, matching every value that getItemViewType
        // returns.
        return 3
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            5 -> typeLast
            else -> typeNormal
        }
    }

    override fun isEnabled(position: Int): Boolean {
        // Only normal rows (positions 1–4) react to clicks; the ad bar and the info row do not.
        return getItemViewType(position) == typeNormal
    }

    override fun getView(position: Int, convertView_: View?, parent: ViewGroup?): View? {
        val viewType = getItemViewType(position)
        var convertView = convertView_
        if (convertView == null) {
            // Without a recycled view, the view cached for this position is returned before any
            // new one is inflated.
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
            // Whichever view is used, including one recycled from another row, is stored under
            // this position.
            viewCache[position] = convertView
            onItemUpdate.updateItem(convertView, position)
        }
        return convertView
    }
}
