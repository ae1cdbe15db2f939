/*
 * Opens the notifications drawer at the end edge at once, then loads its notifications in a
 * coroutine on the model's viewModelScope.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import androidx.lifecycle.viewModelScope

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.view.sidemenu.NotificationCenter

import kotlinx.coroutines.launch

/**
 * Opens notifications drawer menu and loads data from network
 */
class NotificationCenterOpener(private val activity: SelectorActivity) : Function0<Unit> {

    override fun invoke() {
        activity.findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.END)
        // viewModelScope ties the load to the model's lifetime, so the load is cancelled when the
        // model is cleared, not when the drawer closes.
        activity.model.viewModelScope.launch {
            activity.findViewById<NotificationCenter>(R.id.notification_center).loadNotifications()
        }
    }
}
