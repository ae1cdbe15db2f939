/*
 * Routes a click to one of several screen actions, chosen by the integer given at construction.
 * Each branch casts the held object to the class it expects, then drives that screen's views, a
 * search adapter, a background delete coroutine or a crop dialog. Because construction fixes the
 * pairing, a type and object that do not match fail the cast only when the view is clicked.
 */
package app.selector

import android.view.View
import app.concurrency.DispatcherHolder
import app.packs.PackListHost
import app.support.CoroutineLauncher
import app.ui2.DialogView
import com.minotec.net.puzzleplus.selectorScreen.controller.adapter.SearchAdapter

/**
 * Click listener shared by several screens: [type] selects the action and
 * [fragment] is the object it acts on.
 */
class ClickDispatcher(
  val type: Int,
  val fragment: Any
) : View.OnClickListener {
  override fun onClick(view: View) {
    // Each cast throws ClassCastException if the held object is not the class its branch expects,
    // and any type outside 0 to 4 takes the crop branch.
    when (type) {
      0 -> (fragment as PackListFragment).onActionClicked()
      1 -> run {
        val ofg = fragment as OptionsFragment
        ofg.setOptionsVisible(false)
        ofg.viewBinding.optionsPanel.setVisibility(View.INVISIBLE)
        ofg.viewBinding.contentPanel.setVisibility(View.VISIBLE)
      }
      2 -> run {
        val sfg = fragment as SearchFragment
        sfg.viewBinding.searchField.setText("")

        // Focus is cleared only when an adapter is attached; otherwise only the text is emptied.
        if(sfg.viewBinding.searchField.adapter != null){
          val adapter=sfg.viewBinding.searchField.adapter as SearchAdapter
          adapter.isCleared=true
          sfg.viewBinding.searchField.clearFocus()
        }

      }
      3 -> (fragment as SelectorFragment).tabSetup?.perform()
      4 -> run {
        val pfg = fragment as ImagePickerFragment
        pfg.viewBinding.progressBar.setVisibility(View.VISIBLE)
        CoroutineLauncher.launch(androidx.lifecycle.S_2.a(pfg.model), DispatcherHolder.background, null, DeleteSelectedCoroutine(pfg, null), 2)
      }
      else -> run {
        val cdv = fragment as PackListHost
        val croppedImage = cdv.getCropData()
        // Without crop data nothing is called and the dialog stays open.
        if (croppedImage != null) {
          cdv.onCrop?.invoke(croppedImage)
          DialogView.dismiss(cdv)
        }
      }
    }
  }
}
