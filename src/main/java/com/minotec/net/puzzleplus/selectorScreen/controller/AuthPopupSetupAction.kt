/*
 * Prepares the auth popup once its view exists: it clears the popup's onStart hook, hides both
 * progress spinners and gives each provider button an AuthButtonClickListener, with 0 for Google
 * and 1 for Facebook.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.View
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.fragment.PopupFragment

class AuthPopupSetupAction(private val popup: PopupFragment, private val selectorActivity: SelectorActivity) : () -> Unit {
	override fun invoke() {
		popup.apply {
			// onStart is cleared before the view check, so it is reset even when the view is null
			// and nothing gets wired.
			onStart = null

			view?.let { popupView ->

				val googleBtn = popupView.findViewById<View>(R.id.google_btn)
				val fbBtn = popupView.findViewById<View>(R.id.fb_btn)

				googleBtn?.apply {

					setOnClickListener(
						AuthButtonClickListener(
							popupView,
							googleBtn,
							fbBtn,
							selectorActivity,
							0
						)
					)
				}

				// Both spinners start hidden so a fresh popup shows no login in progress until a
				// button is tapped.
				popupView.findViewById<View>(R.id.progress_google)?.visibility = View.INVISIBLE

				popupView.findViewById<View>(R.id.progress_fb)?.visibility = View.INVISIBLE

				fbBtn?.apply {

					setOnClickListener(
						AuthButtonClickListener(
							popupView,
							googleBtn,
							fbBtn,
							selectorActivity,
							1
						)
					)
				}
			}
		}
	}
}
