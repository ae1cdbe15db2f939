/*
 * Robolectric tests drive GameActivity through its real lifecycle on a 5x4 board that gameData
 * builds. Each test puts the data in GameDataLoader.gameDataForGameScreen, starts the activity and
 * calls the renderer's surface callbacks itself. It places pieces through place, which fakes a
 * tray drag, and then lets await pump the main looper until the expected state appears. Before
 * each test AppData and download storage are set up. After it, the earlier AppData is put back,
 * the database singleton is closed and cleared, and GameActivity.exists is reset. Tests that use
 * the network start a GameServerStub and point the "puzzleplus.server" system property at it,
 * clearing the property afterwards.
 */
package com.minotec.net.puzzleplus.gameScreen.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Looper
import android.view.View
import android.widget.ListView
import com.google.gson.Gson
import com.minotec.net.puzzleplus.R
import com.squareup.picasso.PicassoProvider
import com.minotec.net.puzzleplus.gameScreen.view.game.GameField
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray
import com.minotec.net.puzzleplus.gameScreen.view.menu.fragment.MainMenu
import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup
import com.minotec.net.puzzleplus.gameScreen.view.popup.RecommImageViewHolder
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.GameDataLoader.XmlData
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Save
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.db.entities.Save.Companion.ProgressV1
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import json.JsonCodec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import server.GameServerStub
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class GameActivityTest {

    /**
     * The Robolectric application, used for intents, storage and the database.
     */
    private val context = RuntimeEnvironment.getApplication()

    // Home offset of the 80x64 image on the field: it is centred on the field's origin.
    private val home = PointF(-40f, -32f)

    /** A 5x4 board (diff 11) of 16x16 pieces, each with its own mask cell, as load hands it over. */
    private fun gameData(save: Save = Save(null, "p1/0001", 11, false, 0L, 0f, null, 0L, "p1", "gp_1"), extra: Any? = null): GameDataLoader.GameData {
        val pieces = ArrayList<XmlData.PieceData>()
        val masks = ArrayList<XmlData.MaskData>()
        // Piece pid sits in column pid % 5 and row pid / 5, each cell 16 wide: piece 7 is at (32,
        // 16), and 5x16 by 4x16 gives the 80x64 bitmaps.
        for (pid in 0 until 20) {
            pieces += XmlData.PieceData(pid, pid % 5 * 16f, pid / 5 * 16f, pid)
            masks += XmlData.MaskData(pid, pid % 5 * 16f, pid / 5 * 16f, 16f, 16f)
        }
        // extra is passed through to GameData; the blitz tests hand in their blitz data here,
        // which makes the screen a blitz game.
        return GameDataLoader.GameData(GameDataLoader.GameData.GameType.REGULAR, save,
            Bitmap.createBitmap(80, 64, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(80, 64, Bitmap.Config.ARGB_8888),
            XmlData("mask.png", pieces, masks, PointF(1f, 1f)), 20, extra)
    }

    /** Starts the screen as SelectorActivity does; the test then plays the GL host's part. */
    private fun start(data: GameDataLoader.GameData): GameActivity {
        // GameModel reads this static when the activity is created, so it must be set before
        // buildActivity.
        GameDataLoader.gameDataForGameScreen = data
        // setup() runs create, start and resume, so the menus and the Game view already exist.
        val activity = Robolectric.buildActivity(GameActivity::class.java, Intent(context, GameActivity::class.java)).setup().get()
        val view = activity.gameView!!
        // The surface callbacks run here on the test thread; field() below depends on gameField
        // being set after them.
        view.renderer.onSurfaceCreated(null, null)
        view.renderer.onSurfaceChanged(null, view.width, view.height)
        return activity
    }

    private fun field(activity: GameActivity): GameField = activity.gameView!!.renderer.gameField!!

    /** Lets the animations (main looper) and their GL-thread ends run until the condition holds. */
    private fun await(condition: () -> Boolean) {
        // At most 100 rounds of 50 ms looper time, 5 s in all; the real 10 ms sleep gives work
        // queued off the main thread time to finish.
        repeat(100) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // Checks once more after the last round, so a state reached late still passes and a miss
        // fails with "timed out".
        assertTrue("timed out", condition())
    }

    /** Drags a piece out of the tray onto the field, moves it to home + offset and drops it. */
    private fun place(activity: GameActivity, piece: Int, offset: PointF) {
        val renderer = activity.gameView!!.renderer
        val tray = activity.tray
        // The tray entry is marked as dragged, as a touch would mark it, so the renderer's drag
        // takes it out of the tray.
        val index = tray.pieces.indexOfFirst { it.piece == piece }
        tray.dragging = Tray.DragPiece(tray.pieces[index], index, PointF())
        // 50 px left of the tray's viewport, the point where the drag moves the piece onto the
        // field.
        val point = PointF(tray.viewport.left - 50f, 200f)
        renderer.drag(point, point)
        // The dropped piece is the newest group; its deltaPos is set directly, so the drop lands
        // at home + offset whatever the screen size.
        field(activity).groups.last().deltaPos = PointF(home.x + offset.x, home.y + offset.y)
        renderer.stopDrag(point)
        // The snap (75 ms) and the blink (300 ms) run their course.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(15)
        }
    }

    // The preloader has set the app's data before any game starts.
    private val appData = if (AppData.isInitialized) AppData.instance else null

    @Before
    fun appData() {
        AppData.instance = AppData("en", true, false, false, null, false, false, 0L, null)
        DownloadManager.initStorage(context)
    }

    @After
    fun reset() {
        appData?.let { AppData.instance = it }
        JigsawDatabase.instance?.close()
        JigsawDatabase.instance = null
        GameActivity.exists = false
    }

    @Test
    fun piecesDroppedAtTheirPlaceSnapAndJoinOthersDoNotAndRestartPutsThemBack() {
        val activity = start(gameData())
        assertEquals(20, activity.tray.piecesCount)
        assertTrue(field(activity).groups.isEmpty())

        // Piece 0 dropped (3, -2) off its place locks there; piece 1, also a few pixels off, then
        // joins it.
        place(activity, 0, PointF(3f, -2f))
        await { field(activity).groups.any { it.locked } }
        place(activity, 1, PointF(-2f, 3f))
        await { field(activity).groups.any { it.pieces.toSet() == setOf(0, 1) } }
        // The joined group sits exactly at home, so snapping undid both offsets.
        assertEquals(PointF(home.x, home.y), field(activity).groups.first { 0 in it.pieces }.deltaPos)

        // An offset of (33, 21), about two pieces away, is too far: piece 7 stays a loose,
        // unlocked group and 17 pieces remain in the tray.
        place(activity, 7, PointF(33f, 21f))
        val loose = field(activity).groups.first { 7 in it.pieces }
        assertEquals(listOf(7), loose.pieces)
        assertFalse(loose.locked)
        assertEquals(17, activity.tray.piecesCount)

        // The main menu's restart row shows the confirmation, whose first row restarts.
        click(activity.gameMenu!!.requireView(), 1)
        await { activity.binding.drawerMenu.currentItem == 1 }
        click(activity.binding.drawerMenu.tab2!!.requireView(), 0)
        await { activity.tray.piecesCount == 20 && field(activity).groups.isEmpty() }
    }

    private fun click(menu: View, row: Int) {
        // performItemClick takes the row-th visible child, which matches the position only while
        // the list is unscrolled.
        val list = menu.findViewById<ListView>(R.id.list)!!
        list.performItemClick(list.getChildAt(row), row, row.toLong())
    }

    @Test
    fun aBackgroundColourPickedInThePaletteIsSavedInTheGameSettings() {
        val activity = start(gameData())
        val palette = (activity.gameMenu as MainMenu).palette
        // Picking colour 2 must update gameSettings and write it to the preferences.
        palette.colorList.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, activity.gameSettings.bg)
        // The JSON is read back with Gson, the same form saveSettings writes and onCreate reads.
        val saved = activity.getSharedPreferences(GameActivity.PREFS, 0).getString(GameActivity.SETTINGS_KEY, null)
        assertEquals(2, Gson().fromJson(saved, GameActivity.GameSettings::class.java).bg)
    }

    @Test
    fun aRotationWithTheFeedbackDialogOpenRebuildsTheScreenWithItsMenus() {
        GameDataLoader.gameDataForGameScreen = gameData()
        // The controller is kept because recreate() is called on it below.
        val controller = Robolectric.buildActivity(GameActivity::class.java, Intent(context, GameActivity::class.java)).setup()
        (controller.get().gameMenu as MainMenu).listener.onFeedback()
        // Runs what onFeedback posted, so the dialog is open when the screen is rebuilt.
        shadowOf(Looper.getMainLooper()).idle()
        // Destroys and rebuilds the activity; onCreate passes null to super, so no old fragments
        // come back.
        controller.recreate()
        assertTrue(controller.get().gameMenu is MainMenu)
        // Only the two fresh menus exist, in the order setupMenu hands them to the drawer.
        assertEquals(listOf("MainMenu", "ConfirmMenu"), controller.get().supportFragmentManager.fragments.map { it.javaClass.simpleName })
    }

    @Test
    fun leavingWritesASaveWhoseProgressRestoresTheSamePieces() {
        val activity = start(gameData())
        // Zero offsets drop pieces 0 and 1 exactly at home, so they join.
        place(activity, 0, PointF(0f, 0f))
        place(activity, 1, PointF(0f, 0f))
        await { field(activity).groups.any { it.pieces.size == 2 } }

        // Back press launches LeaveGameScreenCoroutine, which writes the save, sets the result and
        // finishes.
        @Suppress("DEPRECATION") activity.onBackPressed()
        await { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = Gson().fromJson(shadowOf(activity).resultIntent.getStringExtra("data"), GameActivity.GameResult::class.java)
        assertEquals("p1/0001", result.imgId)
        // 0.1 matches 2 of the 20 pieces joined.
        assertEquals(0.1f, result.completed)

        // The save is found by the image id, diff and rotate flag given to gameData's default
        // Save.
        val save = runBlocking(Dispatchers.IO) { JigsawDatabase.getInstance(context).savesDao().findSave("p1/0001", 11, false)!! }
        assertEquals(0.1f, save.completed)
        val progress = Save.parseProgress(save.progress)!!
        assertEquals(listOf(listOf(0, 1)), progress.groups.map { it.pieces.sorted() })
        // 20 pieces minus the 2 on the field leave 18 in the tray.
        assertEquals(18, progress.tray!!.size)

        // A second screen, started from the written save, must rebuild the same group at home and
        // the same tray order.
        val restored = start(gameData(save))
        assertEquals(listOf(listOf(0, 1)), field(restored).groups.map { it.pieces.sorted() })
        assertEquals(PointF(home.x, home.y), field(restored).groups[0].deltaPos)
        assertEquals(progress.tray!!.map { it.piece }, restored.tray.getState().map { it.piece })
    }

    /** 19 pieces stand joined at their place, the last one waits in the tray. */
    private fun lastPieceLeft(): Save {
        // Pieces 0 to 18 form one group at home and piece 19 waits in the tray; 19 of 20 gives the
        // save's 0.95.
        val progress = ProgressV1(listOf(ProgressV1.PieceGroup((0 until 19).toList(), home.x, home.y, 0)),
            listOf(ProgressV1.TrayPiece(19, 0)))
        val bytes = ByteArrayOutputStream()
        // Gzip-compressed JSON of ProgressV1, the form writeSave produces.
        GZIPOutputStream(bytes).use { it.write(JsonCodec().toJson(progress).toByteArray()) }
        return Save(null, "p1/0001", 11, false, 0L, 0.95f, bytes.toByteArray(), 0L, "p1", "gp_1")
    }

    @Test
    fun aBlitzGameEndsWithItsTimeOnTheBoardAndReplayStartsTheBoardOver() {
        // Port 0 lets the server take any free port; baseUrl reports the one it got.
        val server = GameServerStub.start(0)
        System.setProperty("puzzleplus.server", server.baseUrl())
        try {
            Robolectric.setupContentProvider(PicassoProvider::class.java)
            // The blitz comes from the server and its started game's id is stored on it before the
            // screen opens.
            val blitz = runBlocking(Dispatchers.IO) { NetworkManager.getBlitzData().blitz_data!! }
            blitz.gameId = runBlocking(Dispatchers.IO) { NetworkManager.startBlitz(blitz.blitz_id).played_now!!.game_id }
            val activity = start(gameData(lastPieceLeft(), blitz))

            // Placing the last piece a few pixels off completes the board, and onConnected calls
            // finishGame.
            place(activity, 19, PointF(2f, -1f))
            await { activity.dialog?.shown == true }
            val board = runBlocking(Dispatchers.IO) { NetworkManager.getBlitzTable(blitz.blitz_id) }
            // The time the popup shows is on the server's board, so the finished game sent its
            // time.
            assertTrue(board.boards!!.any { b -> b.board.any { it.time == activity.dialog!!.time } })

            activity.dialog!!.view.findViewById<View>(R.id.replay_btn)!!.performClick()
            // Replay starts the board over: all 20 pieces back in the tray and the model no longer
            // finished.
            await { activity.tray.piecesCount == 20 && !activity.model.finished }
        } finally {
            System.clearProperty("puzzleplus.server")
            server.stop()
        }
    }

    @Test
    fun theLastPiecePlacedRunsGameOverAndThePopupShows() {
        val server = GameServerStub.start(0)
        System.setProperty("puzzleplus.server", server.baseUrl())
        // The host starts Picasso's provider, which gives it its context (recommended icons load).
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        try {
            // Without blitz data the finish runs GameOverCoroutine on the IO dispatcher instead of
            // the blitz continuation.
            val activity = start(gameData(lastPieceLeft()))

            place(activity, 19, PointF(2f, -1f))
            await { activity.gameOverPopup?.shown == true }
            val popup = activity.gameOverPopup!!
            assertTrue(activity.model.finished)
            // The popup is added to the activity's root view.
            assertEquals(activity.root, popup.parent)
            // Not logged in: no pieces were asked for and the login is offered.
            assertEquals(GameOverPopup.Result.NO_AUTH, popup.result)
            assertEquals(View.VISIBLE, popup.loginBtn.visibility)
            val save = runBlocking(Dispatchers.IO) { JigsawDatabase.getInstance(context).savesDao().findSave("p1/0001", 11, false)!! }
            // finishGame wrote the save as completed before the popup was shown.
            assertEquals(1f, save.completed)
        } finally {
            System.clearProperty("puzzleplus.server")
            server.stop()
        }
    }

    @Test
    fun thePreviewRowDrawsThePictureUnderThePieces() {
        // A tablet's main menu has the preview row (row 4).
        AppData.instance = AppData("en", true, false, false, null, true, false, 0L, null)
        val activity = start(gameData())
        // Row 4 turns the preview on, so the field gets its preview quad.
        click(activity.gameMenu!!.requireView(), 4)
        val preview = field(activity).preview!!
        // One frame drawn on the test thread.
        activity.gameView!!.renderer.onDrawFrame(null)
        // GL draws nothing here; the frame's draw read the quad from its first index (the row left
        // the buffer at its end).
        assertEquals(0, preview.indices.position())
    }

    /** The stand-in serves while the body runs. */
    private fun served(body: (GameServerStub) -> Unit) {
        // Starts the server, points the network calls at it and sets up Picasso before the body
        // runs; the finally undoes the first two.
        val server = GameServerStub.start(0)
        System.setProperty("puzzleplus.server", server.baseUrl())
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        try {
            body(server)
        } finally {
            System.clearProperty("puzzleplus.server")
            server.stop()
        }
    }

    /** The last piece placed: the game-over popup lists the recommended images. */
    private fun gameOver(): GameActivity {
        val activity = start(gameData(lastPieceLeft()))
        place(activity, 19, PointF(2f, -1f))
        // Waits until the recommended-images list has bound its first row, not just until the
        // popup shows.
        await { activity.gameOverPopup?.list?.findViewHolderForAdapterPosition(0) != null }
        return activity
    }

    /**
     * Taps the image of the first recommendation, which goes to showResult with that image's uid.
     */
    private fun tapFirstRecomm(activity: GameActivity) =
        (activity.gameOverPopup!!.list.findViewHolderForAdapterPosition(0) as RecommImageViewHolder).img.performClick()

    @Test
    fun aRecommendedImageTappedAtGameOverIsThePictureOfABoardStartedOverAndTheResultNamesIt() = served {
        val activity = gameOver()
        val uid = activity.gameOverPopup!!.uids!![0].uid
        // The texture before the tap; restartGame(true) must load a new one.
        val texture = field(activity).pieceRenderer.imageTextureId
        tapFirstRecomm(activity)
        await { activity.tray.piecesCount == 20 && field(activity).pieceRenderer.imageTextureId != texture }
        // GameModel.restart put the uid into the save, and restartGame copied it to the result.
        assertEquals(uid, activity.gameData.save.imgId)
        assertFalse(activity.model.finished)

        @Suppress("DEPRECATION") activity.onBackPressed()
        await { activity.isFinishing }
        assertEquals(uid, Gson().fromJson(shadowOf(activity).resultIntent.getStringExtra("data"), GameActivity.GameResult::class.java).imgId)
    }

    @Test
    fun aRecommendedImageThatFailsToLoadShowsTheErrorToast() = served { server ->
        val activity = gameOver()
        // With the server stopped the image can't load, so model.restart reports no change and the
        // toast shows.
        server.stop()
        tapFirstRecomm(activity)
        await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.failed_to_load_data_try_again) }
    }

    @Test
    fun leavingAnUnfinishedBlitzKeepsItsProgressAndSendsNoTime() = served {
        val blitz = runBlocking(Dispatchers.IO) { NetworkManager.getBlitzData().blitz_data!! }
        blitz.gameId = runBlocking(Dispatchers.IO) { NetworkManager.startBlitz(blitz.blitz_id).played_now!!.game_id }
        // The board is one piece short of done, so the exit below takes finishGame's early return.
        val activity = start(gameData(lastPieceLeft(), blitz))

        // The blitz menu's exit row shows the confirmation, whose first row confirms.
        click(activity.gameMenu!!.requireView(), 4)
        // Waits until the confirmation's list has its first row before clicking it.
        await { activity.binding.drawerMenu.tab2?.view?.findViewById<ListView>(R.id.list)?.getChildAt(0) != null }
        click(activity.binding.drawerMenu.tab2!!.requireView(), 0)
        await { activity.isFinishing }
        val save = runBlocking(Dispatchers.IO) { JigsawDatabase.getInstance(context).savesDao().findSave("p1/0001", 11, false)!! }
        // The save keeps 0.95: LeaveGameScreenCoroutine wrote the progress, and no completion was
        // recorded.
        assertEquals(0.95f, save.completed)
        // my_place stays -1 on the server's board, since the game-over path that sends a time
        // never ran.
        assertEquals(-1, runBlocking(Dispatchers.IO) { NetworkManager.getBlitzTable(blitz.blitz_id) }.boards!![0].my_place)
    }
}
