package com.minotec.net.puzzleplus.managers

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Crash logs (Crashlytics, once Fabric) and analytics. Nothing is logged until init has started
 * Firebase; inited tells whether it did.
 */
object FabricManager {

    var inited = false
        private set

    /**
     * Assigned only when initializeApp returns an app. Reading it while inited is false throws,
     * because the lateinit is still unset.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    fun init(context: Context) {
        inited = try {
            FirebaseApp.initializeApp(context) != null &&
                run { firebaseAnalytics = FirebaseAnalytics.getInstance(context); true }
        } catch (e: Exception) {
            // Any exception during start-up leaves inited false, so log then drops its messages.
            false
        }
    }

    /**
     * Messages sent before a successful init, or after a failed one, are dropped.
     */
    fun log(message: String) {
        if (inited) FirebaseCrashlytics.getInstance().log(message)
    }
}
