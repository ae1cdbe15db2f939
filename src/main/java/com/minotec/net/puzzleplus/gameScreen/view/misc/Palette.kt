/*
 * Shows the game_theme colours as a horizontal swatch list with a brightness slider, and reports
 * each change as a colour index plus a brightness offset. Callers set curColor and brightness,
 * then call updateColor, which pushes both into the slider and PaletteAdapter. User taps and
 * slider moves flow the other way, through the adapter's state into onColor. After the user acts,
 * the adapter holds the live selection, not the curColor and brightness fields.
 */
package com.minotec.net.puzzleplus.gameScreen.view.misc

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R

class Palette(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * The game_theme colour at index with brightness added to its HSV value.
         */
        fun computeColor(context: Context, index: Int, brightness: Float) = ShadeHelper.shadeColor(context, index, brightness)

        // A value above 0.84 counts as a light colour, as PaletteAdapter marks it.
        fun isBright(color: Int): Boolean {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            return hsv[2] > 0.84F
        }
    }

    lateinit var brightnessSlider: SeekBar
    lateinit var colorList: RecyclerView
    lateinit var colorAdapter: PaletteAdapter

    /**
     * The setters get other JVM names so that the explicit setCurColor, setBrightness and
     * setOnColor below do not clash with the accessors Kotlin would generate.
     */
    @set:JvmName("assignCurColor")
    var curColor = 0
    @set:JvmName("assignBrightness")
    var brightness = 0f
    @set:JvmName("assignOnColor")
    var onColor: ((Int, Float) -> Unit)? = null

    // The menus set the palette's state in accessor form and then call updateColor.
    fun setCurColor(value: Int) { curColor = value }
    fun setBrightness(value: Float) { brightness = value }
    fun setOnColor(value: (Int, Float) -> Unit) { onColor = value }
    fun updateColor() = refresh()

    object ShadeHelper {

        fun shadeColor(context: Context, index: Int, shade: Float): Int {
            val intArr = context.resources.getIntArray(R.array.game_theme)
            val color = intArr[index]
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            hsv[2] += shade
            return Color.HSVToColor(hsv)
        }

    }

    fun refresh() {
        // Maps brightness to slider progress centred on max/2. With max 100, a brightness of 0.2
        // gives 20 + 50 = 70 and -0.5 gives 0. Once the listener is attached, a changed progress
        // also fires onProgressChanged and so onColor.
        brightnessSlider.progress = (brightness * brightnessSlider.max).toInt() + (brightnessSlider.max / 2)
        colorAdapter.update(brightness, curColor)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        brightnessSlider = findViewById(R.id.brightnessSlider)
        colorList = findViewById(R.id.colorList)

        colorList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        colorList.itemAnimator = DefaultItemAnimator()
        colorList.setItemViewCacheSize(0)
        colorList.setHasFixedSize(true)

        colorAdapter = PaletteAdapter(context)
        // Runs before the slider listener is set, so this first sync does not call onColor.
        refresh()

        colorList.adapter = colorAdapter

        // A tapped swatch becomes the selection at the current brightness and is reported.
        colorAdapter.onPick = { pos ->
            colorAdapter.update(colorAdapter.brightness, pos)
            onColor?.invoke(pos, colorAdapter.brightness)
        }

        brightnessSlider.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Inverse of refresh's mapping, so progress 0..max yields about -0.5..0.5; with
                // max 100, progress 70 gives (70 - 50) / 100 = 0.2. It runs for programmatic
                // changes too, since fromUser is not checked.
                val b = (brightnessSlider.progress - (brightnessSlider.max / 2)).toFloat() / brightnessSlider.max
                colorAdapter.update(b, colorAdapter.selected)
                onColor?.invoke(colorAdapter.selected, b)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })

    }

}
