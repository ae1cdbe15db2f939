/*
 * Feeds an AdapterView with either gift cards or notification-center entries, the mode being fixed
 * by which constructor is used. Both modes report one row more than cards holds, and that trailing
 * row is a padding layout with no data behind it. getItemViewType maps each position to a layout
 * type. getView inflates that layout when no recycled view is supplied and fills it from the item
 * at that position. getAgeStr turns a notification's age, counted in seconds, into a relative
 * label. isEnabled decides which rows take list clicks.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse.GiftCard
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import com.minotec.net.puzzleplus.selectorScreen.view.DiffSelectorClickListener
import com.minotec.net.puzzleplus.view.AlphaImage
import java.text.SimpleDateFormat
import java.util.Calendar

// classId 0: gift card list, classId 1: notification center list
class GCardsAdapter private constructor(context: Context, val cards: List<Any>, private val classId: Int) : BaseAdapter() {
    private var inflater: LayoutInflater
    private var context: Context
    /**
     * Argument order alone selects the mode: (context, cards) gives classId 0, and (cards,
     * context) gives classId 1.
     */
    constructor(context: Context, cards: List<Any>) : this(context, cards, 0)

    constructor(cards: List<Any>, context: Context) : this(context, cards, 1) {
        println("-------------")
    }

    init {
        inflater = LayoutInflater.from(context)
        this.context = context
    }

    /**
     * The result is cards.size + 1 in every mode, the last position being the padding row. An
     * empty list therefore still shows one row.
     */
    override fun getCount(): Int {
        return when (classId) {
            0 -> {
                cards.size
            }
            1 -> {
                cards.size
            }
            else -> {
                cards.size
            }
        } + 1
    }

    /**
     * The count must exceed every type getItemViewType returns so that recycled views are kept
     * apart per layout: types 0–1 in gift card mode, 0–8 in notification mode.
     */
    override fun getViewTypeCount(): Int {
        return when(classId) {
            0 -> {
                2
            }
            else -> {
                9
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (classId) {
            0 -> {
                // Example: with 3 cards, positions 0–2 are type 0 and position 3 is the padding
                // type 1.
                if (position < cards.size) 0 else 1
            }
            else -> {
                when {
                    position < cards.size -> {
                        // Every notification in cards must carry one of the type strings below.
                        // Any other string throws, here and in getView.
                        when ((cards[position] as GetNotificationListResponse.Notification).type) {
                            "newblitz" -> {
                                // A newblitz whose parsed data has a next_card gets the gift card
                                // layout (type 7). Without a next_card it gets the blitz icon
                                // layout (type 3).
                                when(((cards[position] as GetNotificationListResponse.Notification).getDataParsed() as GetNotificationListResponse.NewBlitzData).next_card) {
                                    null -> 3
                                    else -> 7
                                }
                            }
                            "endblitz" -> 4
                            "win_blitz" -> 5
                            "win_card" -> 6
                            "bonus_reward" -> 1
                            "newpack" -> 2
                            "bonus" -> 0
                            else -> throw Exception("unknown notification type")
                        }
                    }
                    else -> 8
                }
            }
        }



    }

    /**
     * Under one day, including any negative age, the result is the today string. Under 7 days the
     * age counts whole days, under 30 days whole weeks, and beyond that whole 30-day months,
     * always rounded down. Example: age 1,300,000 is at least 604,800 and below 2,592,000, so num
     * = 1,300,000 / 604,800 = 2, joined with a space to R.string.weeks.
     */
    fun getAgeStr(age: Long):String  {
        if(age < 24 * 60 * 60) {
            return context.resources.getString(R.string.today)
        }

        val num = when {
            age < 7 * 24 * 60 * 60 -> {
                age / (24 * 60 * 60)
            }
            age < 30 * 24 * 60 * 60 -> {
                age / (7 * 24 * 60 * 60)
            }
            else -> {
                age / (30 * 24 * 60 * 60)
            }
        }

        // The same thresholds pick the unit. The singular resource is used only when num is
        // exactly 1.
        var numstr = ""
        when {
            age < 7 * 24 * 60 * 60 -> {
                numstr = context.resources.getString(if(num == 1L) R.string.day else R.string.days)
            }
            age < 30 * 24 * 60 * 60 -> {
                numstr = context.resources.getString(if(num == 1L) R.string.week else R.string.weeks)
            }
            else -> {
                numstr = context.resources.getString(if(num == 1L) R.string.month else R.string.months)
            }
        }


        return  "$num $numstr"
    }

    /**
     * A recycled convertView arrives only for the same view type, so it already has the layout for
     * type and only its contents are rebound.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val type = getItemViewType(position)
        return when(classId) {
            0 -> {
                if (convertView == null) {
                    convertView = inflater.inflate(if (type == 0) R.layout.item_gcard else R.layout.item_gcard_padding, parent, false)
                }
                if (convertView == null) {
                    return null
                } else {
                    if (type == 0) {
                        // updated_at is read as seconds since the epoch. Example: 86400 becomes
                        // 86,400,000 ms, which is 01/02/1970 in UTC; the device's default time
                        // zone can shift the printed day.
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = 0
                        cal.add(Calendar.SECOND, (cards[position] as GiftCard).updated_at.toInt())
                        val format2 = SimpleDateFormat("MM/dd/yyyy")
                        convertView!!.findViewById<TextView>(R.id.code_tv).text =
                            (cards[position] as GiftCard).card_code
                        convertView!!.findViewById<TextView>(R.id.date_tv).text =
                            context.getString(R.string.gcard_list_won)
                                .replace("_date_", format2.format(cal.time))

                        // Rows are disabled for list clicks in this mode, so the redeem button
                        // carries its own listener built from this adapter and the row position.
                        convertView!!.findViewById<View>(R.id.redeem_btn).setOnClickListener(
                            DiffSelectorClickListener(
                                this,
                                position
                            )
                        )
                    }
                    return convertView
                }
            }
            else -> {
                // Types 3 and 4 share the icon layout, and types 6 and 7 share the gift card
                // layout. They differ only in what is bound below.
                if(convertView == null) {
                    when(type) {
                        0 -> {
                            convertView = inflater.inflate(R.layout.item_not_center_daily_bonus, parent, false)
                        }
                        1 -> {
                            convertView = inflater.inflate(R.layout.item_not_center_bonus_pack, parent, false)
                        }
                        2 -> {
                            convertView = inflater.inflate(R.layout.item_not_center_round_icon, parent, false)
                        }
                        3 -> {
                            convertView = inflater.inflate(R.layout.item_not_center_icon, parent, false)
                        }
                        4 -> {
                            convertView = inflater.inflate(R.layout.item_not_center_icon, parent, false)
                        }
                        5 -> {
                            convertView = inflater.inflate(R.layout.item_not_center_blitz_win, parent, false)
                        }
                        6 -> {
                            convertView = inflater.inflate(R.layout.item_not_center_gcard, parent, false)
                        }
                        7 -> {
                            convertView = inflater.inflate(R.layout.item_not_center_gcard, parent, false)
                        }
                        8 -> {
                            convertView = inflater.inflate(R.layout.item_not_center_padding, parent, false)
                        }
                        else -> throw Exception("unknown notification type")
                    }
                }
                if (convertView == null) {
                    null
                } else {
                    run {
                        when (type) {
                            0 -> {
                                convertView!!.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_daily_bonus_no_bonus)
                                convertView!!.findViewById<TextView>(R.id.desc_tf).text =context.getString(R.string.notification_center_daily_bonus_no_bonus)
                            }
                            1 -> {
                                val not = cards[position] as GetNotificationListResponse.Notification
                                val data = not.getDataParsed() as GetNotificationListResponse.BonusRewardData

                                // The plural text is used only when give is present with bfb above
                                // 1, and its _bonus_ placeholder takes the count; bfb 3 puts 3
                                // there. A missing give, or a bfb of 1 or less, gets the single
                                // text.
                                convertView!!.findViewById<TextView>(R.id.desc_tf).text = when {
                                    data.give != null -> {
                                        if (data.give!!.bfb > 1) {
                                            context.getString(R.string.notification_center_daily_bonus_plural)
                                                .replace("_bonus_", data.give!!.bfb.toString())
                                        } else {
                                            context.getString(R.string.notification_center_daily_bonus_single)
                                        }
                                    }
                                    else -> {
                                        context.getString(R.string.notification_center_daily_bonus_single)
                                    }
                                }
                            }
                            2 -> {
                                val not = cards[position] as GetNotificationListResponse.Notification
                                val data = not.getDataParsed() as GetNotificationListResponse.NewPackData
                                // With no pack, this branch binds nothing, and only the red dot
                                // and time below are set.
                                if(data.pack != null) {
                                    convertView!!.findViewById<AlphaImage>(R.id.icon).load(data.pack!!.url+"0000/icon.jpg", 25f)
                                    convertView!!.findViewById<TextView>(R.id.desc_tf).text =
                                        context.resources.getString(R.string.notification_center_daily_pack).replace("_pack_", data.pack!!.name)
                                }
                            }
                            3 -> { // blitz start
                                convertView!!.findViewById<ImageView>(R.id.icon_bg).setImageResource(R.drawable.notification_bg_blitz_start)
                                convertView!!.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_notification_blitz_start)
                                convertView!!.findViewById<TextView>(R.id.desc_tf).text = context.getString(R.string.notification_center_blitz_start)
                            }
                            4 -> { // blitz end
                                val not = cards[position] as GetNotificationListResponse.Notification
                                convertView!!.findViewById<ImageView>(R.id.icon_bg).setImageResource(R.drawable.notification_bg_blitz_end)
                                convertView!!.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_notification_blitz_end)
                                convertView!!.findViewById<TextView>(R.id.time_tf).text = getAgeStr(not.age)
                                convertView!!.findViewById<TextView>(R.id.desc_tf).text = context.getString(R.string.notification_center_blitz_end)
                            }
                            5 -> { // blitz win
                            }
                            6 -> { // gcard win
                                val not = cards[position] as GetNotificationListResponse.Notification
                                val data = not.getDataParsed() as GetNotificationListResponse.WinGCardData
                                convertView!!.findViewById<ImageView>(R.id.icon_bg).setImageResource(R.drawable.notification_bg_win_card)
                                convertView!!.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.gift_card)
                                convertView!!.findViewById<TextView>(R.id.desc_tf).text = context.getString(R.string.notification_center_blitz_win_gcard).replace("_price_", data.nominal)
                            }
                            7 -> { // blitz next gcard
                                val not = cards[position] as GetNotificationListResponse.Notification
                                val data = not.getDataParsed() as GetNotificationListResponse.NewBlitzData
                                convertView!!.findViewById<ImageView>(R.id.icon_bg).setImageResource(R.drawable.notification_bg_blitz_start)
                                convertView!!.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.gift_card)
                                // getItemViewType picks type 7 only for a non-null next_card,
                                // while the elvis still keeps the replacement argument non-null.
                                convertView!!.findViewById<TextView>(R.id.desc_tf).text = context.getString(R.string.notification_center_blitz_start_gcard).replace("_price_", data.next_card ?: "???")
                            }
                            8 -> {// padding
                            }
                            else -> throw Exception("unknown notification type")
                        }
                        // The padding row has no notification behind it, so this guard skips it.
                        // The safe calls skip layouts that lack a red_dot or time_tf view.
                        // Unviewed notifications show the dot.
                        if (position < cards.size) {
                            convertView!!.findViewById<ImageView>(R.id.red_dot)?.visibility = if ((cards[position] as GetNotificationListResponse.Notification).viewed) View.GONE else View.VISIBLE
                            convertView!!.findViewById<TextView>(R.id.time_tf)?.text = getAgeStr((cards[position] as GetNotificationListResponse.Notification).age)
                        }
                        convertView
                    }
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return when (classId) {
            0 -> {
                position.toLong()
            }
            else -> {
                position.toLong()
            }
        }
    }

    /**
     * getView reads row data from cards by position rather than through this method, which returns
     * null for every position.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    /**
     * In gift card mode no row takes list clicks, so only the redeem button acts. In notification
     * mode every real notification is enabled and the trailing padding row is not.
     */
    override fun isEnabled(position: Int):Boolean {
        return when(classId) {
            0 -> {
                false
            }
            else -> {
                if(position < cards.size) {
                    true
                } else {
                    false
                }
            }
        }
    }
}
