/*
 * Drawer menu fragment that keeps the menu's state in its own public fields and draws it into six
 * list rows. onCreateView builds a MainMenuAdapter, routes the adapter's onItemUpdate callback to
 * updateItem and attaches a click listener to the list. updateItem then reads rotate, completed,
 * stateStr, sound, blink, bg and brightness to fill the row at a given position. Other code sets
 * these fields, and a row shows a new value only once updateItem runs for it. The palette row
 * writes bg and brightness back itself and reports them through Listener.onBg. updateItem does
 * nothing until onCreateView has created the adapter.
 */
package com.minotec.net.puzzleplus.gameScreen.view.menu.fragment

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

class BlitzMenu : DrawerMenuFragment() {

    /**
     * Receiver of menu actions; it may stay null, and then palette changes are stored but not
     * reported.
     */
    var listener: Listener? = null
    lateinit var adapter: MainMenuAdapter
    /**
     * Assigned from the row at position 5 each time that row is bound; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var palette: Palette

    /**
     * When true, the row 0 icon is drawn in its selected state.
     */
    var rotate = false
    /**
     * Fraction passed to the row 0 end guideline; 0.75 places it three quarters of the way along
     * its parent.
     */
    var completed = 0.75f
    /**
     * Text shown in the row 0 state label.
     */
    var stateStr = "hgfjhgfjhgf"
    /**
     * Shown as the on or off word in row 1; blink does the same for row 2.
     */
    var sound = true
    var blink = true
    /**
     * Palette color and brightness, pushed into the palette row on bind and overwritten whenever a
     * color is picked there.
     */
    var bg = 0
    var brightness = 0f

    /**
     * Callbacks for menu actions; in this file only onBg is called, from the palette row.
     */
    interface Listener {
        fun onShowRestart()
        fun onShowExit()
        fun onSound()
        fun onBlink()
        fun onBg(bg: Int, brightness: Float)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.game_menu, container, false)

        // requireContext throws if the fragment is not attached; the onItemUpdate hook sends each
        // row refresh to updateItem.
        adapter = MainMenuAdapter(requireContext(), 1).apply {
            onItemUpdate = { _, position ->
                updateItem(position)
            }
        }

        root.findViewById<ListView>(R.id.list).apply {
            // The qualified name is needed because inside apply a plain adapter would mean the
            // ListView's own property.
            this.adapter = this@BlitzMenu.adapter

            setOnItemClickListener(
                    MainMenuItemClickListener(
                            this@BlitzMenu
                    )
            )
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Binds the row at the given position to the current menu state
    fun updateItem(position: Int) {
        // Guards against calls that arrive before onCreateView has created the adapter.
        if (!this::adapter.isInitialized) return

        // Returns quietly when the adapter has no view for the position or the fragment has no
        // context.
        val item = adapter.getItemView(position) ?: return
        val context = context ?: return

        // Localized words that take the place of the _on_off_ placeholder in rows 1 and 2.
        val on = context.getString(R.string.on)
        val off = context.getString(R.string.off)

        when {
            // The tablet and non-tablet branches apply the same binding to each position.
            AppData.instance.isTablet -> {
                when (position) {
                    0 -> {
                        item.findViewById<Guideline>(
                                R.id.end_guideline
                        ).setGuidelinePercent(
                                completed
                        )
                        item.findViewById<TextView>(
                                R.id.state_tv
                        ).text = stateStr
                        // Uses the selected state when rotate is set, otherwise a single 0 entry;
                        // merge false makes the given state replace the view's own drawable state
                        // rather than combine with it.
                        if (rotate)
                            item.findViewById<ImageView>(
                                    R.id.icon
                            ).setImageState(intArrayOf(
                                    android.R.attr.state_selected
                            ), false)
                        else
                            item.findViewById<ImageView>(
                                    R.id.icon
                            ).setImageState(intArrayOf(0), false)
                    }
                    1 -> item.findViewById<TextView>(R.id.text).apply {
                        // Case-sensitive replace: with sound true the placeholder becomes the on
                        // string, with sound false the off string.
                        text = context.getString(R.string.game_menu_sound).replace(
                                "_on_off_",
                                if (sound) on else off,
                                false
                        )
                    }
                    2 -> item.findViewById<TextView>(R.id.text).apply {
                        text = context.getString(R.string.game_menu_blink).replace(
                                "_on_off_",
                                if (blink) on else off,
                                false
                        )
                    }
                    3 -> item.findViewById<TextView>(R.id.text).apply {
                        text = context.getString(R.string.blitz_menu_restart)
                    }
                    4 -> {
                        item.findViewById<TextView>(R.id.text).apply {
                            text = context.getString(R.string.blitz_menu_exit)
                        }
                    }
                    5 -> {
                        // The adapter's view at position 5 must be a Palette, or this cast throws
                        // ClassCastException.
                        palette = item as Palette
                        palette.apply {
                            setCurColor(bg)
                            setBrightness(this@BlitzMenu.brightness)

                            updateColor()
                            // Writing bg and brightness back keeps the stored values in step with
                            // the palette, so the next rebind of this row restores the picked
                            // color.
                            setOnColor { color, br ->
                                bg = color
                                this@BlitzMenu.brightness = br
                                listener?.onBg(color, br)
                            }
                        }
                    }
                }
            }
            else -> {
                when (position) {
                    0 -> {
                        item.findViewById<Guideline>(
                                R.id.end_guideline
                        ).setGuidelinePercent(
                                completed
                        )
                        item.findViewById<TextView>(
                                R.id.state_tv
                        ).text = stateStr
                        if (rotate)
                            item.findViewById<ImageView>(
                                    R.id.icon
                            ).setImageState(intArrayOf(
                                    android.R.attr.state_selected
                            ), false)
                        else
                            item.findViewById<ImageView>(
                                    R.id.icon
                            ).setImageState(intArrayOf(0), false)
                    }
                    1 -> item.findViewById<TextView>(R.id.text).apply {
                        text = context.getString(R.string.game_menu_sound).replace(
                                "_on_off_",
                                if (sound) on else off,
                                false
                        )
                    }
                    2 -> item.findViewById<TextView>(R.id.text).apply {
                        text = context.getString(R.string.game_menu_blink).replace(
                                "_on_off_",
                                if (blink) on else off,
                                false
                        )
                    }
                    3 -> item.findViewById<TextView>(R.id.text).apply {
                        text = context.getString(R.string.blitz_menu_restart)
                    }
                    4 -> {
                        item.findViewById<TextView>(R.id.text).apply {
                            text = context.getString(R.string.blitz_menu_exit)
                        }
                    }
                    5 -> {
                        // Same palette binding as the tablet branch, with the same Palette cast
                        // requirement.
                        palette = item as Palette
                        palette.apply {
                            setCurColor(bg)
                            setBrightness(this@BlitzMenu.brightness)

                            updateColor()
                            setOnColor { color, br ->
                                bg = color
                                this@BlitzMenu.brightness = br
                                listener?.onBg(color, br)
                            }
                        }
                    }
                }
            }
        }
    }
}
