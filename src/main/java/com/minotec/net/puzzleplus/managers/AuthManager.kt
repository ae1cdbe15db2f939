/*
 * Keeps one app-wide sign-in session for Facebook or Google. It runs the provider's sign-in,
 * builds a Profile from the returned account, and records the provider in authType, whose setter
 * also saves the login type and user id to shared preferences. Provider callbacks hand their
 * outcome to a Suspender, and the suspending login method waits on it, which turns callback-style
 * SDK calls into sequential code. Interactive Google and Facebook sign-in report back through
 * activity results, so the hosting activity has to forward its onActivityResult calls here.
 * refreshToken renews the provider token and, for Google, also requests the server token through
 * NetworkManager.
 */
package com.minotec.net.puzzleplus.managers

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.facebook.AccessToken
import com.facebook.AccessTokenManager
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.ProfileTracker
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.minotec.net.puzzleplus.BuildConfig
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.misc.Suspender

import java.lang.ref.WeakReference

object AuthManager {

    /**
     * The defaults describe a signed-out user. logout and each successful login replace the whole
     * Profile, so the counters return to zero unless the caller sets them again.
     */
    data class Profile(
        val name: String = "not logged in",
        val userId:String = "not_authorized",
        var email: String? = null,
        val avatarUrl:String? = null,
        var bonusPacks:Int = 0,
        var unawardedAds:Int = 0,
        var galPieces:Int = 0,
        var access_token:String? = null,        // facebook or google account/authentication token
        var minotec_token:String? = null,        // puzzle+ server token
    )

    /**
     * Shared with GoogleDisconnectCallback, which disconnects this client and clears it to null
     * once a sign-out completes.
     */
    var googleApiClient: GoogleApiClient? = null
    /**
     * Held weakly so the session does not keep a finished activity alive. The authType setter
     * reads it to write preferences, and loginGoogle(null) reuses it, so neither works until a
     * login has stored an activity.
     */
    var lastUsedContext: WeakReference<AppCompatActivity>? = null
    private var fbCallbackManager: com.facebook.CallbackManager? = null
    private var facebookProfileTracker: ProfileTracker? = null
    /**
     * At most one pending Facebook login at a time: loginFacebook cancels the previous one before
     * creating a new one.
     */
    private var facebookSuspender: Suspender<Boolean>? = null
    /**
     * Filled by the silent sign-in path or by onActivityResult for the interactive path;
     * loginGoogle waits on it.
     */
    private var googleSuspender: Suspender<GoogleSignInAccount>? = null

    var authType:Int = AUTH_NONE // 1 - unauthorized, 2 - facebook, 3 - google
        /**
         * The setter writes profile.userId as it is at that moment, so callers assign profile
         * before authType. With no live activity, both preference writes are skipped.
         */
        private set(value){
            field = value
            //rewrite preferences; the login type is stored zero-based
            lastUsedContext?.get()?.getSharedPreferences("JIGSAW_SELECTOR_PREFS",Context.MODE_PRIVATE)?.edit()?.putInt("last_login_type",value - 1)?.apply()
            lastUsedContext?.get()?.getSharedPreferences("JIGSAW_SELECTOR_PREFS",Context.MODE_PRIVATE)?.edit()?.putString("last_user_id",profile.userId)?.apply()
        }

    var profile:Profile = Profile()


    /** The login as the requests read it: NONE, FACEBOOK or GOOGLE after authType 1, 2, 3. */
    enum class LoginType { NONE, FACEBOOK, GOOGLE }

    /**
     * authType minus AUTH_NONE is the enum index. For example, AUTH_FACEBOOK = 2 gives index 1,
     * which is FACEBOOK.
     */
    val loginType get() = LoginType.values()[authType - AUTH_NONE]

    fun accountId() = getUserIdWithPrefix()

    /** authType's values under the name the premium code uses. */
    object AuthType { const val NONE = AUTH_NONE }

    // The session as the other version's SessionManager names it: the same login and tokens.
    val instance get() = this

    /** Signed in, with a token the server accepts: its own or the sign-in provider's. */
    val hasValidAuth get() = authType != AUTH_NONE && (profile.minotec_token ?: profile.access_token) != null

    val currentLoginType get() = loginType

    /**
     * Both awaitLogin and login always go through Google, never Facebook.
     */
    suspend fun awaitLogin(activity: AppCompatActivity) = loginGoogle(activity)

    suspend fun login(activity: AppCompatActivity) = loginGoogle(activity)

    /**
     * For example, userId "123" under Facebook gives "fb_123" in a "full" build and "fb_123?debug"
     * in a debug build.
     */
    fun getUserIdWithPrefix(): String{
        if (authType != AUTH_NONE) return when (authType){
            AUTH_FACEBOOK -> "fb_${profile.userId}"
            AUTH_GOOGLE -> "gp_${profile.userId}"
            else -> ""
        }+if(BuildConfig.BUILD_TYPE!="full") "?${BuildConfig.BUILD_TYPE}" else ""
        else return "not_authorized"
    }

