/*
 * Handles the answer to a pack-removal request made from the confirmation popup. On success it
 * closes the popup, drops the pack's rows from the fragment's list and tells the host to refresh
 * the affected category; on failure it shows the model's error message in a toast.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.widget.Toast

import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.adapter.PackItem
import com.minotec.net.puzzleplus.selectorScreen.model.PacksModel
import com.minotec.net.puzzleplus.view.Popup

class AskToRemoveCallback(private val popup: Popup,
    private val fragment: PacksFragment, private val packId: String): (PacksModel.RemoveResult)->Unit {
  override fun invoke(result: PacksModel.RemoveResult) {
    if (result.success) {
      popup.dismiss()
      val headerIndex = fragment.items.indexOfFirst { it.type == PackItem.Type.HEADER && it.packData?.id == packId }.takeIf { it >= 0 }
      headerIndex?.let {
        // the removed pack's rows end at the next pack's header
        val lastSeparator = (it until fragment.items.size).firstOrNull { i ->
          val item = fragment.items[i]
          item.type == PackItem.Type.HEADER && item.packData.let { pack -> pack != null && pack.id != packId }
        } ?: fragment.items.lastIndex
        // Removing at the header's index each time shifts the next row into place. For example,
        // rows H(a),B,S,B,H(b) with packId a give header 0 and bound 4, so four rows go; with no
        // later header the bound is the last index, which keeps the final row.
        for (i in it until lastSeparator) {
          fragment.items.removeAt(it)
          fragment.adapter?.notifyItemRemoved(it)
        }
      }
      when (fragment.catId) {
        "~USER" -> {
          fragment.onCatUpdate?.invoke("~USER", result.favIcons)
        }

        "~downloaded" -> {
          if (AppData.instance.online) {
            fragment.onCatUpdate?.invoke("~downloaded", null)
          } else {
            fragment.onCatUpdate?.invoke("*", null)
          }
        }
      }
    } else {
      Toast.makeText(fragment.context, result.errorMsg, Toast.LENGTH_LONG).show()
    }
  }
}
