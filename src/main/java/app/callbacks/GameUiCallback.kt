/*
 * Runs one of six reactions chosen by the kind fixed at construction; each branch casts target and
 * argument to the types its kind expects, so a mismatch or a null argument throws. Kinds 0 to 4
 * serve the game activity, a tray, a category fragment, a tags fragment and a categories fragment;
 * any other kind shows a pack preview page, and every call returns Unit.
 */
package app.callbacks

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray
import com.minotec.net.puzzleplus.managers.GameData
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView
import fragments.CategoriesFragment
import fragments.CategoryFragment
import fragments.CloseClickListener
import fragments.ConfirmClickListener
import fragments.TagsFragment
import popups.PopupPanel
import settings.AppSettings

@Suppress("MemberVisibilityCanBePrivate")
class GameUiCallback(val kind: Int, val target: Any?) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        // Note: Cast calls must be on the right class as the object is parameterized during instantiation
        when (kind) {

            // The error value is used only for the cast; the activity's UI thread then runs UiTask
            // kind 0.
            0 -> (o!! as Error).also {

                with(target!! as GameActivity) {
                    runOnUiThread(UiTask(0, this))
                }

            }

            1 -> (o!! as Float).also { t ->

                with(target!! as Tray) {
                    gap?.also { gap ->
                        val offset = (pieceSize * density + spacing)
                        // With pieceSize 10, density 2 and spacing 4 the offset is 24, so t of 0,
                        // 0.5 and 1 gives a gap offset of 24, 12 and 0.
                        gap.offset = (1-t) * offset
                    }
                    rebuildVertices()
                    surface.requestRender()
                }

            }

            2 -> (o!! as String).also { categoryName ->

                with(target!! as CategoryFragment) {
                    // requireContext would throw on a detached fragment, so the popup is only
                    // built while a context exists.
                    if (context != null) {
                        val goal = PopupPanel(requireContext())
                        goal.setLayout(2131558518)

                        (view as ViewGroup).addView(goal)

                        val curGoalTitle = if (category == "~USER") {
                            resources.getString(2131821006)
                        } else if (AppSettings.instance.isPremium) {
                            resources.getString(2131821003)
                        } else {
                            resources.getString(2131821007)
                        }
                        goal.getView().findViewById<TextView>(R.id.label).text = curGoalTitle

                        goal.getView().also { v ->
                            v.findViewById<View>(R.id.ok).visibility = View.GONE
                            // With ok hidden, cancel is the button that confirms, and it carries
                            // the category name.
                            v.findViewById<View>(R.id.cancel).setOnClickListener(ConfirmClickListener(goal, this, categoryName))

                            v.findViewById<Button>(R.id.help)?.setOnClickListener(
                                    CloseClickListener(goal, 1))
                        }
                        goal.show()
                    }
                }

            }

            3 -> (o!! as GameData).also { stat ->

                with(target!! as TagsFragment) {
                    // If preview is null, previewState becomes null too, since also runs on the
                    // null result.
                    preview?.state.also { previewState = it }
                    listener?.onPackSelected(stat)
                }

            }

            4 -> (o!! as Fragment).also { frag ->

                with(target!! as CategoriesFragment) {
                    // Only the dialog the fragment still holds is cleared; any other closed
                    // fragment leaves it in place.
                    if (frag == popupDialog) {
                        popupDialog = null
                    }
                }

            }

            else -> (o!! as Int).also { item ->

                with(target!! as PackPreviewView) {
                    showPage(item)
                }

            }
        }
        return Unit
    }

}
// End of file: GameUiCallback