    /**
     * Only a true result from the callback changes the session. A cancelled or failed login leaves
     * authType as it was, but the tokens have already been cleared.
     */
    suspend fun loginFacebook(theContext: AppCompatActivity){
        lastUsedContext = WeakReference(theContext)
        // Unregisters the previous callback manager so that an earlier login's callback cannot
        // resolve this new attempt.
        fbCallbackManager?.let {  LoginManager.getInstance().unregisterCallback(it) }
        profile.minotec_token = null
        profile.access_token = null
        facebookSuspender?.cancel() //cancel the previous one if present
        facebookSuspender = Suspender()

        //area for facebook login
        fbCallbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(fbCallbackManager,
            object:FacebookCallback<LoginResult>{
                override fun onCancel() {facebookSuspender?.setResult(false)}
                override fun onError(error: FacebookException) {facebookSuspender?.setResult(false)}
                override fun onSuccess(loginResult: LoginResult) {
                    println("facebook logged in")
                    facebookSuspender?.setResult(true)
                }
            })

        // When an access token is already cached, no login screen is shown and the attempt counts
        // as a success immediately.
        if(AccessToken.getCurrentAccessToken() == null) LoginManager.getInstance().logInWithReadPermissions(theContext, listOf("public_profile"))
        else facebookSuspender?.setResult(true)

        // A null result from the suspender returns right away, without building a profile.
        val result = facebookSuspender?.waitForResult() ?: return

        if(result){
            fillFacebookProfile()
            // fillFacebookProfile has already set authType; setting it again here rewrites the
            // preferences with the same values.
            authType = AUTH_FACEBOOK
        }
    }

    /**
     * Builds the profile from Facebook's current profile. If that is not loaded yet, it waits for
     * the first non-null profile a ProfileTracker reports.
     */
    private suspend fun fillFacebookProfile(){
        val fbAccessToken = AccessToken.getCurrentAccessToken()
        val currentFacebookProfile = com.facebook.Profile.getCurrentProfile()

        val thisSuspender = Suspender<Profile>()
        fun buildFacebookProfile(currentFacebookProfile: com.facebook.Profile){
            val name = currentFacebookProfile.name!!
            val userId = currentFacebookProfile.id!!
            val access_token = fbAccessToken?.token
            // Requests a 64 by 64 pixel picture URI.
            val avatarUrl = currentFacebookProfile.getProfilePictureUri(64,64).toString()

            // Email is left null and the counters keep their defaults; only the Facebook token is
            // stored.
            val newProfile = Profile(name,userId,null, avatarUrl,access_token=access_token)
            thisSuspender.setResult(newProfile)
        }

        if (currentFacebookProfile == null) {
            //area for facebook current profile
            facebookProfileTracker?.let {if (it.isTracking) it.stopTracking()}
            facebookProfileTracker = object: ProfileTracker(){
                override fun onCurrentProfileChanged(oldFacebookProfile: com.facebook.Profile?, newFacebookProfile: com.facebook.Profile?) {
                    if (newFacebookProfile != null) buildFacebookProfile(newFacebookProfile)
                }
            }
            facebookProfileTracker?.startTracking()
        }
        else buildFacebookProfile(currentFacebookProfile)

        // profile is assigned before authType so that the setter saves the new user id.
        thisSuspender.waitForResult()?.let{
            profile = it
            authType = AUTH_FACEBOOK
        }
    }


