/*
 * Shows a timed blitz round: a header loaded through BlitzModel, a leaderboard for either the
 * current round or the latest previous one, and buttons to start a game, share, or open the
 * gift-card popup. Setup runs once, in a pre-draw listener added in onCreateView, which wires the
 * click handlers, gets the model and calls reloadBlitzData. That call fills blitzData,
 * prevBlitzData and lastWinner, writes into the shared AppData.instance.blitzData, and ends in
 * reloadTable, which loads the board for the table picked by curTable and builds the rank and
 * announcement texts. Switching tabs flips curTable, animates the marker and reloads the image and
 * the table. Each model request gets a fresh MutableLiveData that is observed once and then
 * detached.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FSAdManager
import com.minotec.net.puzzleplus.managers.GameDataLoader.GameData
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse.UserData
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzMessageIdResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse.BlitzData
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.selectorScreen.controller.adapter.BlitzTableAdapter
import com.minotec.net.puzzleplus.selectorScreen.model.BlitzModel
import com.minotec.net.puzzleplus.selectorScreen.view.popup.GCardsPopup
import com.minotec.net.puzzleplus.view.AlphaImage
import com.minotec.net.puzzleplus.view.ImageEnc

import java.util.Calendar

/**
 * Callers set the callbacks and the two load flags before the view is first drawn, because the
 * flags are read in the first pre-draw pass.
 */
class BlitzFragment : Fragment() {

    /**
     * Each callback stays null until its setter runs; every call site uses a safe invoke, so an
     * unset callback does nothing.
     */
    private var onBack: (() -> Unit)? = null
    private var onShowAnnounce: (() -> Unit)? = null
    private var onLogin: (() -> Unit)? = null
    private var onStartGame: ((GameData) -> Unit)? = null

    private lateinit var model: BlitzModel

    /**
     * blitzData is the round from the latest header load; prevBlitzData is the first entry of
     * last_blitzes, or null when that list is null or empty.
     */
    private var blitzData: BlitzData? = null
    private var prevBlitzData: BlitzData? = null
    /**
     * Taken from last_card_winner in the header; on the previous table it picks the winner message
     * and the avatar.
     */
    private var lastWinner: UserData? = null

    /**
     * When true, the gift-card popup opens after the next header load that returns a non-empty
     * card list, and the flag is then reset.
     */
    var showGCardsOnLoad = false

    /**
     * Read in the first pre-draw pass to start on the previous table, then cleared so it acts
     * once.
     */
    var showPrevBlitzOnLoad = false

    /**
     * Chooses the data used by reloadTable and updateImage, and the tab the selection marker sits
     * on.
     */
    private var curTable : Table = Table.CURRENT

    enum class Table{CURRENT, PREVIOUS}

    fun setOnBack(onBack: () -> Unit) {
        this.onBack = onBack
    }

    fun setOnShowAnnounce(onShowAnnounce: () -> Unit) {
        this.onShowAnnounce = onShowAnnounce
    }

    fun setOnLogin(onLogin: () -> Unit) {
        this.onLogin = onLogin
    }

    fun setOnStartGame(onStartGame: (gameData: GameData) -> Unit) {
        this.onStartGame = onStartGame
    }

    /**
     * Returns early without a context. The marker of the selected tab is set to full alpha and
     * scaled from 1.0 to 1.005 over 300 ms, while the other marker fades from alpha 0 to 1 and is
     * hidden when the animation ends or is cancelled.
     */
    fun animateSelection(){
        if(this.context == null) return

        val visibleView : View
        val invisibleView : View
        if(curTable == Table.CURRENT) {
            visibleView = requireView().findViewById(R.id.cur_selection)
            invisibleView = requireView().findViewById(R.id.prev_selection)
        }
        else {
            invisibleView = requireView().findViewById(R.id.cur_selection)
            visibleView = requireView().findViewById(R.id.prev_selection)
        }


        invisibleView.visibility = View.VISIBLE
        invisibleView.alpha = 0f

        visibleView.visibility = View.VISIBLE
        visibleView.alpha = 1f

        val animator = ValueAnimator.ofFloat(0f,1f)
        animator.duration = 300L
        animator.addUpdateListener {
            // animatedValue is typed Any, so it is read through its string form and parsed back to
            // a float.
            val value = it.animatedValue.toString()
            invisibleView.alpha = value.toFloat()
            // At the end value 1 the scale is 1.0 + 0.005 * 1 = 1.005.
            visibleView.scaleX = (1.0+(0.005f * value.toFloat())).toFloat()
            visibleView.scaleY = (1.0+(0.005f * value.toFloat())).toFloat()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                invisibleView.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {
                visibleView.alpha = 1f
                invisibleView.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })
        animator.start()
    }

