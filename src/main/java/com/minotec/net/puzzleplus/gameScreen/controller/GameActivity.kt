package com.minotec.net.puzzleplus.gameScreen.controller

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.ui.GameScreenBinding
import com.google.gson.Gson
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.model.GameModel
import com.minotec.net.puzzleplus.gameScreen.view.game.Game
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray
import com.minotec.net.puzzleplus.gameScreen.view.menu.fragment.BlitzMenu
import com.minotec.net.puzzleplus.gameScreen.view.popup.BlitzOverPopup
import app.callbacks.GameOverContinuation
import com.minotec.net.puzzleplus.gameScreen.view.menu.fragment.ConfirmMenu
import com.minotec.net.puzzleplus.gameScreen.view.menu.fragment.MainMenu
import com.minotec.net.puzzleplus.gameScreen.view.misc.Palette
import com.minotec.net.puzzleplus.gameScreen.view.opengl.helpers.TextureHelper
import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.SoundManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Save
import com.minotec.net.puzzleplus.view.DrawerMenuFragment
import json.JsonCodec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * The game screen. SelectorActivity starts it with the loaded game in
 * GameDataLoader.gameDataForGameScreen and reads a JSON GameResult back from the "data" extra.
 */
class GameActivity : AppCompatActivity() {

    /**
     * What the selector learns of the game: which image, how far it got, and whether it was new.
     */
    class GameResult(
        var imgId: String,
        var diff: Int,
        var rotate: Boolean,
        var completed: Float,
        var newGame: Boolean,
        var isCustom: Boolean,
        var loggedIn: Boolean = false
    )

    /**
     * The player's board settings, kept in the game preferences as JSON.
     */
    class GameSettings(
        var blink: Boolean = true,
        var sound: Boolean = true,
        var frameLock: Boolean = true,
        var zoom: Float = 1f,
        var zoomStep: Int = 0,
        var bg: Int = 0,
        var brightness: Float = 0f
    )

    class ScoreHolder(var bonus: Int = 0)

    lateinit var model: GameModel
    lateinit var gameData: GameDataLoader.GameData
    lateinit var gameSettings: GameSettings
    lateinit var result: GameResult
    lateinit var binding: GameScreenBinding
    lateinit var root: ViewGroup
    lateinit var tray: Tray
    var gameView: Game? = null
    var gameOverPopup: GameOverPopup? = null
    // The blitz result popup (GameOverContinuation shows it at a blitz game's end).
    var dialog: BlitzOverPopup? = null
    var gameMenu: DrawerMenuFragment? = null
    val soundPlayer: SoundManager? = SoundManager
    val scoreHolder = ScoreHolder()

    override fun onCreate(savedInstanceState: Bundle?) {
        // As in SelectorActivity: null keeps the fragment manager from restoring old fragments
        // (their constructors take arguments), so the menus are built fresh below.
        super.onCreate(null)
        exists = true
        // The model takes the game from GameDataLoader.gameDataForGameScreen.
        model = ViewModelProvider(this)[GameModel::class.java]
        gameData = model.gameData
        val save = gameData.save
        result = GameResult(save.imgId, save.diff, save.rotate, save.completed, save.progress == null,
            save.type == GameDataLoader.GameData.GameType.USER_IMAGE.ordinal)

        setContentView(R.layout.game_screen)
        binding = GameScreenBinding(findViewById(R.id.game_screen_root), findViewById(R.id.game_ad_container),
            findViewById(R.id.game_content), findViewById(R.id.game_drawer), findViewById(R.id.game_scrim),
            findViewById(R.id.game_menu_button), findViewById(R.id.game_menu_container),
            findViewById(R.id.game_undo_button), findViewById(R.id.game_undo_container),
            findViewById(R.id.game_score_text), findViewById(R.id.game_confetti), findViewById(R.id.game_drawer_menu),
            findViewById(R.id.game_hint_button), findViewById(R.id.game_hint_container), findViewById(R.id.game_hint_progress),
            findViewById(R.id.game_shuffle_button), findViewById(R.id.game_shuffle_container),
            findViewById(R.id.game_tray_container), findViewById(R.id.game_board), findViewById(R.id.game_preview_image),
            findViewById(R.id.game_loading_progress), findViewById(R.id.game_tray), findViewById(R.id.game_bottom_bar),
            findViewById(R.id.game_bottom_container), findViewById(R.id.game_pause_button),
            findViewById(R.id.game_pause_container), findViewById(R.id.game_timer_text))
        root = findViewById(R.id.game_root)
        tray = binding.tray
        gameSettings = getSharedPreferences(PREFS, MODE_PRIVATE).getString(SETTINGS_KEY, null)
            ?.let { Gson().fromJson(it, GameSettings::class.java) } ?: GameSettings()
        soundPlayer?.muted = !gameSettings.sound

        val game = Game(this, null, tray, gameData)
        game.blink = gameSettings.blink
        game.frameLock = gameSettings.frameLock
        game.onConnect = { completed -> runOnUiThread { onConnected(completed) } }
        binding.boardContainer.addView(game)
        gameView = game
        game.bgColor = Palette.computeColor(this, gameSettings.bg, gameSettings.brightness)
        setupMenu()
    }

