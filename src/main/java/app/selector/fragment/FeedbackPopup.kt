/*
 * A suspend extension that URL-encodes the feedback and contact text as UTF-8, sends them with
 * feedbackInfo through ServerApi and logs the response. It then switches to the main dispatcher to
 * show the outcome: a non-zero result calls R() and shows a long toast, and a zero result replaces
 * the dialog content with the ERROR content state.
 */
package app.selector.fragment

import android.view.LayoutInflater
import android.widget.Toast
import app.blitz2.ServerApi
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FeedbackResponse
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends the entered feedback and updates the popup on the main thread with the outcome */
internal suspend fun FeedbackPopup.submitFeedback(inflater: LayoutInflater) {
    val result: FeedbackResponse

    result = ServerApi.sendFeedback(
        URLEncoder.encode(feedbackText, "UTF-8"),
        URLEncoder.encode(contactText, "UTF-8"),
        feedbackInfo,
    )
    System.out.println("feedback:" + B3.i_2().f(result))

    // Returns without touching the UI when h() gives null, after the request has already been
    // sent.
    val context = h() ?: return
    withContext(Dispatchers.Main) {
        if (result.result != 0) {
            this@submitFeedback.R()
            Toast.makeText(
                context,
                m().getText(R.string.login_error_feedback),
                Toast.LENGTH_LONG
            ).show()
        } else {
            x0?.setContentView(buildContent(
                FeedbackPopup.ContentState.ERROR, inflater
            ))
        }
    }
}
