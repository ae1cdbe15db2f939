/*
 * Handles a tap on a sign-in button in the auth popup: it shows that provider's progress spinner,
 * disables both buttons, then asks the activity to log in with that provider.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.View
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.toggleEnabled

class AuthButtonClickListener(
	private val popupView: View,
	private val googleBtn: View?,
	private val fbBtn: View?,
	private val selectorActivity: SelectorActivity,
	private val classId: Int
) : View.OnClickListener {

	override fun onClick(v: View?) {
		// classId 0 takes the Google path; any other value, including the 1 used for the Facebook
		// button, takes the Facebook path.
		when(classId) {
			0 -> {
				popupView.findViewById<View>(R.id.progress_google)?.visibility = View.VISIBLE

				googleBtn?.toggleEnabled(false)
				fbBtn?.toggleEnabled(false)

				selectorActivity.login(
					Login.GOOGLE
				)
			}
			else -> {
				popupView.findViewById<View>(R.id.progress_fb)?.visibility = View.VISIBLE

				googleBtn?.toggleEnabled(false)
				fbBtn?.toggleEnabled(false)

				selectorActivity.login(
					Login.FB
				)
			}
		}
	}
}
