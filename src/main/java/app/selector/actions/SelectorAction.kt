/*
 * Runs one of three selector screen actions chosen by mode. Mode 0 refreshes both drawer menu
 * tabs, then calls n(Gravity.START) on the drawer. Mode 1 reloads content, and any other mode
 * starts Google sign-in.
 */
package app.selector.actions

import android.view.Gravity
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import fragment.ListDrawerMenu

class SelectorAction(private val activity: SelectorActivity, private val mode: Int) : () -> Unit {

    override fun invoke() {
        when (mode) {
            0 -> {
                val binding = activity.viewBinding
                (binding.drawerMenu.tab1 as ListDrawerMenu).refresh()
                (binding.drawerMenu.tab2 as ListDrawerMenu).refresh()
                binding.drawer.n(Gravity.START)
            }
            1 -> activity.reloadContent()
            else -> activity.signIn(SessionManager.LoginType.GOOGLE)
        }
    }
}