    /**
     * For locale "en" the result is the month name, a space and the day with an ordinal suffix
     * from string resources: days ending in 1, 2 or 3, except 11, 12 and 13, take the first,
     * second or third suffix, and all others take the nth suffix. Days 1, 2 and 3 also get a "the
     * " prefix, so the 1st gives month + " the 1" + first, 21 gives month + " 21" + first and 11
     * gives month + " 11" + nth. Other locales give "day month". Calendar.MONTH is 0-based and
     * indexes R.array.months.
     */
    private fun getDateStr(date: Calendar): String {
        val lang = AppData.instance.locale
        val monthIndex = date.get(Calendar.MONTH)
        val monthList = requireContext().resources.getStringArray(R.array.months)
        val dayInt = date.get(Calendar.DAY_OF_MONTH)
        val dayStr: String
        // Returns an empty string when the fragment has no context.
        val context = this.context ?: return ""
        return if (lang == "en") {
            dayStr = if ((dayInt % 10) == 1 && dayInt != 11) {
                if(dayInt == 1) "the $dayInt" + context.getString(R.string.first) else "$dayInt"+ context.getString(R.string.first)
            }
            else if ((dayInt % 10) == 2 && dayInt != 12) {
                if(dayInt == 2) "the $dayInt" + context.getString(R.string.second) else "$dayInt"+ context.getString(R.string.second)
            }
            else if ((dayInt % 10) == 3 && dayInt != 13) {
                if(dayInt == 3) "the $dayInt" + context.getString(R.string.third) else "$dayInt"+ context.getString(R.string.third)
            }
            else "$dayInt" + context.getString(R.string.nth)

            monthList[monthIndex] + " " + dayStr
        } else {
            "$dayInt " + monthList[monthIndex]
        }
    }

    /**
     * Uses the same suffix rules as getDateStr for English, for example 23 becomes "23" + third
     * and 3 becomes "the 3" + third. Other locales get the bare number, and a fragment without a
     * context gets the text "incorrect state".
     */
    private fun getRankStr(rankInt: Int): String {
        val context = this.context ?: return "incorrect state"
        if(this.context == null) return "incorrect state"
        val lang = AppData.instance.locale
        return if (lang == "en") {      //ENGLISH
            if ((rankInt % 10) == 1 && rankInt != 11) {
                if(rankInt == 1) "the $rankInt" + context.getString(R.string.first) else "$rankInt"+ context.getString(R.string.first)
            }
            else if ((rankInt % 10) == 2 && rankInt != 12) {
                if(rankInt == 2) "the $rankInt" + context.getString(R.string.second) else "$rankInt"+ context.getString(R.string.second)
            }
            else if ((rankInt % 10) == 3 && rankInt != 13) {
                if(rankInt == 3) "the $rankInt" + context.getString(R.string.third) else "$rankInt"+ context.getString(R.string.third)
            }
            else "$rankInt" + context.getString(R.string.nth)
        } else {
            "$rankInt"
        }

    }

