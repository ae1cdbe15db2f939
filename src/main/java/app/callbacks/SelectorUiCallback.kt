/*
 * Handles a hint use in the game activity, a highlight glow step, a selector load result, a
 * category pack pick and a tag pick, chosen by the kind fixed at construction. Each branch casts
 * target and argument to its kind's types, so a mismatch or a null argument throws, and every call
 * returns Unit.
 */
package app.callbacks

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.gameScreen.view.game.Highlight
import com.minotec.net.puzzleplus.managers.GameData
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView
import fragments.CategoryFragment
import fragments.PackPreviewFragment
import fragments.TagsFragment
import kotlin.jvm.internal.Ref
import kotlin.math.sin
import panels.TagPanelFragment
import selection.SelectorTask
import tasks.GameTask

@Suppress("MemberVisibilityCanBePrivate")
class SelectorUiCallback(val kind: Int, val target: Any?) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        // Note: Cast calls must be on the right class as the object is parameterized during instantiation
        when (kind) {

            0 -> (o!! as Boolean).also { populated ->

                with(target!! as GameActivity) {
                    if (populated) {

                        // The goal count drops by one but never below zero: 3 becomes 2 and 0
                        // stays 0; the IntRef carrying the new count goes to GameTask kind 2.
                        val t = Ref.IntRef()
                        t.element = selectedGoal.count - 1
                        if (t.element < 0) t.element = 0
                        selectedGoal.count = t.element

                        updateHints()

                        runOnUiThread(GameTask(this, 2, t))
                    }

                    // ActivityTask kind 0 runs whether or not anything was populated.
                    runOnUiThread(ActivityTask(this, 0))
                }

            }

            1 -> (o!! as Float).also { t ->

                with(target!! as Highlight) {
                    // sin(πt)·0.5 gives 0 at t=0, 0.5 at t=0.5 and 0 again at t=1, so the glow
                    // pulses once; an inactive highlight is held at 0.
                    glow = (sin(Math.PI * t) * 0.5f).toFloat()
                    if (!active) glow = 0.0f
                    surface.requestRender()
                }

            }

            2 -> (o!! as Boolean).also { populated ->

                with(target!! as SelectorActivity) {
                    runOnUiThread(SelectorTask(this, populated, 1))
                }

            }

            3 -> (o!! as GameData).also { stat ->

                with(target!! as CategoryFragment) {
                    val host = activity
                    host?.also { cs ->

                        val tagPanel = cs.supportFragmentManager.findFragmentByTag("tag_panel") as TagPanelFragment?
                        val v = cs.supportFragmentManager.findFragmentByTag("pp_fragment") as PackPreviewFragment?
                        val plusPager = v?.view as PackPreviewView?
                        plusPager?.state?.also {
                            tagPanel?.settings?.previewState = it
                        }

                    }
                    // The preview state is copied before the popup closes and the listener
                    // receives the pack.
                    popupDialog?.dismiss()
                    listener?.onPackSelected(stat)
                }

            }

            else -> (o!! as Tag).also { tag ->

                with(target!! as TagsFragment) {
                    selectTag(tag)
                }

            }
        }
        return Unit
    }

}
// End of file: SelectorUiCallback
