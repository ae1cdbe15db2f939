/*
 * Reacts to finished list loads and pack picks by the kind fixed at construction, casting target
 * and argument to that kind's types, so a mismatch or a null argument throws. Kinds 0 to 3 update
 * the game activity, a pack fragment, a category fragment and a library fragment; any other kind
 * hands a pack picked in the tags fragment on to its listener.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.managers.GameData
import com.minotec.net.puzzleplus.selectorScreen.view.popup.PackPreviewView
import fragments.CategoryFragment
import fragments.LibraryFragment
import fragments.PackFragment
import fragments.PackPreviewFragment
import fragments.TagsFragment
import panels.TagPanelFragment

@Suppress("MemberVisibilityCanBePrivate")
class ListUpdateCallback(val kind: Int, val target: Any?) : (Any?) -> Any? {

    override operator fun invoke(o: Any?): Any? {
        // Note: Cast calls must be on the right class as the object is parameterized during instantiation
        when (kind) {

            0 -> (o!! as Boolean).also { populated ->

                with(target!! as GameActivity) {
                    binding.progressBar.visibility = View.INVISIBLE
                    // The progress bar hides either way; the toast appears only when nothing was
                    // populated.
                    if (!populated) {
                        Toast.makeText(this, resources.getString(2131821056), Toast.LENGTH_SHORT).show()
                    }
                }

            }

            // The flag is ignored: the loader is cancelled and the list refreshed before the
            // content view replaces the loading and error views.
            1 -> (o!! as Boolean).also {

                with(target!! as PackFragment) {
                    loader?.cancel()
                    viewBinding.loadingView.visibility = View.INVISIBLE
                    setExpanded(false)
                    updateList()
                    viewBinding.errorView.visibility = View.INVISIBLE
                    viewBinding.contentView.visibility = View.VISIBLE
                }

            }

            2 -> (o!! as List<*>).also { list ->

                with(target!! as CategoryFragment) {
                    adapter?.setItems("~USER", list)
                }

            }

            3 -> (o!! as List<*>).also { games ->

                with(target!! as LibraryFragment) {
                    adapter?.setItems("~USER", games)
                }

            }

            else -> (o!! as GameData).also { stat ->

                with(target!! as TagsFragment) {
                    // activity is null while the fragment is detached, and the preview state is
                    // then not copied.
                    val cs = activity
                    cs?.also { cs ->
                        val tagPanel = cs.supportFragmentManager.findFragmentByTag("tag_panel") as TagPanelFragment?
                        val v = cs.supportFragmentManager.findFragmentByTag("pp_fragment") as PackPreviewFragment?
                        (v?.view as PackPreviewView?)?.apply {
                            state?.also {
                                tagPanel?.settings?.previewState = it
                            }
                        }
                    }
                    // The preview state reaches the tag panel settings before the popup closes and
                    // the listener gets the pack.
                    popupDialog?.dismiss()
                    listener?.onPackSelected(stat)
                }

            }
        }
        return Unit
    }

}
// End of file: ListUpdateCallback