    /**
     * True only while the fragment is added, not removing or detached, and has a context, an
     * activity and a view; this guards the calls to requireView and requireContext that follow.
     */
    private fun isSafe() = !isRemoving && context != null && activity != null && !isDetached && isAdded && view != null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?

    ): View? {
        val view = inflater.inflate(R.layout.tab_blitz, container, false)

        // Setup waits for the first frame, when requireView returns this view. While isSafe is
        // false the listener returns true, so the frame still draws and the listener stays
        // registered for the next one.
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if(!this@BlitzFragment.isSafe()) return true

                if(showPrevBlitzOnLoad){
                    curTable = Table.PREVIOUS
                    showPrevBlitzOnLoad = false
                }

                // The rank text stays hidden until reloadTable knows the player's place.
                requireView().findViewById<TextView>(R.id.rank_tf).visibility = View.INVISIBLE
                if(curTable == Table.CURRENT){
                    requireView().findViewById<View>(R.id.cur_selection).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.prev_selection).visibility = View.INVISIBLE
                } else {
                    animateSelection()
                }

                // Removing the listener here makes the rest of the setup run only once.
                view.viewTreeObserver.removeOnPreDrawListener(this)

                // model is lateinit and is assigned here, before any handler set below or the
                // reloadBlitzData call at the end of this block can use it.
                model = ViewModelProvider(this@BlitzFragment).get(BlitzModel::class.java)

                requireView().findViewById<Button>(R.id.back_btn).setOnClickListener {
                    onBack?.invoke()
                }

                // Switching to the current table clears the old rows while the board loads and
                // makes the bottom panel clickable. The start button returns only while the round
                // still runs (ends_in > 0, with -1 used when blitzData is null).
                requireView().findViewById<Button>(R.id.cur_result_btn).setOnClickListener {
                    if (curTable != Table.CURRENT) {
                        curTable = Table.CURRENT
                        animateSelection()
                        updateImage()
                        requireView().findViewById<ListView>(R.id.table_list).adapter = null
                        requireView().findViewById<ConstraintLayout>(R.id.bottom_panel).isClickable = true

                        if((blitzData != null) && ((blitzData?.ends_in ?: -1L) > 0)){
                            requireView().findViewById<Button>(R.id.start_btn).visibility = View.VISIBLE
                        }

                        reloadTable()
                    }
                }
                // Switching to the previous table removes the start button and makes the bottom
                // panel unclickable before the board reloads.
                requireView().findViewById<Button>(R.id.prev_result_btn).setOnClickListener {
                    if (curTable != Table.PREVIOUS) {
                        requireView().findViewById<Button>(R.id.start_btn).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.start_btn).parent.requestLayout()
                        curTable = Table.PREVIOUS
                        animateSelection()
                        updateImage()
                        requireView().findViewById<ListView>(R.id.table_list).adapter = null
                        requireView().findViewById<ConstraintLayout>(R.id.bottom_panel).isClickable = false
                        reloadTable()
                    }
                }
                // Logged-out users are sent to login. Otherwise the game is loaded from blitzData
                // through model.loadGame, and nothing happens if the context or blitzData is null.
                requireView().findViewById<Button>(R.id.start_btn).setOnClickListener {
                    if (AuthManager.authType == AuthManager.AUTH_NONE) {
                        onLogin?.invoke()
                    } else {
                        val context = this@BlitzFragment.context ?: return@setOnClickListener
                        val data = blitzData ?: return@setOnClickListener

                        // Start is disabled for the duration of the load; on an error or empty
                        // result it is enabled again and the preloader is hidden.
                        requireView().findViewById<Button>(R.id.start_btn).isClickable = false
                        requireView().findViewById<Button>(R.id.start_btn).alpha = 0.5f
                        requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.VISIBLE
                        requireView().findViewById<ProgressBar>(R.id.preloader).bringToFront()

                        val loadResult = MutableLiveData<BlitzModel.LoadResult>()
                        model.loadGame(data,loadResult, context)

                        // The observer is tied to the view lifecycle and removes itself on the
                        // first value, so a later post cannot start the game twice.
                        loadResult.observe(viewLifecycleOwner, Observer<BlitzModel.LoadResult> {
                            loadResult.removeObservers(viewLifecycleOwner)

                            val gameData = it.data
                            val errorMsg = it.errorMsg

                            if (errorMsg != null || gameData == null) {
                                requireView().findViewById<Button>(R.id.start_btn).isClickable = true
                                requireView().findViewById<Button>(R.id.start_btn).alpha = 1f
                                requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.INVISIBLE
                            }

                            // There are three outcomes: an error shows its text; game data shows a
                            // full-screen ad and then hides the preloader and calls onStartGame,
                            // leaving the start button disabled; neither one shows the network
                            // error text.
                            if (errorMsg != null) {
                                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
                            } else if (gameData != null) {
                                FSAdManager.loadAndShow(requireActivity()) { _ ->
                                    requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.INVISIBLE
                                    onStartGame?.invoke(gameData)
                                }
                            } else {
                                Toast.makeText(context, resources.getString(R.string.network_error), Toast.LENGTH_LONG).show()
                            }
                        })
                    }
                }
                // Asks the model for a message id, and the button stays dimmed and unclickable
                // until the answer arrives. Nothing happens without an activity or blitzData.
                requireView().findViewById<Button>(R.id.share_btn).setOnClickListener {
                    val context = this@BlitzFragment.activity ?: return@setOnClickListener
                    val data = blitzData ?: return@setOnClickListener

                    requireView().findViewById<Button>(R.id.share_btn).alpha = 0.5f
                    requireView().findViewById<Button>(R.id.share_btn).isClickable = false

                    val loadResult = MutableLiveData<GetBlitzMessageIdResponse>()
                    model.getPostId(loadResult)

                    loadResult.observe(viewLifecycleOwner, Observer<GetBlitzMessageIdResponse> {
                        loadResult.removeObservers(viewLifecycleOwner)

                        requireView().findViewById<Button>(R.id.share_btn).alpha = 1f
                        requireView().findViewById<Button>(R.id.share_btn).isClickable = true

                        if (it.error == null) {
                            // The post id is the part of uid before the first "/", with "npack"
                            // removed, parsed as an Int, so a uid of "npack12/x" gives 12. toInt
                            // throws NumberFormatException if what is left is not an integer.
                            val uidArr = data.uid.split("/")
                            val postId =
                                uidArr[0].replace("npack", "").toInt()
                            // Without a message id, "blitz" is used, and the link ends in
                            // "postId-messageId".
                            val blitzId = it.message_id ?: "blitz"
                            val uri = "http://share-host.example/and/$postId-$blitzId"
                            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                // The activity context is used, and the new-task flag allows the
                                // start from any context.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                putExtra(
                                    Intent.EXTRA_TEXT,
                                    uri
                                )
                                type = "text/plain"
                            }
                            context.startActivity(
                                Intent.createChooser(
                                    shareIntent,
                                    "Share via..."
                                )
                            )
                        }  else {
                            Toast.makeText(
                                context,
                                it.error_text,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
                }

                requireView().findViewById<TextView>(R.id.no_data).visibility = View.INVISIBLE

                // This listener is set once, but reloadTable makes the panel clickable only on the
                // current table with a next card.
                requireView().findViewById<ConstraintLayout>(R.id.bottom_panel).setOnClickListener {
                    onShowAnnounce?.invoke()
                }

                // The popup is added as a child of the root view, so the cast requires the tab
                // layout's root to be a ConstraintLayout and throws otherwise.
                requireView().findViewById<Button>(R.id.g_card_btn).setOnClickListener {
                    val anotherDetail = GCardsPopup(requireContext())

                    (requireView() as ConstraintLayout).addView(anotherDetail)

                    anotherDetail.show()
                }
                view.requestLayout()
                requireView().findViewById<ListView>(R.id.table_list).adapter = null
                // After setup, the first header load fills the screen; returning true lets this
                // frame draw.
                reloadBlitzData()
                return true
            }
        })

        return view
    }

    /**
     * Puts the screen into a loading state: the preloader shows, share appears only when logged
     * in, start is removed, both tab buttons are dimmed and unclickable, and the bottom panel is
     * hidden. The header then loads. On success the fields and the shared AppData copy are
     * updated, tabs that have data are enabled, and reloadTable runs. On error a toast shows
     * network_error with "_error_" replaced by error_text, and the preloader stays visible.
     */
    fun reloadBlitzData() {
        if(!isSafe()) return

        requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.VISIBLE

        requireView().findViewById<Button>(R.id.share_btn).visibility =
            if(AuthManager.authType == AuthManager.AUTH_NONE)
                View.GONE
            else
                View.VISIBLE

        requireView().findViewById<ProgressBar>(R.id.table_preloader).visibility = View.INVISIBLE

        requireView().findViewById<Button>(R.id.start_btn).visibility = View.GONE
        requireView().findViewById<Button>(R.id.start_btn).parent.requestLayout()
        requireView().findViewById<Button>(R.id.cur_result_btn).isClickable = false
        requireView().findViewById<Button>(R.id.cur_result_btn).alpha = 0.5f
        requireView().findViewById<Button>(R.id.prev_result_btn).isClickable = false
        requireView().findViewById<Button>(R.id.prev_result_btn).alpha = 0.5f
        requireView().findViewById<ConstraintLayout>(R.id.bottom_panel).visibility = View.INVISIBLE

        val headerData = MutableLiveData<GetBlitzResponse>()
        model.loadBlitz(headerData)
        headerData.observe(viewLifecycleOwner, Observer<GetBlitzResponse> {
            headerData.removeObservers(viewLifecycleOwner)

            if (it.error == null) {
                requireView().findViewById<ProgressBar>(R.id.preloader).visibility = View.INVISIBLE

                blitzData = it.blitz_data
                lastWinner = it.last_card_winner

                // keep the stored leaders while the previous table is shown
                val backupLabel = AppData.instance.blitzData?.leaders
                // blitzData and AppData.instance.blitzData now refer to the same object, so
                // setting leaders through blitzData also restores them in AppData.
                AppData.instance.blitzData = blitzData
                if(curTable != Table.CURRENT)
                    blitzData?.leaders = backupLabel

                // next_card and the gift cards are copied onto the shared object, and the card
                // list is read back from there.
                AppData.instance.blitzData?.let { blitzDat ->
                    blitzDat.next_card = it.next_card
                }

                AppData.instance.blitzData?.let { blitzDat ->
                    blitzDat.giftCards = it.cards
                }
                val cards = AppData.instance.blitzData?.giftCards

                // The popup opens only when the flag asks for it and the list has cards; the flag
                // is then cleared.
                if(cards != null && cards.isNotEmpty() && showGCardsOnLoad) {
                    val anotherDetail = GCardsPopup(requireContext())

                    (requireView() as ConstraintLayout).addView(anotherDetail)
                    anotherDetail.show()

                    showGCardsOnLoad = false
                }

                requireView().findViewById<Button>(R.id.g_card_btn).visibility =
                    if(cards != null && cards.isNotEmpty()) View.VISIBLE
                    else View.INVISIBLE

                blitzData?.next_card = it.next_card
                prevBlitzData = if ((it.last_blitzes != null) && it.last_blitzes.isNotEmpty()) it.last_blitzes[0] else null

                // The start button becomes usable here but is shown only while ends_in is
                // positive.
                if (blitzData != null) {
                    requireView().findViewById<Button>(R.id.start_btn).isClickable = true
                    requireView().findViewById<Button>(R.id.start_btn).alpha = 1f
                    requireView().findViewById<TextView>(R.id.announce_tf).visibility = View.VISIBLE

                    if((blitzData?.ends_in ?: -1L) > 0){
                        requireView().findViewById<Button>(R.id.start_btn).visibility = View.VISIBLE
                    }

                    requireView().findViewById<Button>(R.id.cur_result_btn).alpha = 1f
                    requireView().findViewById<Button>(R.id.cur_result_btn).isClickable = true
                    updateImage()
                }

                // Without a previous round the previous tab stays dimmed and unclickable from the
                // loading state.
                if (prevBlitzData != null) {
                    requireView().findViewById<Button>(R.id.prev_result_btn).isClickable = true
                    requireView().findViewById<Button>(R.id.prev_result_btn).alpha = 1f
                }

                reloadTable()
            } else {
                context?.let {c->
                    Toast.makeText(
                        c,
                        c.resources.getString(R.string.network_error)
                            .replace("_error_", it.error_text ?: "no error data"),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
    }

    /**
     * Loads the board for curTable's round by blitz_id. When that round is null, the table
     * preloader is shown and nothing else happens.
     */
    private fun reloadTable(){
        val data = if(curTable == Table.CURRENT) blitzData else prevBlitzData

        requireView().findViewById<ProgressBar>(R.id.table_preloader).visibility = View.VISIBLE

        if (data != null) {
            val blitzId = data.blitz_id
            var table = MutableLiveData<GetBlitzBoardResponse>()
            model.loadTable(table, blitzId)
            table.observe(viewLifecycleOwner, Observer<GetBlitzBoardResponse> { blitzBoardResponse->
                table.removeObservers(viewLifecycleOwner)

                requireView().findViewById<ProgressBar>(R.id.table_preloader).visibility = View.INVISIBLE

                context?.let { contextTMP ->
                    if (blitzBoardResponse.error == null && blitzBoardResponse.boards != null && blitzBoardResponse.boards!!.isNotEmpty()) {
                        val list = blitzBoardResponse.boards!![0].board
                        val myRank = blitzBoardResponse.boards!![0].my_place

                        requireView().findViewById<ListView>(R.id.table_list).adapter =
                            BlitzTableAdapter(contextTMP, curTable, list, myRank)
                                .apply {
                                    totalPlayers = blitzBoardResponse.boards!![0].total

                                    // no_data shows when the board reports zero players.
                                    requireView().findViewById<TextView>(R.id.no_data).visibility = if(this.totalPlayers == 0) View.VISIBLE else View.INVISIBLE

                                    // the first three entries become the stored leaders
                                    val finalList = ArrayList<GetBlitzBoardResponse.BoardItem>()
                                    // Up to three rows, fewer when the board is shorter, become
                                    // the stored leaders, and only on the current table; this is
                                    // why reloadBlitzData keeps the stored leaders while the
                                    // previous table is shown.
                                    for(i in 0 until 3){
                                        if(i < blitzBoardResponse.boards!![0].board.size)
                                            finalList += blitzBoardResponse.boards!![0].board[i]
                                    }
                                    if(curTable == Table.CURRENT)
                                        AppData.instance.blitzData?.leaders = finalList.toList()
                                }

                        // A my_place of -1 is handled as no place, so the label reads start; any
                        // other value makes it read restart.
                        if(curTable == Table.CURRENT)
                            requireView().findViewById<Button>(R.id.start_btn).text =
                                if(myRank == -1) resources.getString(R.string.blitz_tab_start_btn)
                                else contextTMP.resources.getString(R.string.blitz_tab_restart_btn)

                        // The current table fills "_pos_" and "_total_", for example place 3 of 50
                        // gives getRankStr(3) and "50"; the previous table fills only "_pos_".
                        if (myRank != -1) {
                            requireView().findViewById<TextView>(R.id.rank_tf).visibility = View.VISIBLE
                            if(curTable == Table.CURRENT)
                                requireView().findViewById<TextView>(R.id.rank_tf).text =
                                    resources.getString(R.string.blitz_tab_rank)
                                        .replace("_pos_", getRankStr(myRank))
                                        .replace("_total_", blitzBoardResponse.boards!![0].total.toString())
                            else
                                requireView().findViewById<TextView>(R.id.rank_tf).text =
                                    resources.getString(R.string.blitz_tab_rank_previous)
                                        .replace("_pos_", getRankStr(myRank))
                        }
                        else {
                            requireView().findViewById<TextView>(R.id.rank_tf).visibility = View.INVISIBLE
                        }

                        var finishStr = requireView().findViewById<TextView>(R.id.announce_tf)
                        val total = blitzBoardResponse.boards!![0].total
                        // On the current table with a next card: while the round runs, the date is
                        // now plus ends_in seconds, and the text is top_10 for ranks 10 and
                        // better, not_top_10 for lower ranks and asap_gcard with no rank. After it
                        // ends, the date is now plus next_starts_in, and the text is
                        // finished_gcard for ranks 10 and better, otherwise finished. Without a
                        // card the date is always now plus next_starts_in. "_total_" is filled
                        // unless total is -1. The previous table names lastWinner or gives an
                        // empty text, and a null blitzData gives "invalid state".
                        val announceMsg = blitzData?.let{ data ->
                            val isGCard = data.next_card != null
                            if(curTable != Table.PREVIOUS){
                                val nextToStr : String =
                                    if(isGCard){
                                        if (data.ends_in > 0) {
                                            val noWeek = Calendar.getInstance()
                                            // For example, an ends_in of 3600 gives a date one
                                            // hour from now, which getDateStr then formats.
                                            noWeek.add(Calendar.SECOND, data.ends_in.toInt())
                                            if(myRank != -1){
                                                if(myRank <= 10)
                                                    requireContext().getString(R.string.blitz_tab_top_10)
                                                        .replace("_date_", getDateStr(noWeek))
                                                else
                                                    requireContext().getString(R.string.blitz_tab_not_top_10)
                                                        .replace("_date_", getDateStr(noWeek))
                                            }
                                            else {
                                                requireContext().getString(R.string.blitz_tab_asap_gcard)
                                                    .replace("_date_", getDateStr(noWeek))
                                            }
                                        } else {
                                            val nextWeek = Calendar.getInstance()
                                            nextWeek.add(Calendar.SECOND, data.next_starts_in.toInt())
                                            if(myRank == -1){
                                                requireContext().getString(R.string.blitz_tab_finished)
                                                    .replace("_date_", getDateStr(nextWeek))
                                            } else {
                                                if(myRank <= 10){
                                                    requireContext().getString(R.string.blitz_tab_finished_gcard)
                                                        .replace("_date_", getDateStr(nextWeek))
                                                } else {
                                                    requireContext().getString(R.string.blitz_tab_finished)
                                                        .replace("_date_", getDateStr(nextWeek))
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        val nextWeek = Calendar.getInstance()
                                        nextWeek.add(Calendar.SECOND, data.next_starts_in.toInt())

                                        if (data.ends_in > 0) {
                                            if(myRank == -1){
                                                requireContext().getString(R.string.blitz_tab_asap_no_pos)
                                                    .replace("_date_", getDateStr(nextWeek))
                                            } else {
                                                requireContext().getString(R.string.blitz_tab_asap_pos)
                                                    .replace("_date_", getDateStr(nextWeek))
                                            }
                                        } else {
                                            requireContext().getString(R.string.blitz_tab_finished)
                                                .replace("_date_", getDateStr(nextWeek))
                                        }
                                    }
                                if (total != -1) nextToStr.replace("_total_", total.toString())
                                else nextToStr

                            }
                            else {
                                prevBlitzData?.let {
                                    if (lastWinner != null) {
                                        requireContext().getString(R.string.blitz_tab_previous_gcard)
                                            .replace("_user_", lastWinner?.name ?: "no_name")
                                    } else {
                                        ""
                                    }
                                } ?: "invalid state"
                            }
                        } ?: "invalid state"

                        // Html.fromHtml lets the resource strings carry markup.
                        finishStr.text = Html.fromHtml(announceMsg)

                        // The card icon shows on the current table with a next card or on the
                        // previous table with a winner. The avatar shows only in the second case,
                        // at 40 dp converted to pixels, so a density of 2.0 gives 80 px.
                        val state = (curTable == Table.CURRENT && blitzData?.next_card != null) ||
                                (curTable == Table.PREVIOUS && lastWinner != null)
                        val luckyState = curTable == Table.PREVIOUS && lastWinner != null && state
                        requireView().findViewById<ImageView>(R.id.card_icon).visibility = if(state) View.VISIBLE else View.GONE
                        requireView().findViewById<AlphaImage>(R.id.lucky_guy).visibility = if(luckyState) View.VISIBLE else View.GONE
                        if(lastWinner != null && luckyState)
                            requireView().findViewById<AlphaImage>(R.id.lucky_guy).load(lastWinner?.avatar, 40 * contextTMP.resources.displayMetrics.density)
                        // The bottom panel is clickable only on the current table with a next
                        // card, and it becomes visible after the first board that loads.
                        requireView().findViewById<ConstraintLayout>(R.id.bottom_panel).isClickable =
                            curTable == Table.CURRENT && blitzData?.next_card != null
                        requireView().findViewById<ConstraintLayout>(R.id.bottom_panel).visibility = View.VISIBLE
                    }

                }   //END GETTING CONTEXT
            })
        }
    }

    /**
     * Cancels any pending image load first, so a slower load for the other table cannot replace
     * the new image. diff values 0 to 12 map to the number shown in diff_tf, and any other value
     * throws. The image loads with the model's viewModelScope, which is cancelled when the
     * ViewModel is cleared.
     */
    fun updateImage(){
        val data = if(curTable == Table.CURRENT) blitzData else prevBlitzData

        requireView().findViewById<ImageEnc>(R.id.holder).cancelLoading()
        if (data != null) {
            requireView().findViewById<TextView>(R.id.diff_tf).text =
                when(data.diff) {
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
                }.toString()
            requireView().findViewById<ImageEnc>(R.id.holder).loadEnc(data.uid, data.diff, model.viewModelScope)

            // A rotatable puzzle puts piece_icon into the selected state, so a state-list drawable
            // shows its selected variant; otherwise the state set has no selected flag.
            if(data.rotate){
                val array = intArrayOf(android.R.attr.state_selected)
                requireView().findViewById<ImageView>(R.id.piece_icon).setImageState(array, false)
            }
            else {
                val array = intArrayOf(0)
                requireView().findViewById<ImageView>(R.id.piece_icon).setImageState(array, false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing viewModelStore clears BlitzModel, which cancels its viewModelScope. The
        // holder's bitmap is then recycled, but only while a view is still present and its
        // drawable is a BitmapDrawable.
        viewModelStore.clear()
        var tmpDrawable = view?.findViewById<ImageEnc>(R.id.holder)?.drawable
        if (tmpDrawable != null && tmpDrawable is BitmapDrawable) {
            tmpDrawable.bitmap.recycle()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