    suspend fun loginGoogle(theContext: AppCompatActivity?):Unit{
        // Falls back to the last activity that was used. If there is none, it returns without
        // signing in.
        val tc = theContext ?: lastUsedContext?.get() ?: return
        lastUsedContext = WeakReference(tc)
        googleSuspender?.cancel() //cancel the previous one if present
        googleSuspender = Suspender()
        // The old server token belongs to the previous sign-in and is cleared; the new one is
        // fetched later by refreshToken.
        profile.minotec_token = null

        //area for google login

        val googleGsoOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(tc.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

//        there are two methods - silent login and active login
//        first to prevent pop up window of checking goog account, second to show it
//        if silent method fails then active login is called
        googleApiClient?.disconnect()
        googleApiClient = GoogleApiClient.Builder(tc)
            .addApi(Auth.GOOGLE_SIGN_IN_API, googleGsoOptions)
            .build()

        googleApiClient?.connect()

        // Silent sign-in avoids showing the account picker. When its result is already done, the
        // account is read at once; otherwise the callback below receives it.
        val res = Auth.GoogleSignInApi.silentSignIn(googleApiClient!!)
        val silentAccount = if (res.isDone) res.get().signInAccount else null
        if (silentAccount != null) {
            Log.d("auth","google silent sign in sync")
            googleSuspender?.setResult(silentAccount)
        }
        else{
            Log.d("auth","google silent sign in async")
            res.setResultCallback(object : ResultCallback<GoogleSignInResult>{
                override fun onResult(result: GoogleSignInResult) {
                    val account = result.signInAccount
                    if (account == null)
                        // With no account from silent sign-in, starts the interactive picker. Its
                        // result arrives in onActivityResult under RC_SIGN_IN.
                        tc.startActivityForResult(
                            Auth.GoogleSignInApi.getSignInIntent(googleApiClient!!),
                            RC_SIGN_IN)
                    else googleSuspender?.setResult(account)
                }
            })
        }

        // Keeps a local reference so that, after waiting, the field is cleared only if no newer
        // login has replaced it.
        val thisGoogleSuspender = googleSuspender
        val gAccount = thisGoogleSuspender?.waitForResult()
        if (googleSuspender === thisGoogleSuspender) googleSuspender = null
        gAccount?.let {
            val gName = it.displayName ?: "no_name"
            profile = Profile(gName,
                it.id!!, it.email,
                it.photoUrl?.let{it.toString()}
            )
            // This is the ID token requested through requestIdToken; refreshToken sends it to the
            // server.
            profile.access_token = it.idToken
            authType = AUTH_GOOGLE
        }
    }

    /** Ends the session: the provider signs out, the profile and tokens are dropped. */
    fun logout() {
        if (authType == AUTH_FACEBOOK) LoginManager.getInstance().logOut()
        // Sign-out is asynchronous; GoogleDisconnectCallback then disconnects the client and
        // clears it.
        googleApiClient?.let { if (it.isConnected) Auth.GoogleSignInApi.signOut(it).setResultCallback(GoogleDisconnectCallback) }
        profile = Profile()
        // Set after the profile reset, so the saved user id becomes "not_authorized".
        authType = AUTH_NONE
    }

    /**
     * Every result goes to Facebook's callback manager first; only the RC_SIGN_IN code is handled
     * for Google.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fbCallbackManager?.let {
            (it as CallbackManagerImpl).onActivityResult(requestCode,resultCode,data)
        }
        if (RC_SIGN_IN == requestCode){
            // A missing intent or a missing account marks the session as signed out and cancels
            // the pending Google wait instead of delivering an account.
            if(data == null) {
                authType = AUTH_NONE
                googleSuspender?.cancel()
                return
            }
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            val account: GoogleSignInAccount? = result?.signInAccount
            if (account != null) {
                googleSuspender?.setResult(account)
            }
            else {
                authType = AUTH_NONE
                googleSuspender?.cancel()
            }
        }
    }

    /**
     * Renews the token for the current provider. When signed out, it clears both tokens.
     */
    suspend fun refreshToken() {
        when(authType){
            AUTH_FACEBOOK -> {
                suspend fun fetchFacebookToken(retry: Boolean = true){
                    val callback = Suspender<String>()

                    // Success stores the new token and clears minotec_token; failure cancels the
                    // suspender.
                    AccessTokenManager.getInstance().refreshCurrentAccessToken(object: AccessToken.AccessTokenRefreshCallback{
                        override fun OnTokenRefreshed(accessToken: AccessToken?) {
                            val fbToken = accessToken!!.token
                            callback.setResult(fbToken)
                        }
                        override fun OnTokenRefreshFailed(exception: FacebookException?) {
                            callback.cancel()
                        }
                    })
                    val fbToken = callback.waitForResult()
                    if (fbToken != null) {
                        profile.access_token = fbToken
                        profile.minotec_token = null
                        return
                    }

                    // Only the outer call retries. It calls itself up to 3 times with retry false
                    // and stops as soon as profile.access_token is non-null; after 3 tries without
                    // a token it throws.
                    if (!retry) return
                    var refreshedToken: String? = null
                    var timesTried = 0
                    while(refreshedToken == null && timesTried < 3){
                        fetchFacebookToken(false)
                        refreshedToken = profile.access_token
                        timesTried++
                    }
                    if (refreshedToken == null) throw Exception("no facebook token after 3 tries")

                }

                fetchFacebookToken()
            }
            AUTH_GOOGLE -> {
                suspend fun fetchGoogleToken(){
                    var googleToken: String? = null
                    var timesTried = 0
                    // Re-runs loginGoogle with the last activity, up to 3 times, until the profile
                    // has an ID token; after 3 tries without one it throws.
                    while (googleToken == null && timesTried < 3){
                        loginGoogle(null)
                        googleToken = profile.access_token
                        timesTried++
                    }
                    if (googleToken == null) throw Exception("no google token after 3 tries")
                    val thisUserId = getUserIdWithPrefix()

                    // Only the Google branch fetches the server token here; the Facebook branch
                    // leaves minotec_token null.
                    NetworkManager.fetchMinotecToken(thisUserId,googleToken)
                }
                fetchGoogleToken()
            }
            else -> {
                profile.access_token = null
                profile.minotec_token = null
            }
        }
    }


    /**
     * The request code that ties the interactive Google sign-in to onActivityResult.
     */
    private const val RC_SIGN_IN = 9001

    /**
     * These values are both stored in authType and used as the LoginType index after subtracting
     * AUTH_NONE; the preferences store them minus one, so AUTH_GOOGLE is saved as 2.
     */
    const val AUTH_NONE = 1
    const val AUTH_FACEBOOK = 2
    const val AUTH_GOOGLE = 3
}
