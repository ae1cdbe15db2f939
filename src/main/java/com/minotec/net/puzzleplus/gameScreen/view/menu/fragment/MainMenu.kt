/*
 * A drawer menu fragment that shows a game settings list and passes row taps to a listener. The
 * adapter asks for row redraws through onItemUpdate, and updateItem fills each row from this
 * fragment's fields: progress fraction, state text, toggle flags, and background colour and
 * brightness. Row positions differ between tablets and phones, so both updateItem and the click
 * handler branch on AppData.instance.isTablet. The listener is a lateinit property used directly,
 * so it must be assigned before any row is tapped or the palette reports a colour.
 */
package com.minotec.net.puzzleplus.gameScreen.view.menu.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.view.menu.adapter.MainMenuAdapter
import com.minotec.net.puzzleplus.gameScreen.view.misc.Palette
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.view.DrawerMenuFragment

@SuppressLint("SetTextI18n", "ResourceType")
class MainMenu : DrawerMenuFragment() {

    /**
     * Root view from game_menu, set in onCreateView.
     */
    lateinit var content: View

    lateinit var adapter: MainMenuAdapter
    /**
     * Last colour and lightness picked on the palette; they are pushed back into the palette each
     * time its row is drawn, so it shows the stored choice.
     */
    private var bg = 0
    private var brightness = 0f

    /**
     * Fraction passed to setGuidelinePercent on row 0; for example .75 puts the end guideline at
     * three quarters of its parent.
     */
    var completed = .75f

    /**
     * Text for state_tv on row 0; it is read only when row 0 is redrawn, so assigning it does not
     * refresh the view by itself.
     */
    var stateStr = "hgfjhgfjhgf"

    /**
     * When true, row 0's icon gets the selected drawable state; otherwise its state is cleared.
     */
    var rotate = false

    lateinit var palette: Palette

    var sound = true

    var blink = true

    var preview = false

    /**
     * Unlike the other flags, this setter redraws its own row at once: position 5 on tablets, 4 on
     * phones. The other flags need an explicit updateItem call.
     */
    var frameLock = true
        set(value) {
            field = value
            if (AppData.instance.isTablet) {
                updateItem(5)
                return
            }
            updateItem(4)
        }

