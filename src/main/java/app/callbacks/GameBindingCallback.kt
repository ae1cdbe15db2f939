/*
 * Answers a game activity's confirm dialog: both answers return the side menu to its first page,
 * and confirming also clears the selection and passes the end gravity to b.
 */
package app.callbacks

import android.view.Gravity
import app.ui.callbacks.ConfirmDialogFragment
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity

class GameBindingCallback(val activity: GameActivity) : ConfirmDialogFragment.ConfirmListener {

    override fun onConfirm() {
        with(activity) {
            select(null)

            binding.sideMenu.setCurrentItem(0, true)
            binding.drawerLayout.b(Gravity.END)
        }
    }

    override fun onRefuse() {
        with(activity) {
            binding.sideMenu.setCurrentItem(0, true)
        }
    }

}
// End of file: GameBindingCallback
