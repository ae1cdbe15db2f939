/*
 * Backs a two-row list with the cell_confirm layout: row 0 shows the confirm text and row 1 shows
 * the refuse text. Both rows are clickable, and no data items are exposed.
 */
package app.ui.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.TextView
import app.R

class ConfirmAdapter(context: Context, private val confText: String, private val refuseText: String) :
        BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun isEnabled(position: Int): Boolean {
        return position < 2
    }

    override fun getView(position: Int, convertView_: View?, parent: ViewGroup?): View? {
        var convertView = convertView_
        // A recycled view is reused; a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_confirm, parent, false)
        }
        if (convertView != null) {
            convertView.setPadding(0, 0, 0, 0)
            // Layout params and padding are reset on every bind, so recycled views also come out
            // centered and wrap-content wide.
            val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            params.gravity = Gravity.CENTER
            convertView.findViewById<TextView?>(R.id.textView)?.layoutParams = params
            if (position == 0) {
                convertView.findViewById<TextView>(R.id.textView).text = confText
            }
            if (position == 1) {
                convertView.findViewById<TextView>(R.id.textView).text = refuseText
            }
        }
        return convertView
    }
}
