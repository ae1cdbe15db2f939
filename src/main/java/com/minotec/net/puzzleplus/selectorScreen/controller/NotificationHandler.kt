/*
 * Dispatches a server notification by its type string to one UI action: announcing a new pack,
 * showing the popup_3_days popup, opening the blitz tab for card or blitz wins, or showing a
 * bonus-points popup. Each popup is built from a layout and wired so its ok button dismisses it.
 * It is then added to selector_root and only after that shown. Unknown types fall through the when
 * and do nothing.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import com.minotec.net.puzzleplus.view.Popup

/*
 On network notification
 */
class NotificationHandler(private val activity: SelectorActivity) : Function1<GetNotificationListResponse.Notification, Unit> {

    override fun invoke(serverPush: GetNotificationListResponse.Notification) {
        when (serverPush.type) {
            "newpack" -> {
                // getDataParsed is cast to the data class for this type, so a mismatched payload
                // throws ClassCastException. A null pack ends handling silently.
                val newPackData = (serverPush.getDataParsed() as GetNotificationListResponse.NewPackData).pack ?: return
                activity.showPackAnnounce(newPackData)
            }

            "bonus" -> {
                val bonus = (serverPush.getDataParsed() as GetNotificationListResponse.BonusData).bonus ?: return
                activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END) //Close the notification drawer so the popup is visible
                val popup = Popup(activity)
                popup.setLayout(R.layout.popup_3_days)
                popup.view.findViewById<View>(R.id.ok_btn).setOnClickListener { popup.dismiss() }
                popup.setOnDismiss { }
                // times_until_next_big sets how much progress the popup marks. 1 shows and selects
                // day 2 and hides win_tf. 2 only hides win_tf. 3 shows win_tf, swaps in the prize
                // title, shows and selects day 2, and shows day 3. Any other value keeps the
                // layout defaults.
                when (bonus.times_until_next_big) {
                    1 -> {
                        popup.view.findViewById<View>(R.id.day2).visibility = View.VISIBLE
                        // setImageState with state_selected and merge false replaces the drawable
                        // state, so the circle draws in its selected look.
                        popup.view.findViewById<ImageView>(R.id.day2_circle).setImageState(intArrayOf(android.R.attr.state_selected), false)
                        popup.view.findViewById<View>(R.id.win_tf).visibility = View.GONE
                    }

                    2 -> {
                        popup.view.findViewById<View>(R.id.win_tf).visibility = View.GONE
                    }

                    3 -> {
                        popup.view.findViewById<View>(R.id.win_tf).visibility = View.VISIBLE
                        popup.view.findViewById<TextView>(R.id.title_tf).text = activity.resources.getString(R.string.popup_3_days_title_prize)
                        popup.view.findViewById<View>(R.id.day2).visibility = View.VISIBLE
                        popup.view.findViewById<ImageView>(R.id.day2_circle).setImageState(intArrayOf(android.R.attr.state_selected), false)
                        popup.view.findViewById<View>(R.id.day3).visibility = View.VISIBLE
                    }
                }
                // The popup is attached to selector_root before show, so it overlays the selector
                // screen.
                activity.findViewById<FrameLayout>(R.id.selector_root).addView(popup)
                popup.show()
            }

            "win_card" -> {
                // The two openBlitzTab flags differ by type: true, false for win_card and false,
                // true for win_blitz.
                activity.openBlitzTab(true, false)
            }

            "win_blitz" -> {
                activity.openBlitzTab(false, true)
            }

            "bonus_reward" -> {
                activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END) //Close the notification drawer so the popup is visible
                // gotBfb stays 0 when the payload has no give entry, so the popup then reports
                // zero using the plural text.
                var gotBfb = 0
                (serverPush.getDataParsed() as GetNotificationListResponse.BonusRewardData).give?.let {
                    gotBfb = it.bfb
                }

                val popup = Popup(activity)
                popup.setLayout(R.layout.popup_bonus_points)
                // For example, gotBfb 1 picks the singular string and 3 picks the plural. In both
                // cases _points_ is replaced by the number.
                popup.view.findViewById<TextView>(R.id.title_tv).text = activity.resources.getString(
                        if (gotBfb == 1) R.string.popup_bonus_points_single else R.string.popup_bonus_points_plural
                ).replace("_points_", gotBfb.toString())
                popup.view.findViewById<View>(R.id.ok_btn).setOnClickListener { popup.dismiss() }
                activity.findViewById<FrameLayout>(R.id.selector_root).addView(popup)
                popup.show()
            }
        }
    }
}
