/*
 * A suspending extension on SelectorActivity that loads the sidebar through its view binding.
 */
package app.selector.actions

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity

suspend fun SelectorActivity.setupUiCoroutine() {
    viewBinding.sidebar.load()
}
