package com.minotec.net.puzzleplus.preloaderScreen.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.preloader.fallbackStartCoroutine
import app.preloader.startAppCoroutine
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FabricManager
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.preloaderScreen.model.PreloaderModel
import com.minotec.net.puzzleplus.view.LinearProgress
import config.RemoteConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The launcher screen: shows the start's progress while app/preloader's start coroutines set up
 * storage, database, session and settings; they end by starting the selector.
 */
class PreloaderActivity : AppCompatActivity() {

    lateinit var model: PreloaderModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // True from here until onDestroy, so code elsewhere can tell whether this screen is alive.
        exists = true
        setContentView(R.layout.activity_preloader)
        model = ViewModelProvider(this)[PreloaderModel::class.java]
        // Firebase is started before the start coroutines launch, so any logging they do finds it
        // started.
        FabricManager.init(this)
        // The start coroutines keep their settings in this file. Renaming it would leave earlier
        // saved settings unread.
        val prefs = getSharedPreferences("JIGSAW_SELECTOR_PREFS", MODE_PRIVATE)
        // With a network the full start runs; without one the offline start, which skips the
        // session, the advertising id and the messaging topics.
        val online = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
        // Runs off the main thread on IO, and lifecycleScope cancels it if the activity is
        // destroyed. Progress reaches the view through updateProgress, which switches to the UI
        // thread.
        lifecycleScope.launch(Dispatchers.IO) {
            if (online) startAppCoroutine(prefs, this@PreloaderActivity, false)
            else fallbackStartCoroutine(prefs, this@PreloaderActivity, false)
        }
    }

    override fun onDestroy() {
        exists = false
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The session restore's sign-in screens answer here.
        AuthManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The device's advertising id, or an empty one where Play services can't give it (none
     * installed, or the user limited it away).
     */
    fun fetchAdvertisingId(): String = try {
        // getAdvertisingIdInfo blocks and throws on the main thread, so call this from a
        // background thread such as the IO start.
        AdvertisingIdClient.getAdvertisingIdInfo(this).id ?: ""
    } catch (e: Exception) {
        println("~preloader: no advertising id (${e.javaClass.simpleName})")
        ""
    }

    companion object {
        /**
         * A plain static field for Java callers; it is true between onCreate and onDestroy.
         */
        @JvmField
        var exists = false

        /** Moves the progress view to the given part (0..1) of the start, on the UI thread. */
        @JvmStatic
        fun updateProgress(activity: PreloaderActivity, progress: Float) {
            // Callable from the IO start, because the view lookup and the update both happen on
            // the UI thread.
            activity.runOnUiThread { activity.findViewById<LinearProgress>(R.id.progress).progress = progress }
        }

        /**
         * Sets the remote config defaults the app reads (the rewarded ad slot of "ad_config") and
         * fetches the served values over them.
         */
        @JvmStatic
        fun fetchRemoteConfig(activity: Activity) {
            // The default embeds the bundled unit id in the JSON shape of
            // RemoteConfigData.AdConfig, so "ad_config" has a slot before or without a fetch.
            val slot = activity.getString(R.string.admob_rewarded_ad_unit_id)
            RemoteConfigStore.instance.setDefaults(mapOf("ad_config" to "{\"rewarded_slot\":\"$slot\"}"))
            // Defaults are set first, so reads made before the fetch completes get them.
            RemoteConfigStore.instance.fetch()
        }

        /**
         * The infix "and" binds tighter than != in Kotlin, so the flags are masked first and then
         * compared.
         */
        @JvmStatic
        fun isInstalledOnSdCard(context: Context, activity: Activity): Boolean =
            context.packageManager.getApplicationInfo(activity.packageName, 0).flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE != 0

        /**
         * The mask keeps only the size bits. Since size constants rise with screen size, large and
         * extra-large layouts count as tablets.
         */
        @JvmStatic
        fun isTablet(context: Context): Boolean =
            context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

        /** The version name "major.minor.revision"; a missing part reads "--". */
        @JvmStatic
        fun parseAppVersion(context: Context, activity: Activity): AppData.Version {
            // A null versionName gives an empty list, so all three parts read "--". "2.5" gives 2,
            // 5 and "--", and any parts past the third are dropped.
            val parts = context.packageManager.getPackageInfo(activity.packageName, 0).versionName?.split(".").orEmpty()
            return AppData.Version(parts.getOrElse(0) { "--" }, parts.getOrElse(1) { "--" }, parts.getOrElse(2) { "--" })
        }
    }
}
