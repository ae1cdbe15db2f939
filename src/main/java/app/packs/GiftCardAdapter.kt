/*
 * Lists gift cards followed by one stub row, with all rows disabled. Card rows show the code, a
 * comment with the update date substituted for _date_, and a copy button bound to the row
 * position; the stub row is shown as inflated.
 */
package app.packs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.listeners.ColorClickListener
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class GiftCardAdapter(val context: Context, val cards: List<GetBlitzResponse.GiftCard>) : BaseAdapter() {
    val inflater = LayoutInflater.from(context)

    override fun getViewTypeCount(): Int = 2
    /**
     * Type 0 for card rows, 1 for the trailing stub, so recycled views always match their layout;
     * with three cards, positions 0 to 2 are cards and 3 is the stub.
     */
    override fun getItemViewType(position: Int): Int = if (position < cards.size) 0 else 1
    override fun getCount(): Int = cards.size + 1
    override fun getItem(n: Int): Any? = null
    override fun getItemId(position: Int): Long = position.toLong()
    override fun isEnabled(position: Int): Boolean = false
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?) : View? {
        val t = getItemViewType(position)
        var view = convertView
        if (view == null) {
            val res = if (t == 0) R.layout.packpreview_card else R.layout.packpreview_card_stub
            view = this.inflater.inflate(res, parent, false)
        }

        if (view == null) return null

        if (t == 0) {
            // update fields
            val d = Calendar.getInstance()
            // Starting at millis 0 and adding updated_at seconds turns the Unix timestamp into a
            // date, e.g. 86400 lands one day after the epoch.
            d.timeInMillis = 0L
            // value is unix-timestamp
            d.add(Calendar.SECOND, cards.get(position).updated_at.toInt())
            val df: DateFormat = SimpleDateFormat("MM/dd/yyyy")
            view.findViewById<TextView>(R.id.cardCode).text = cards.get(position).card_code
            view.findViewById<TextView>(R.id.cardComment).text =
                    context.getString(R.string.reward_comment).replace("_date_", df.format(d.time))
            view.findViewById<View>(R.id.copyButton).setOnClickListener(ColorClickListener(this, position))
        }

        return view
    }

}
