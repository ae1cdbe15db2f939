/*
 * Shows a short privacy-updated toast only when the logged-out menu's privacy update reports
 * ALLOW_ADS_CHANGED, and ignores every other result code.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.widget.Toast
import com.minotec.net.puzzleplus.R

class LoggedOutMenuPrivacyCallback(private val activity: SelectorActivity) : (Int) -> Unit {

    override fun invoke(value: Int) {
        if (value == LoggedOutMenuClick.ALLOW_ADS_CHANGED) Toast.makeText(activity, activity.resources.getString(R.string.privacy_updated), Toast.LENGTH_SHORT).show()
    }
}
