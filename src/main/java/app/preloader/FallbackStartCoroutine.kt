/*
 * Runs a startup sequence: it opens the puzzle database once, prepares storage, builds AppData
 * with no advertising ID, initializes premium state, rebuilds categories and records whether
 * puzzle history is empty. Progress advances in thirds (about 0.33, 0.67, 1.0), and the finish
 * task is then posted to the UI thread.
 */
package app.preloader

import android.content.SharedPreferences
import app.runnables.ActivityRunnable
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.preloaderScreen.controller.PreloaderActivity
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import java.util.Locale

suspend fun fallbackStartCoroutine(
    preferences: SharedPreferences,
    activity: PreloaderActivity,
    awaitStartupApi: Boolean
) {
    // Initialize database with double-checked locking
    run {
        if (JigsawDatabase.instance == null) {
            synchronized(JigsawDatabase.lock) {
                // This second check inside the lock stops two threads that both saw null from each
                // creating a database.
                if (JigsawDatabase.instance == null) {
                    JigsawDatabase.instance = JigsawDatabase.Factory.create(activity)
                }
            }
        }
    }

    // Initialize storage
    DownloadManager.initStorage(activity)
    PreloaderActivity.updateProgress(activity, 0.33333334f * 1)

    // Initialize AppData
    val language = Locale.getDefault().language
    val isInstalledOnSdCard = PreloaderActivity.isInstalledOnSdCard(activity, activity)
    val pdataProcessingAllowed = preferences.getBoolean("pdata_processing", true)
    val isTablet = PreloaderActivity.isTablet(activity)
    val initialOrientation = PreloaderActivity.parseAppVersion(activity, activity)
    AppData(
        language,
        false,
        isInstalledOnSdCard,
        pdataProcessingAllowed,
        null,
        isTablet,
        true,
        0L,
        initialOrientation
    )

    // Initialize PremiumManager
    PremiumManager.initialize(activity)
    PreloaderActivity.updateProgress(activity, 0.33333334f * 2)

    // Finalize initialization
    DownloadManager.rebuildCategories()
    val appSettingsInstance = AppData.instance
    val dbInstance = JigsawDatabase.instance ?: throw NullPointerException()
    appSettingsInstance.isHistoryEmpty = dbInstance.puzzleDao.isEmpty()
    PreloaderActivity.updateProgress(activity, 0.33333334f * 3)

    val finishTask = ActivityRunnable(activity, 1, activity)
    // This is posted only after progress reaches its last step.
    activity.runOnUiThread(finishTask)
}
