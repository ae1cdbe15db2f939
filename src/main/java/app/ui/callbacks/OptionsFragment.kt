/*
 * Builds the in-game options list: A inflates game_overlay_menu, gives a new OptionsAdapter a
 * FragmentClickCallback and sends taps to GameMenuClickListener. updateItem then fills a single
 * row, taken from the adapter's views, from the fragment's current fields, so a flag must be set
 * before the call for the change to show. Row zero is the header and the last row is a colour
 * palette; with extendedMenu on, the list gains a reflect-shape row.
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
import com.minotec.net.puzzleplus.gameScreen.controller.GameMenuListener
import com.minotec.net.puzzleplus.gameScreen.view.misc.Palette
import adapters.OptionsAdapter
import settings.AppSettings

class OptionsFragment() : s4.b_2() {
    lateinit var adapter: OptionsAdapter
    lateinit var listener: GameMenuListener

    /**
     * Passed to setGuidelinePercent on the header row's guideline each time row zero is filled.
     */
    var guidelinePercent = 0.75f
    var headerText = "hgfjhgfjhgf"
    /**
     * Sets the selected state of the header's reflect image; unlike the other flags, it feeds no
     * yes/no text.
     */
    var option0Enabled = false
    /**
     * option1Enabled to option4Enabled supply the yes/no word for sound effects, block blink,
     * reflect shape and passive mode; option3Enabled is read only when extendedMenu is on.
     */
    var option1Enabled = true
    var option2Enabled = true
    var option3Enabled = false
    var option4Enabled = true
    /**
     * updateItem pushes curColor and brightness into the palette row whenever it fills that row.
     */
    var curColor = 0
    var brightness = 0f

    lateinit var palette: Palette
    lateinit var content: View

    /**
     * Returns listener typed as OptionListener, which compiles only because GameMenuListener is a
     * subtype of it; throws UninitializedPropertyAccessException if listener was never set.
     */
    fun requireListener() : OptionListener { return listener }

    override fun A(inflater: LayoutInflater, container: ViewGroup?): View {
        content = inflater.inflate(R.layout.game_overlay_menu, container, false)

        adapter = OptionsAdapter(h())
        adapter.callback = FragmentClickCallback(0, this)

        val listView: ListView = content.findViewById(R.id.game_overlay_list)
        listView.setAdapter(adapter)
        listView.onItemClickListener = GameMenuClickListener(this)

        return content
    }

    fun updateItem(i: Int) {
        // A call made before A has created the adapter returns without doing anything.
        if (!::adapter.isInitialized) return

        val view = adapter.views.get(i)
        val context = h()

        // A missing row view or a null result from h() also leaves everything unchanged.
        if (view == null || context == null) return

        val yes = context.getString(R.string.yes)
        val no = context.getString(R.string.no)

        // From row 4 on, the row numbers depend on this flag: with it on, passive mode is row 5
        // and the palette is row 9; with it off, they are rows 4 and 8.
        if (AppSettings.instance.extendedMenu) {
            when(i) {
                0 -> {
                    view.findViewById<Guideline>(R.id.settings_guideline).setGuidelinePercent(guidelinePercent)
                    view.findViewById<TextView>(R.id.header).text = headerText
                    // With false, the given state replaces the image's drawable state, so the
                    // array holding 0 clears an earlier selected state.
                    if (option0Enabled) view.findViewById<ImageView>(R.id.reflect).setImageState(intArrayOf(android.R.attr.state_selected), false)
                    else view.findViewById<ImageView>(R.id.reflect).setImageState(intArrayOf(0), false)
                }

                1 -> { view.findViewById<TextView>(R.id.item).text = context.getString(R.string.status) }
                2 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.sound_effects), "_on_off_", if (option1Enabled) yes else no) }
                3 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.block_blink), "_on_off_", if (option2Enabled) yes else no) }
                4 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.reflect_shape), "_on_off_", if (option3Enabled) yes else no) }
                5 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.passive_mode), "_on_off_", if (option4Enabled) yes else no) }
                6 -> { view.findViewById<TextView>(R.id.item).text = context.getString(R.string.quit) }
                7 -> {
                    // Record is drawn at half opacity while recordEnabled is off; its text is set
                    // either way.
                    view.findViewById<TextView>(R.id.item).alpha = if(AppSettings.instance.recordEnabled) 1f else 0.5f
                    view.findViewById<TextView>(R.id.item).text = context.getString(R.string.record)
                }
                8 -> { view.findViewById<TextView>(R.id.item).text = context.getString(R.string.replay) }
                9 -> {
                    // The cast throws ClassCastException if the adapter holds some other view at
                    // this index; the Palette is kept in palette and gets curColor and brightness
                    // before refresh and the callback.
                    palette = view as Palette
                    palette.setCurColor(curColor)
                    palette.setBrightness(brightness)
                    palette.refresh()
                    palette.setOnColor(SelectorDataCallback(0, this))
                }
            }
        }
        else {
            when(i) {
                0 -> {
                    view.findViewById<Guideline>(R.id.settings_guideline).setGuidelinePercent(guidelinePercent)
                    view.findViewById<TextView>(R.id.header).text = headerText
                    if (option0Enabled) view.findViewById<ImageView>(R.id.reflect).setImageState(intArrayOf(android.R.attr.state_selected), false)
                    else view.findViewById<ImageView>(R.id.reflect).setImageState(intArrayOf(0), false)
                }

                1 -> { view.findViewById<TextView>(R.id.item).text = context.getString(R.string.status) }
                2 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.sound_effects), "_on_off_", if (option1Enabled) yes else no) }
                3 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.block_blink), "_on_off_", if (option2Enabled) yes else no) }
                // This branch has no reflect row, so option3Enabled is never read here.
                4 -> { view.findViewById<TextView>(R.id.item).text = T4.h_2.f(context.getString(R.string.passive_mode), "_on_off_", if (option4Enabled) yes else no) }
                5 -> { view.findViewById<TextView>(R.id.item).text = context.getString(R.string.quit) }
                6 -> {
                    view.findViewById<TextView>(R.id.item).alpha = if(AppSettings.instance.recordEnabled) 1f else 0.5f
                    view.findViewById<TextView>(R.id.item).text = context.getString(R.string.record)
                }
                7 -> { view.findViewById<TextView>(R.id.item).text = context.getString(R.string.replay) }
                8 -> {
                    palette = view as Palette
                    palette.setCurColor(curColor)
                    palette.setBrightness(brightness)
                    palette.refresh()
                    // In this branch colour events go to a PackListCallback rather than a
                    // SelectorDataCallback.
                    palette.setOnColor(PackListCallback(0, this))
                }
            }
        }
    }

    interface OptionListener {

    }

}
