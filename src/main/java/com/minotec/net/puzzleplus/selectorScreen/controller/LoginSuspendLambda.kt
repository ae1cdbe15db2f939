package com.minotec.net.puzzleplus.selectorScreen.controller

import N3.SelectorUiCallback
import android.view.View
import android.widget.Toast
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenu

/**
 * Signs in with the given auth type. When signed in the selector is reloaded,
 * otherwise the drawer's login entries are reset.
 */
suspend fun SelectorActivity.login(authType: AuthManager.LoginType) {
    when (authType) {
        AuthManager.LoginType.GOOGLE -> {
            // Suspends until the sign-in attempt finishes; the login type is read only afterwards,
            // so a cancelled or failed sign-in leaves it at NONE.
            AuthManager.awaitLogin(this)
            if (AuthManager.currentLoginType != AuthManager.LoginType.NONE) {
                // Resetting lastLoaded to -1 forces the level list to reload instead of keeping
                // what was loaded before sign-in.
                viewBinding.levelList.lastLoaded = -1L
                viewModel.refresh(this, SelectorUiCallback(2, this))
            } else {
                val drawer = viewBinding.drawer.tab1 as ListDrawerMenu
                // Both login tabs may still show a spinner from the attempt, so each is hidden
                // before the entries are rebuilt.
                drawer.getView(1)?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
                drawer.getView(2)?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
                // Tabs 1 and 2 are replaced with enabled items so sign-in can be tried again;
                // notifyDataSetChanged() then redraws the menu.
                drawer.items[1] = ListDrawerMenu.ItemData(2131558487, true)
                drawer.items[2] = ListDrawerMenu.ItemData(2131558487, true)
                drawer.notifyDataSetChanged()
            }
        }

        else -> Toast.makeText(this, "Invalid auth type", Toast.LENGTH_LONG).show()
    }
}
