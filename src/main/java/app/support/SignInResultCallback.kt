/*
 * Handles the result of a Google sign-in attempt: an account that is already available goes to
 * SessionManager's pending sign-in, and otherwise the interactive sign-in screen is launched.
 */
package app.support

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback
import com.minotec.net.puzzleplus.managers.SessionManager

class SignInResultCallback<S : Result>(
    private val apiClient: W1.J_2,
    private val activity: i.d_2
) :
    ResultCallback<GoogleSignInResult> {
    override fun onResult(result: GoogleSignInResult) {
        val signInAccount = result.signInAccount
        if (signInAccount != null) {
            // With no pending sign-in set, the account is dropped by the safe call.
            SessionManager.pendingSignIn?.resolve(signInAccount)
        } else {
            // No signed-in account yet: open the interactive sign-in screen.
            val signInIntent =
                Auth.GoogleSignInApi.getSignInIntent(apiClient)
            // 9001 is the request code that comes back with the activity result for this sign-in
            // screen.
            activity.startActivityForResult(signInIntent, 9001)
        }
    }
}
