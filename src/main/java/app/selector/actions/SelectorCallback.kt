/*
 * Handles results for the selector screen. Mode 0 takes a notification and reacts by its type: it
 * shows a win dialog, builds a bonus dialog into the activity container, or adds a new pack. Any
 * other mode takes a category load result and either shows it or reports the error. The parameter
 * is cast without checks, so callers must pass the type each mode expects.
 */
package app.selector.actions

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNotificationListResponse
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import core.PackConverter
import app.blitz.FooterClickListener
import app.blitz.PickerClickListener
import app.selector.model.SelectorModel
import app.ui2.DialogView

class SelectorCallback(private val activity: SelectorActivity, private val mode: Int) : (Any?) -> Unit {

    override fun invoke(param: Any?) {
        when (mode) {
            0 -> {
                // Throws if param is null or not a Notification.
                val note = param as GetNotificationListResponse.Notification
                // Types not listed here are ignored.
                when (note.type) {
                    "win_card" -> {
                        activity.showWinDialog(true, false)
                    }
                    "win_blitz" -> {
                        activity.showWinDialog(false, true)
                    }
                    "bonus" -> {
                        // A null bonus means no dialog is shown at all.
                        val bonus = (note.dataParsed as GetNotificationListResponse.BonusData).bonus
                        if (bonus != null) {
                            val binding = activity.viewBinding
                            binding.drawer.b(Gravity.END)
                            val dialog = DialogView(activity)

                            dialog.layout = R.layout.dialog_bonus
                            dialog.view.findViewById<View>(R.id.footer_button)
                                .setOnClickListener(PickerClickListener(1, dialog))
                            // Dismissal triggers a no-op action.
                            dialog.setOnDismiss(NoOpAction())

                            // 1 shows the normal container with the card in its selected state and
                            // hides blitz. 2 only hides blitz. 3 shows both, sets the congrats
                            // text and reveals bonus_blitz. Other values keep the layout's
                            // defaults.
                            when (bonus.times_until_next_big) {
                                1 -> {
                                    dialog.view.findViewById<View>(R.id.container_normal)
                                        .visibility = View.VISIBLE
                                    dialog.view.findViewById<ImageView>(R.id.bonus_card)
                                        .setImageState(intArrayOf(android.R.attr.state_selected), false)
                                    dialog.view.findViewById<View>(R.id.container_blitz)
                                        .visibility = View.GONE
                                }
                                2 -> {
                                    dialog.view.findViewById<View>(R.id.container_blitz)
                                        .visibility = View.GONE
                                }
                                3 -> {
                                    dialog.view.findViewById<View>(R.id.container_blitz)
                                        .visibility = View.VISIBLE
                                    (dialog.view.findViewById<View>(R.id.container_blitz_text)
                                            as TextView).text = activity.resources
                                        .getString(R.string.congrats)
                                    dialog.view.findViewById<View>(R.id.container_normal)
                                        .visibility = View.VISIBLE
                                    dialog.view.findViewById<ImageView>(R.id.bonus_card)
                                        .setImageState(intArrayOf(android.R.attr.state_selected), false)
                                    dialog.view.findViewById<View>(R.id.bonus_blitz)
                                        .visibility = View.VISIBLE
                                }
                            }
                            // The dialog is attached to the container before it is shown.
                            binding.container.addView(dialog)
                            dialog.show()
                        }
                    }
                    "bonus_reward" -> {
                        val binding = activity.viewBinding
                        binding.drawer.b(Gravity.END)

                        // Stays 0 when the notification carries no give data.
                        var reward = 0
                        val give = (note.dataParsed as GetNotificationListResponse.BonusRewardData).give
                        if (give != null) {
                            reward = give.bfb
                        }

                        val dialog = DialogView(activity).apply {
                            layout = R.layout.dialog_completed_bonus
                        }
                        dialog.view.findViewById<TextView>(R.id.bonus_win).text =
                            activity.resources.getString(
                                if (reward == 1) R.string.notif_claimed_bonus1
                                else R.string.notif_claimed_bonus
                            ).replace("_points_", "$reward")
                        dialog.view.findViewById<View>(R.id.footer_button)
                            .setOnClickListener(FooterClickListener(1, dialog))

                        binding.container.addView(dialog)
                        dialog.show()
                    }
                    "newpack" -> {
                        val dailyPack = (note.dataParsed as GetNotificationListResponse.NewPackData).pack
                        if (dailyPack != null) {
                            // The pack is converted before being handed to the activity; a null
                            // pack is skipped.
                            val pack = PackConverter.convert(dailyPack)
                            activity.addPack(pack)
                        }
                    }
                }
            }
            else -> {
                // Throws if param is not a LoadResult.
                val res = param as SelectorModel.LoadResult
                val categories = res.data
                // Null data is treated as a failed load.
                if (categories != null) {
                    activity.showCategories(categories, SelectorActivity.SelectorTab.CATEGORIES_HISTORY)
                } else {
                    // On failure the categories tab is marked active again and the error message
                    // is shown as a toast.
                    activity.viewBinding.navigationTabs.categoriesTab.isActive = true
                    Toast.makeText(activity, res.errorMsg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