    // Tablets show an extra preview-type row at position 4, so every later row is shifted by one.
    fun updateItem(what: Int) {
        // Calls made before onCreateView have no adapter yet and do nothing.
        if (!::adapter.isInitialized) return

        // Returns without change if the adapter has no view for this position or the fragment has
        // no context.
        val v = adapter.getItemView(what) ?: return
        val ctx = context ?: return

        // These words replace the "_on_off_" placeholder in each toggle label, chosen by the
        // matching flag.
        val on = ctx.getString(R.string.on)
        val off = ctx.getString(R.string.off)

        if (AppData.instance.isTablet) {
            when (what) {
                0 -> {
                    v.findViewById<Guideline>(R.id.end_guideline)
                            .setGuidelinePercent(completed)
                    v.findViewById<TextView>(R.id.state_tv).text = stateStr
                    if (rotate) {
                        v.findViewById<ImageView>(R.id.icon).setImageState(intArrayOf(android.R.attr.state_selected), false)
                    } else {
                        // An array holding only 0 sets no state attribute, which clears the
                        // selected look.
                        v.findViewById<ImageView>(R.id.icon).setImageState(intArrayOf(0), false)
                    }
                }
                1 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_restart)
                }
                2 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_sound).replace("_on_off_", if (sound) on else off)
                }
                3 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_blink).replace("_on_off_", if (blink) on else off)
                }
                4 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_preview_type).replace("_on_off_", if (preview) on else off)
                }
                5 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_frame).replace("_on_off_", if (frameLock) on else off)
                }
                6 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_how_to_play)
                }
                7 -> {
                    // The feedback row is drawn at half opacity when offline, but a tap on it
                    // still calls onFeedback.
                    v.findViewById<TextView>(R.id.text).alpha = if (AppData.instance.online) 1f else .5f
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_feedback)
                }
                8 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_exit)
                }
                9 -> {
                    // Assumes the adapter's view at this position is a Palette; any other view
                    // type throws ClassCastException.
                    palette = v as Palette
                    palette.setCurColor(bg)
                    palette.setBrightness(brightness)
                    palette.updateColor()
                    // Stores the picked values before notifying the listener, so later redraws of
                    // this row show the same colour.
                    palette.setOnColor { bg: Int, lightness: Float ->
                        this@MainMenu.bg = bg
                        brightness = lightness
                        listener.onBg(bg, lightness)
                    }
                }
            }
        } else {
            // Same rows as the tablet branch without the preview row, so phone positions 4 to 8
            // match tablet positions 5 to 9.
            when (what) {
                0 -> {
                    v.findViewById<Guideline>(R.id.end_guideline)
                            .setGuidelinePercent(completed)
                    v.findViewById<TextView>(R.id.state_tv).text = stateStr
                    if (rotate) {
                        v.findViewById<ImageView>(R.id.icon).setImageState(intArrayOf(android.R.attr.state_selected), false)
                    } else {
                        v.findViewById<ImageView>(R.id.icon).setImageState(intArrayOf(0), false)
                    }
                }
                1 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_restart)
                }
                2 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_sound).replace("_on_off_", if (sound) on else off)
                }
                3 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_blink).replace("_on_off_", if (blink) on else off)
                }
                4 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_frame).replace("_on_off_", if (frameLock) on else off)
                }
                5 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_how_to_play)
                }
                6 -> {
                    v.findViewById<TextView>(R.id.text).alpha = if (AppData.instance.online) 1f else .5f
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_feedback)
                }
                7 -> {
                    v.findViewById<TextView>(R.id.text).text = ctx.getString(R.string.game_menu_exit)
                }
                8 -> {
                    palette = v as Palette
                    palette.setCurColor(bg)
                    palette.setBrightness(brightness)
                    palette.updateColor()
                    palette.setOnColor { bg: Int, lightness: Float ->
                        this@MainMenu.bg = bg
                        brightness = lightness
                        listener.onBg(bg, lightness)
                    }
                }
            }
        }

    }

    /**
     * One callback per actionable row; onBg carries the chosen colour and lightness from the
     * palette.
     */
    interface Listener {
        fun onShowRestart()
        fun onSound()
        fun onBlink()
        fun onPreviewType()
        fun onFrameLock()
        fun onHtp()
        fun onFeedback()
        fun onExit()
        fun onBg(color: Int, lightness: Float)
    }
    lateinit var listener: Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.game_menu, container, false).also {
            content = it

            // Each redraw the adapter requests comes back to updateItem with the row position as
            // the second argument.
            adapter = MainMenuAdapter(requireContext(), 0)
            adapter.onItemUpdate = { _, what ->
                updateItem(what)
            }

            content.findViewById<ListView>(R.id.list).apply {
                adapter = this@MainMenu.adapter
                // Positions with no case, such as row 0 and the palette row, ignore taps. The
                // position map must stay in step with the row map in updateItem.
                setOnItemClickListener { _, _, position, _ ->
                    if (AppData.instance.isTablet) {
                        when (position) {
                            1 -> listener.onShowRestart()
                            2 -> listener.onSound()
                            3 -> listener.onBlink()
                            4 -> listener.onPreviewType()
                            5 -> listener.onFrameLock()
                            6 -> listener.onHtp()
                            7 -> listener.onFeedback()
                            8 -> listener.onExit()
                        }
                    } else {
                        when (position) {
                            1 -> listener.onShowRestart()
                            2 -> listener.onSound()
                            3 -> listener.onBlink()
                            4 -> listener.onFrameLock()
                            5 -> listener.onHtp()
                            6 -> listener.onFeedback()
                            7 -> listener.onExit()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only defers to the superclass; content and adapter keep their references after the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
