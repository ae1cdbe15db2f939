package app.preloader

import android.content.SharedPreferences
import app.runnables.ActivityRunnable
import app.db.tags.SaveRepository
import com.google.firebase.messaging.FirebaseMessaging
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.GdprManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.preloaderScreen.controller.PreloaderActivity
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Full startup path, reporting progress in six equal steps of 1/6 each, so the bar reaches 1.0
 * just before the finish task runs. The awaitStartupApi parameter is not read here.
 */
suspend fun startAppCoroutine(
    preferences: SharedPreferences,
    activity: PreloaderActivity,
    awaitStartupApi: Boolean
) {
    // Posted to the UI thread first, before any blocking step, because Android views may only be
    // touched from that thread.
    activity.runOnUiThread(ProgressResetRunnable(0, activity))

    // Initialize storage
    DownloadManager.initStorage(activity)
    PreloaderActivity.updateProgress(activity, 0.16666667f * 1)
    PreloaderActivity.fetchRemoteConfig(activity)

    // Initialize database with double-checked locking
    run {
        // Double-checked locking: the unlocked check skips the monitor once the database exists,
        // and the second check inside the lock stops two callers from both creating it.
        if (JigsawDatabase.instance == null) {
            synchronized(JigsawDatabase.lock) {
                if (JigsawDatabase.instance == null) {
                    JigsawDatabase.instance = JigsawDatabase.Factory.create(activity)
                }
            }
        }
    }
    PreloaderActivity.updateProgress(activity, 0.16666667f * 2)

    // Restore session based on login type
    val lastLoginType = preferences.getInt("last_login_type", 0)
    // AuthManager saves its login type zero-based: 2 Google, 1 Facebook, 0 none. Any other value
    // matches no branch, so no session is restored and AuthManager gets no activity reference.
    when (lastLoginType) {
        2 -> AuthManager.loginGoogle(activity)
        1 -> AuthManager.loginFacebook(activity)
        0 -> AuthManager.lastUsedContext = WeakReference(activity)
    }
    PreloaderActivity.updateProgress(activity, 0.16666667f * 3)

    // Fetch advertising ID and pass it to the server API
    val advertisingId = activity.fetchAdvertisingId()
    // The same ID is passed into AppData below, so both see one value.
    NetworkManager.setIDFA(advertisingId)
    PreloaderActivity.updateProgress(activity, 0.16666667f * 4)

    // Initialize AppData
    val language = Locale.getDefault().language
    val isInstalledOnSdCard = PreloaderActivity.isInstalledOnSdCard(activity, activity)
    val pdataProcessingAllowed = preferences.getBoolean("pdata_processing", true)
    val isTablet = PreloaderActivity.isTablet(activity)
    // The AppData constructor is called without keeping the result; the instance is read back
    // through AppData.instance afterwards, so the constructor must register it.
    val initialOrientation = PreloaderActivity.parseAppVersion(activity, activity)
    AppData(
        language,
        true,
        isInstalledOnSdCard,
        pdataProcessingAllowed,
        advertisingId,
        isTablet,
        true,
        0L,
        initialOrientation
    )

    // Check if puzzle database is empty
    val appSettingsInstance = AppData.instance
    // The database was created above, so reaching this throw means it was cleared in between.
    val dbInstance = JigsawDatabase.instance ?: throw NullPointerException()
    appSettingsInstance.isHistoryEmpty = dbInstance.puzzleDao.isEmpty()

    // Initialize FCM and subscribe to topics
    val firebaseMessaging = FirebaseMessaging.getInstance()
    // Each topic is unsubscribed twice, first the live names and then the _test names.
    firebaseMessaging.unsubscribeFromTopic("pack_update")
    firebaseMessaging.unsubscribeFromTopic("pack_update_ru")
    firebaseMessaging.unsubscribeFromTopic("announces")

    firebaseMessaging.unsubscribeFromTopic("pack_update")
    firebaseMessaging.unsubscribeFromTopic("pack_update_ru")
    firebaseMessaging.unsubscribeFromTopic("announces")
    firebaseMessaging.unsubscribeFromTopic("pack_update_test")
    firebaseMessaging.unsubscribeFromTopic("pack_update_ru_test")
    firebaseMessaging.unsubscribeFromTopic("announces_test")
    firebaseMessaging.unsubscribeFromTopic("pack_update_test")
    firebaseMessaging.unsubscribeFromTopic("pack_update_ru_test")
    firebaseMessaging.unsubscribeFromTopic("announces_test")

    // Only one pack topic is subscribed, chosen by the device language code; every non-Russian
    // locale gets the default pack_update topic.
    if (appSettingsInstance.locale == "ru") {
        firebaseMessaging.subscribeToTopic("pack_update_ru")
        System.out.println("~fcm: subscribed pack_update_ru")
    } else {
        firebaseMessaging.subscribeToTopic("pack_update")
        System.out.println("~fcm: subscribed pack_update")
    }

    firebaseMessaging.subscribeToTopic("announces")
    System.out.println("~fcm: subscribed announces")

    // Initialize PremiumManager
    val appContext = activity.applicationContext
    PremiumManager.initialize(appContext)
    // The consent platform's answer, which the selector reads when it builds its menus
    GdprManager.getConsentStatus(activity)
    PreloaderActivity.updateProgress(activity, 0.16666667f * 5)

    // Finalize initialization
    dbInstance.puzzleDao
    appSettingsInstance.recommendIcons = SaveRepository.getIconPaths()
    DownloadManager.rebuildCategories()
    PreloaderActivity.updateProgress(activity, 0.16666667f * 6)

    // Posted only after all six progress steps, so the UI action sees settings, database and
    // categories ready.
    val finalizeTask = ActivityRunnable(activity, 1, activity)
    activity.runOnUiThread(finalizeTask)
}
