/*
 * Shows a dialog that collects an email address and a message, then sends them with the optional
 * payload through NetworkManager.sendFeedback on the supplied coroutine scope. setupContent builds
 * either the input form (1) or the error screen (2). onCreateView starts with the form, a failed
 * send swaps the dialog content to the error screen, and Retry builds a fresh form. The email and
 * body fields outlive these swaps, so the rebuilt form is refilled with what was typed. formView
 * gives the button and validity helpers access to the current form, and checkValidity enables Send
 * only for a matching email and a non-empty body.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.google.gson.Gson
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.networking.NetworkManager

import java.net.URLEncoder

import kotlin.NoWhenBranchMatchedException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackPopup constructor(
    val scope: CoroutineScope,
    val payload: String?=null
) : DialogFragment() {
    /**
     * Copied from the fields when Send is pressed so that a form rebuilt by Retry can restore
     * them; email also falls back to the profile's email on the first build.
     */
    private var email:String? = null
    private var body:String? = null
    // 1 while the input form is shown, 2 on the error screen
    private var state = 0
    // The form layout currently shown in the dialog; replaced when Retry rebuilds the form
    private var formView: View? = null

    /**
     * When disabled, the button stops taking clicks and its label drops to half alpha; with no
     * form attached, nothing happens.
     */
    private fun setSendBtn(enable: Boolean) {
        val cv = formView ?: return
        if(enable) {
            cv.findViewById<View>(R.id.send_btn).isClickable = true
            cv.findViewById<View>(R.id.send_btn_tf).alpha = 1f
        } else {
            cv.findViewById<View>(R.id.send_btn).isClickable = false
            cv.findViewById<View>(R.id.send_btn_tf).alpha = 0.5f
        }

    }

    private fun checkValidity() {
        val cv = formView ?: return
        // After the error screen replaces the form, formView still points at the old form, so this
        // check keeps late calls from toggling that detached button.
        if(state != 1) return
        val emailData = cv.findViewById<EditText>(R.id.email).text.toString()
        val bodyData = cv.findViewById<EditText>(R.id.body).text.toString()

        if(!Patterns.EMAIL_ADDRESS.matcher(emailData).matches() || bodyData.isEmpty()) {
            setSendBtn(false)
        } else {
            setSendBtn(true)
        }
    }

    private fun hideKeyboard() {
        // The root view's window token is needed to hide the keyboard, so without a view there is
        // nothing to do.
        val root = view ?: return
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(root.windowToken, 0)
    }

    private fun forceSoftKeyboard() {
        val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
    }

    // form: 1 = feedback input, 2 = send error
    private fun setupContent(form: Int, inflater: LayoutInflater): View? {
        when(form) {
            1 -> {
                val cv = inflater.inflate(R.layout.feedback, null)
                formView = cv
                // A tap on the form's background hides the keyboard on finger lift, but only while
                // the IME is taking text; only that case consumes the event.
                cv?.findViewById<View>(R.id.root)?.setOnTouchListener { v, event ->
                    if(v == null) return@setOnTouchListener false
                    if(event == null) return@setOnTouchListener false
                    val imm: InputMethodManager = (activity ?: return@setOnTouchListener false)
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isAcceptingText && event.actionMasked == MotionEvent.ACTION_UP) {
                        hideKeyboard()
                        true
                    } else {
                        false
                    }
                }

                state = 1

                cv.findViewById<View>(R.id.email_cont).setOnClickListener {
                    cv.findViewById<EditText>(R.id.email).requestFocus()
                    forceSoftKeyboard()
                }

                cv.findViewById<View>(R.id.body_cont).setOnClickListener {
                    cv.findViewById<EditText>(R.id.body).requestFocus()
                    forceSoftKeyboard()
                }

                // Send clears focus, shows progress and disables itself to block a second send
                // while the request runs, then saves the typed text for a possible retry.
                cv.findViewById<View>(R.id.send_btn).setOnClickListener {
                    cv.findViewById<EditText>(R.id.email).clearFocus()
                    cv.findViewById<EditText>(R.id.body).clearFocus()
                    cv.findViewById<View>(R.id.progress).visibility = View.VISIBLE
                    setSendBtn(false)
                    body = cv.findViewById<EditText>(R.id.body).text.toString()
                    email = cv.findViewById<EditText>(R.id.email).text.toString()

                    hideKeyboard()

                    // The request runs on the IO dispatcher; email and body are URL-encoded as
                    // UTF-8, while the payload is passed as given.
                    scope.launch(Dispatchers.IO) {
                        val enc = "UTF-8"
                        val sendResponse = NetworkManager.sendFeedback(URLEncoder.encode(email, enc),
                            URLEncoder.encode(body, enc),payload)

                        println("feedback:${Gson().toJson(sendResponse)}")

                        // If the fragment has lost its context by the time the response arrives,
                        // the result is dropped without touching the UI.
                        val lContext = context ?: return@launch
                        withContext(Dispatchers.Main) {
                            // A non-zero result counts as success, so the dialog closes and a
                            // toast confirms; zero replaces the content with the error screen,
                            // built with the same inflater.
                            if(sendResponse.result != 0) {
                                dismissAllowingStateLoss()

                                Toast.makeText(
                                    lContext,
                                    resources.getText(R.string.popup_feedback_sent),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {

                                dialog?.setContentView(setupContent(2, inflater))

                            }
                        }
                    }
                }

                // Only the first build takes the profile email; later builds keep what the user
                // typed.
                if(email == null) {
                    email = AuthManager.profile.email
                }

                if(body != null) {
                    cv.findViewById<TextView>(R.id.body).text = body
                }

                // With an email already known, focus goes straight to the body; otherwise the
                // email field gets focus first.
                if(email != null) {
                    cv.findViewById<EditText>(R.id.email).setText(email)
                    cv.findViewById<EditText>(R.id.body).requestFocus()
                    forceSoftKeyboard()
                } else {
                    cv.findViewById<EditText>(R.id.email).requestFocus()
                    forceSoftKeyboard()
                }

                cv.findViewById<View>(R.id.progress).visibility = View.GONE
                // This sets the button for any prefilled text before the user types anything.
                checkValidity()

                // One watcher is shared by both fields, so an edit to either one re-runs the full
                // check.
                val watcher = object: TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
                    { }
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
                    { }
                    override fun afterTextChanged(s: Editable) {
                        checkValidity()
                    }
                }
                cv.findViewById<EditText>(R.id.email).addTextChangedListener(watcher)
                cv.findViewById<EditText>(R.id.body).addTextChangedListener(watcher)


                return cv
            }

            2 -> {
                val cv = inflater.inflate(R.layout.feedback_error, null)

                state = 2

                // Retry calls setupContent(1), which sets formView and state back to the form and
                // refills the saved email and body.
                cv.findViewById<View>(R.id.retry_btn).setOnClickListener {

                    dialog?.setContentView(setupContent(1, inflater))
                }

                cv.findViewById<View>(R.id.cancel_btn).setOnClickListener {
                    dismissAllowingStateLoss()
                }

                return cv
            }
        }
        // This is reached for any form number other than 1 or 2.
        throw NoWhenBranchMatchedException()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return setupContent(1, inflater)

    }

    /**
     * Removing the title and making the window background transparent leaves only the layout's own
     * background visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference makes setSendBtn and checkValidity return early once the view is
        // gone.
        formView = null
    }

    override fun onStart() {
        super.onStart()

        // Re-checks validity once the view is attached.
        checkValidity()
    }

    companion object {

        /**
         * Reads the activity's default display metrics into lines such as "resolution:1080x1920"
         * and "density:2.5", then URL-encodes the whole text for use as the payload.
         */
        @Suppress("DEPRECATION")
        fun getScreenPayload(activity: Activity): String {
            val metrics = DisplayMetrics()
            val windowManager = activity.windowManager
            windowManager.defaultDisplay.getMetrics(metrics)

            return URLEncoder.encode(
                """resolution:${metrics.widthPixels}x${metrics.heightPixels}
density:${metrics.density}
dpi:${metrics.densityDpi}
xdpi:${metrics.xdpi}
ydpi:${metrics.ydpi}""")
        }
    }
}
