/*
 * Builds the settings list from the same game_overlay_menu layout as OptionsFragment. It uses a
 * MenuAdapter carrying a SelectorDispatchCallback, and taps go to MenuItemClickListener, which
 * reads controller, palette, curColor and brightness from here. updateItem fills one row from the
 * fields: the header, yes/no rows for sound and blink, about, help, and a palette at row five.
 * Both extendedMenu branches lay out these six rows alike and differ only in the palette's colour
 * callback.
 */
package app.ui.callbacks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.controller.GameMenuController
import com.minotec.net.puzzleplus.gameScreen.view.misc.Palette
import adapters.MenuAdapter
import settings.AppSettings

class SettingsFragment() : s4.b_2() {
    lateinit var adapter: MenuAdapter
    /**
     * MenuItemClickListener reaches this only through ?., so taps on rows one to four do nothing
     * while it is null.
     */
    var controller: GameMenuController? = null

    var guidelinePercent = 0.75f
    var headerText = "hgfjhgfjhgf"
    /**
     * Sets the selected state of the header's reflect image.
     */
    var selected = false
    /**
     * Yes/no flags for the sound effects row and the block blink row.
     */
    var option1Enabled = true
    var option2Enabled = true
    var curColor = 0
    var brightness = 0f
    /**
     * Assigned by updateItem for row five or by a tap at position five; reading it before either
     * happens throws UninitializedPropertyAccessException.
     */
    lateinit var palette: Palette

    override fun A(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.game_overlay_menu, container, false)

        adapter = MenuAdapter(h())
        adapter.callback = SelectorDispatchCallback(0, this)

        val listView = view.findViewById<ListView>(R.id.game_overlay_list)
        listView.adapter = adapter
        listView.onItemClickListener = MenuItemClickListener(this)

        return view
    }

    fun updateItem(i: Int) {
        // Returns early if A has not yet created the adapter, and again below if the row view or
        // h() is null.
        if (!::adapter.isInitialized) return

        val view = adapter.views.get(i)
        val context = h()
        if (view == null || context == null) return

        val yes = context.getString(R.string.yes)
        val no = context.getString(R.string.no)

        if (AppSettings.instance.extendedMenu) {
            when(i) {
                0 -> {
                    view.findViewById<Guideline>(R.id.settings_guideline).setGuidelinePercent(guidelinePercent)
                    view.findViewById<TextView>(R.id.header).text = headerText
                    // With false, the given state replaces the image's old state, so the 0 array
                    // clears the selection.
                    if (selected) view.findViewById<ImageView>(R.id.reflect).setImageState(intArrayOf(android.R.attr.state_selected), false)
                    else view.findViewById<ImageView>(R.id.reflect).setImageState(intArrayOf(0), false)
                }

                1 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.sound_effects), "_on_off_", if (option1Enabled) yes else no) }
                2 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.block_blink), "_on_off_", if (option2Enabled) yes else no) }
                3 -> { view.findViewById<TextView>(R.id.item).text = context.getString(R.string.about) }
                4 -> { view.findViewById<TextView>(R.id.item).text = context.getString(R.string.help) }
                5 -> {
                    // Throws ClassCastException if row five's view is not a Palette; the palette
                    // gets curColor and brightness and is refreshed before its callback is set.
                    palette = view as Palette
                    palette.setCurColor(curColor)
                    palette.setBrightness(brightness)
                    palette.refresh()
                    palette.setOnColor(DispatchCallback(0, this))
                }
            }
        }
        else {
            when(i) {
                0 -> {
                    view.findViewById<Guideline>(R.id.settings_guideline).setGuidelinePercent(guidelinePercent)
                    view.findViewById<TextView>(R.id.header).text = headerText
                    if (selected) view.findViewById<ImageView>(R.id.reflect).setImageState(intArrayOf(android.R.attr.state_selected), false)
                    else view.findViewById<ImageView>(R.id.reflect).setImageState(intArrayOf(0), false)
                }

                1 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.sound_effects), "_on_off_", if (option1Enabled) yes else no) }
                2 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.block_blink), "_on_off_", if (option2Enabled) yes else no) }
                3 -> { view.findViewById<TextView>(R.id.item).text = context.getString(R.string.about) }
                4 -> { view.findViewById<TextView>(R.id.item).text = context.getString(R.string.help) }
                5 -> {
                    palette = view as Palette
                    palette.setCurColor(curColor)
                    palette.setBrightness(brightness)
                    palette.refresh()
                    // In this branch the palette reports to a GameProgressCallback built from the
                    // fragment alone, instead of a DispatchCallback.
                    palette.setOnColor(GameProgressCallback(this))
                }
            }
        }
    }
}