    /**
     * The drawer's first tab is the blitz menu for a blitz game and the main menu otherwise; its
     * second tab starts as the restart confirmation that the main menu's restart row shows.
     */
    private fun setupMenu() {
        val menu = if (gameData.getBlitzData() != null) BlitzMenu().also {
            it.listener = GameMenuController(this)
            it.sound = gameSettings.sound
            it.blink = gameSettings.blink
            it.bg = gameSettings.bg
            it.brightness = gameSettings.brightness
        } else MainMenu().also {
            it.listener = GameMenuListener(this, it)
            it.sound = gameSettings.sound
            it.blink = gameSettings.blink
            it.frameLock = gameSettings.frameLock
        }
        gameMenu = menu
        val restart = ConfirmMenu(getString(R.string.title_hint_menu), getString(R.string.warnmsg_hint_menu), getString(R.string.ok))
        restart.setListener(GameMenuController.GameMenuCloseListener(this))
        binding.drawerMenu.forgetful = true
        binding.drawerMenu.init(supportFragmentManager, menu, restart)
        binding.menuButton.setOnClickListener { binding.sideDrawer.openDrawer(Gravity.END) }
    }

    override fun onDestroy() {
        exists = false
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        lifecycleScope.launch { LeaveGameScreenCoroutine(this@GameActivity, true).run() }
    }

    override fun onPause() {
        super.onPause()
        gameView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        gameView?.onResume()
    }

    private fun onConnected(completed: Float) {
        gameData.save.completed = completed
        refreshScore()
        if (completed == 1f && !model.finished) finishGame(null)
    }

    fun saveSettings() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(SETTINGS_KEY, Gson().toJson(gameSettings)).apply()
    }

    fun applyZoom() {
        gameView?.queueEvent {
            gameView?.renderer?.gameField?.let {
                it.curZoom = gameSettings.zoom.coerceIn(it.minZoom, it.maxZoom)
                it.alignField(false)
            }
        }
    }

    fun refreshScore() {
        result.completed = gameData.save.completed
    }

    /**
     * Starts the board over: the field is emptied, the tray refilled and the save's progress
     * dropped. A new image (GameModel.restart swapped it in) is the field's picture and the
     * image the result names.
     */
    fun restartGame(newImage: Boolean) {
        if (newImage) result.imgId = gameData.save.imgId
        gameData.save.progress = null
        gameData.save.completed = 0f
        gameData.save.timeSpent = 0
        model.finished = false
        model.sessionStartTime = System.nanoTime()
        gameView?.queueEvent {
            if (newImage) gameView?.renderer?.gameField?.pieceRenderer?.imageTextureId = TextureHelper.loadTexture(gameData.image, true).location
            gameView?.renderer?.restart()
        }
        resumeGame()
    }

    fun resumeGame() {
        if (model.paused) {
            model.paused = false
            model.sessionStartTime = System.nanoTime()
        }
    }

    /**
     * The board is complete: the save is written as completed and the game-over step runs. An
     * unfinished board (the blitz menu's exit) leaves as the back button does.
     */
    fun finishGame(message: String?) {
        if (gameData.save.completed < 1f) {
            lifecycleScope.launch { LeaveGameScreenCoroutine(this@GameActivity, true).run() }
            return
        }
        model.finished = true
        gameData.save.completed = 1f
        refreshScore()
        lifecycleScope.launch {
            writeSave()
            if (gameData.getBlitzData() != null) GameOverContinuation(this@GameActivity)
            else withContext(Dispatchers.IO) { GameOverCoroutine(this@GameActivity).run() }
        }
    }

    /**
     * The image tapped in the game-over popup (its uid) becomes the board's picture and the board
     * starts over; a failed swap shows the error toast.
     */
    fun showResult(message: String) {
        model.restart(message) { changed ->
            if (changed) restartGame(true)
            else Toast.makeText(this, R.string.failed_to_load_data_try_again, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Writes the game's progress to its save and hands the result back to the selector.
     */
    suspend fun leaveScreen(leaving: Boolean) {
        model.pause()
        writeSave()
        setResult(RESULT_OK, Intent().putExtra("data", Gson().toJson(result)))
        if (leaving) finish()
    }

    /**
     * The progress is the field's groups and the tray's pieces as gzip-compressed JSON, the form
     * Save.parseProgress reads.
     */
    private suspend fun writeSave() {
        val save = gameData.save
        val field = gameView?.renderer?.gameField
        if (field != null && !model.finished) {
            val progress = Save.Companion.ProgressV1(field.getState(), tray.getState())
            val bytes = ByteArrayOutputStream()
            GZIPOutputStream(bytes).use { it.write(JsonCodec().toJson(progress).toByteArray()) }
            save.progress = bytes.toByteArray()
            save.completed = field.getCompleted()
        }
        save.date = System.currentTimeMillis()
        withContext(Dispatchers.IO) {
            save.id = JigsawDatabase.getInstance(this@GameActivity).savesDao().insertSave(save)
        }
        result.completed = save.completed
    }

    companion object {
        const val PREFS = "JIGSAW_GAME_PREFS"
        const val SETTINGS_KEY = "game_settings"

        @JvmField
        var exists = false
    }
}
