/*
 * Routes ListView item taps to either a ListDrawerMenu or a ConfirmMenu, with the constructor used
 * recording which target it holds.
 */
package com.minotec.net.puzzleplus.view.fragment

import android.view.View
import android.widget.AdapterView

import com.minotec.net.puzzleplus.gameScreen.view.menu.fragment.ConfirmMenu

class ListDrawerMenuItemClickListener: AdapterView.OnItemClickListener {

  private val classId: Int
  private val target: Any

  constructor(menu: ListDrawerMenu) {
    this.classId = 0
    this.target = menu
  }

  constructor(menu: ConfirmMenu) {
    this.classId = 1
    this.target = menu
  }

  override fun onItemClick(list: AdapterView<*>, view: View, i: Int, l: Long) {
    when(classId) {
      0 -> (target as ListDrawerMenu).onItemClick?.invoke(i, view)
      // Position 0 confirms, 1 refuses; other positions do nothing, as does a null listener.
      1 -> when(i) {
        0 -> (target as ConfirmMenu).listener?.onConfirm()
        1 -> (target as ConfirmMenu).listener?.onRefuse()
      }
    }
  }

}
