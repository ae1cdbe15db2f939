/*
 * Reacts to a purchase request, a finished tray animation, a tag list and a category pick, chosen
 * by kind; each branch casts target and argument to its kind's types, so a mismatch or a null
 * argument throws. The second constructor fixes kind 3, which no branch names, so it reaches the
 * else branch with a categories fragment as target. A purchase first checks the coin balance and
 * only then launches a job in the view model's scope.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import catalog.PackNames
import catalog.PackPrices
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray
import com.minotec.net.puzzleplus.managers.UserManager
import com.minotec.net.puzzleplus.managers.GameData
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView
import fragments.CategoriesFragment
import fragments.PackPreviewFragment
import fragments.TagsFragment
import kotlinx.coroutines.launch
import panels.TagPanelFragment
import viewmodel.PurchaseJob

@Suppress("MemberVisibilityCanBePrivate")
class PanelUiCallback: (Any?) -> Any? {

    val kind: Int
    val target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(fragment: CategoriesFragment) {
        this.kind = 3
        this.target = fragment
        SelectorActivity.Section.CATEGORIES
    }

    override fun invoke(o: Any?): Any? {
        // Note: Cast calls must be on the right class as the object is parameterized during instantiation
        when (kind) {

            0 -> (o!! as Int).also { categoryPosition ->

                with(target!! as GameActivity) {
                    binding.progressBar.visibility = View.INVISIBLE

                    // glSurface may be null; when present, SurfaceTask kind 1 is queued on its GL
                    // thread.
                    glSurface?.let { it.queueEvent(SurfaceTask(1, it)) }

                    val goal = viewModel
                    val categoryName = PackNames.nameFor(categoryPosition)
                    val pairs = PurchaseCallback(0, this)
                    val isEmpty = PurchaseListener(0, this)

                    // Check if we have enough coins to buy the puzzle.
                    val coins = UserManager.profile.coins

                    val price = PackPrices.priceFor(categoryPosition)
                    // Only a balance below the price is refused: 50 coins against a price of 80
                    // shows the toast and clears busy, while 80 against 80 launches the purchase.
                    if (coins < price) {
                        Toast.makeText(this, resources.getString(2131820751), Toast.LENGTH_SHORT).show()
                        setBusy(false)
                    } else {
                        // viewModelScope ties the job to the view model, so clearing the view
                        // model cancels it.
                        goal.viewModelScope.launch(
                                block = PurchaseJob(price, categoryPosition, isEmpty, categoryName, this, pairs, null))
                    }
                }

            }

            1 -> (o!! as Boolean).also { finish ->

                (target!! as Tray).apply {
                    // The animation is dropped and its progress reset before the vertices are
                    // rebuilt, and restore runs only when the animation did not finish.
                    pendingAnimation = null
                    animationProgress = 0.0f
                    rebuildVertices()

                    surface.requestRender()

                    if (!finish) {
                        restore()
                    }
                }

            }

            2 -> (o!! as List<*>).also { list ->

                with(target!! as TagsFragment) {
                    adapter?.setItems("~USER", list)
                }

            }

            else-> (o!! as GameData).also { stat ->

                with(target!! as CategoriesFragment) {
                    // As with the other pack picks, the preview state reaches the tag panel
                    // settings before the popup closes, but here the pack is routed to the
                    // categories section.
                    val cs = activity
                    cs?.also { cs ->
                        val tagPanel = cs.supportFragmentManager.findFragmentByTag("tag_panel") as TagPanelFragment?
                        val v = cs.supportFragmentManager.findFragmentByTag("pp_fragment") as PackPreviewFragment?
                        (v?.view as PackPreviewView?)?.also { previewView ->
                            previewView.state?.also {
                                tagPanel?.settings?.previewState = it
                            }
                        }
                    }
                    popupDialog?.dismiss()
                    router?.show(stat, SelectorActivity.Section.CATEGORIES)
                }

            }
        }
        return Unit
    }

}
// End of file: PanelUiCallback
