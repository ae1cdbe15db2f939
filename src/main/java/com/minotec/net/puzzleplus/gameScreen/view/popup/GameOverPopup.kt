package com.minotec.net.puzzleplus.gameScreen.view.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import app.layout.PagerSnapHelper as ItemSnapHelper
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.view.Popup

/**
 * Shows recommended images after a game; a null list shows the status text instead of the list.
 * It also tells the gallery pieces the game earned (or why none were asked for) and the bonus
 * points.
 */
class GameOverPopup(
    context: Context,
    val gameData: GameDataLoader.GameData,
    var collected: Int,
    val result: Result,
    val points: Int
) : Popup(context) {
    /** How the request for gallery pieces went. */
    enum class Result { NORMAL, NO_AUTH, DISABLED }

    /** What a results list binds against: the popup's view and the handler of a tapped item. */
    class GameOverPopupState<T>(var popupView: View? = null, var onItemClick: ((String) -> Unit)? = null)

    var uids: List<RecommImg>? = null
    val list: RecyclerView
    val statusTf: TextView
    val piecesTf: TextView
    val loginBtn: View
    val galleryBtn: View

    var onLoad: ((String) -> Unit)? = null

    init {
        setLayout(R.layout.popup_gameover)

        list = view.findViewById(R.id.list)
        statusTf = view.findViewById(R.id.status_tf)
        piecesTf = view.findViewById(R.id.pieces_tf)
        loginBtn = view.findViewById(R.id.login_btn)
        galleryBtn = view.findViewById(R.id.gallery_btn)
        view.findViewById<TextView>(R.id.points_tf).text = context.getString(R.string.gameover_points, points)
        when (result) {
            Result.NORMAL -> setCollectedPieces(collected)
            Result.NO_AUTH -> setCollectedPieces(-1)
            Result.DISABLED -> {
                piecesTf.setText(R.string.gameover_pieces_disabled)
                loginBtn.visibility = View.GONE
                galleryBtn.visibility = View.GONE
            }
        }

        statusTf.visibility = View.INVISIBLE

        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        list.itemAnimator = DefaultItemAnimator()

        // No offscreen view cache, so every item scrolled back into view is rebound.
        list.setItemViewCacheSize(0)

        list.setHasFixedSize(true)

        ItemSnapHelper().attachToRecyclerView(list)
    }

    fun setOnRecomm(listener: (String) -> Unit) {
        onLoad = listener
    }

    fun setOnGallery(listener: (Int) -> Unit) {
        galleryBtn.setOnClickListener { listener(collected) }
    }

    fun setOnLogin(listener: () -> Unit) {
        loginBtn.setOnClickListener { listener() }
    }

    /**
     * The count of gallery pieces the game earned; below zero the player is not logged in and is
     * offered the login.
     */
    fun setCollectedPieces(count: Int) {
        collected = count
        val loggedIn = count >= 0
        loginBtn.visibility = if (loggedIn) View.GONE else View.VISIBLE
        galleryBtn.visibility = if (loggedIn) View.VISIBLE else View.GONE
        piecesTf.text = if (loggedIn) context.getString(R.string.gameover_pieces, count)
            else context.getString(R.string.gameover_pieces_login)
    }

    /**
     * onLoad is read here rather than in init, so it must be assigned before the popup starts.
     */
    override fun onStart() {
        if (uids != null) {
            val adapter = GameOverAdapter(context, uids!!)
            list.adapter = adapter
            adapter.onClick = onLoad
        } else {
            statusTf.visibility = View.VISIBLE
        }
    }
}
