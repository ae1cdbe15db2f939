package com.minotec.net.puzzleplus.gameScreen.controller

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

    class GameOverCoroutine(private val activity: GameActivity) {
        /**
         * Requests the gallery pieces, adds the bonus points and sets up the Game Over popup.
         */
        suspend fun run() {

            var quantity = 0
            var postResult = GameOverPopup.Result.NORMAL
            //If logged in, get the remaining quantity of the galpiece they will get.
            if (AuthManager.loginType == AuthManager.LoginType.NONE) {
                postResult = GameOverPopup.Result.NO_AUTH
            }
            // Checked after the login test, so DISABLED wins when both apply.
            if (!AppData.instance.online) {
                postResult = GameOverPopup.Result.DISABLED
            }

            if (postResult == GameOverPopup.Result.NORMAL) {
                val diff = activity.gameData.save.diff

                // Each value is divided by 20 with integer division, e.g. diff 3 gives 238 / 20 =
                // 11 and diff 11 gives 1. Any diff outside 0..12 throws before a request is sent.
                val rarity = when (diff) {
                    0 -> 42
                    1 -> 80
                    2 -> 154
                    3 -> 238
                    4 -> 252
                    5 -> 374
                    6 -> 520
                    7 -> 572
                    8 -> 690
                    9 -> 832
                    10 -> 1110
                    11 -> 20
                    12 -> 1400
                    else -> throw Exception("Unknown diff")
                } / 20
                val resp = NetworkManager.fetchGalPieces(rarity, null)
                // Taken before the error check, so quantity keeps whatever the response holds even
                // when the result is set to DISABLED.
                quantity = resp.collected
                //post error
                if (resp.error != null) {
                    postResult = GameOverPopup.Result.DISABLED
                }
            }

            val diff = activity.gameData.save.diff
            // Bonus grows by 2 per level above 3, e.g. diff 7 gives 8; diff 11 and levels up to 3
            // give none. Added whatever postResult is.
            val points = if (diff != 11 && diff > 3) (diff - 3) * 2 else 0
            activity.scoreHolder.bonus += points
            activity.refreshScore()

            // The popup builds and adds views, so it runs on the main thread.
            withContext(Dispatchers.Main) {
                GameOverPopupCoroutine(activity, quantity, postResult, points).run()
            }
        }



        /**
         * Sets up the Game Over popup.
         */
        class GameOverPopupCoroutine(
            private val activity: GameActivity,
            private val quantity: Int,
            private val postResult: GameOverPopup.Result,
            private val points: Int
        ) {
            suspend fun run() {
                val gameData = activity.gameData
                // Stored on the activity so the display step can dismiss it later and clear it.
                activity.gameOverPopup = GameOverPopup(
                    activity, gameData,
                    quantity, postResult, points
                )
                // The handlers are the game-activity branches of the other version's merged
                // callbacks (CallbackDispatcher 0, GameActivityAction 1, ClickDispatcher 0,
                // GameMenuClickListener 1); those classes stay out of the build.
                // A tapped recommendation stores the save, then the result is shown.
                activity.gameOverPopup?.setOnRecomm { uid ->
                    activity.lifecycleScope.launch(Dispatchers.IO) { GameOverSaveCoroutine(activity, uid).run() }
                }
                // setOnGallery(PanelUiCallback(0, activity)) waits for PanelUiCallback: its branch 0
                // buys a pack with coins through catalog.PackNames/PackPrices, UserManager and
                // viewmodel.PurchaseJob, which no folder holds.
                activity.gameOverPopup?.setOnLogin {
                    activity.model.viewModelScope.launch { loginContinuation(activity) }
                    activity.binding.loadingProgress.visibility = View.INVISIBLE
                }
                activity.gameOverPopup?.uids = suspendCoroutine { c -> activity.model.getRecommended { c.resume(it) } }

                activity.gameOverPopup?.view?.findViewById<View>(R.id.leaveBtn)?.setOnClickListener {
                    activity.gameOverPopup?.dismiss()
                    activity.gameOverPopup = null
                }
                // Opens this app's store page, falling back to the web page without a market app.
                activity.gameOverPopup?.view?.findViewById<View>(R.id.restartBtn)?.setOnClickListener {
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                    } catch (e: ActivityNotFoundException) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
                    }
                }

                // Added to the root before show() is called.
                activity.root.addView(activity.gameOverPopup)
                activity.gameOverPopup?.show()
                activity.binding.loadingProgress.visibility = View.INVISIBLE
            }

            /**
             * Stores the game's save, then shows the result on the main thread.
             */
            class GameOverSaveCoroutine(private val activity: GameActivity, private val message: String) {
                suspend fun run() {

                    val jDao = JigsawDatabase.getInstance().savesDao()
                    // Save is stored before moving to the main thread, so the result only appears
                    // after the insert returns.
                    jDao.insertSave(activity.gameData.save)

                    withContext(Dispatchers.Main) {
                        GameOverDisplayCoroutine(activity, message).run()
                    }
                }

                /**
                 * Dismisses the Game Over popup and shows the result.
                 */
                class GameOverDisplayCoroutine(private val activity: GameActivity, private val message: String) {
                    suspend fun run() {
                        activity.gameOverPopup?.dismiss()
                        activity.showResult(message)
                        // Cleared after dismissing so a later game over does not reuse the
                        // dismissed popup.
                        activity.gameOverPopup = null
                    }
                }
            }
        }
    }
