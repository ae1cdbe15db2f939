/*
 * Turns taps on the settings list into actions on SettingsFragment. Positions one to four call the
 * controller to toggle sound or blink or to show the about or help tab, and position five sets up
 * the palette; these match the rows that SettingsFragment.updateItem fills. Both extendedMenu
 * branches act alike except for the palette's colour callback, and position zero or any higher
 * position does nothing.
 */
package app.ui.callbacks

import android.view.View
import android.widget.AdapterView
import com.minotec.net.puzzleplus.gameScreen.view.misc.Palette
import settings.AppSettings

class MenuItemClickListener(val fragment: SettingsFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (AppSettings.instance.extendedMenu) {
            when (position) {
                1 -> {
                    fragment.controller?.toggleSound()
                }

                2 -> {
                    fragment.controller?.toggleBlink()
                }

                3 -> {
                    fragment.controller?.showAboutTab()
                }

                4 -> {
                    fragment.controller?.showHelpTab()
                }

                5 -> {
                    // The cast throws ClassCastException unless W is a Palette; the palette gets
                    // the fragment's colour and brightness and is refreshed before its colour
                    // callback is attached.
                    fragment.palette = fragment.W as Palette
                    fragment.palette.setCurColor(fragment.curColor)
                    fragment.palette.setBrightness(fragment.brightness)
                    fragment.palette.refresh()
                    fragment.palette.setOnColor(FragmentDispatchCallback(0, fragment))
                }

            }
        }
        else {
            when (position) {
                1 -> {
                    fragment.controller?.toggleSound()
                }

                2 -> {
                    fragment.controller?.toggleBlink()
                }

                3 -> {
                    fragment.controller?.showAboutTab()
                }

                4 -> {
                    fragment.controller?.showHelpTab()
                }

                5 -> {
                    fragment.palette = fragment.W as Palette
                    fragment.palette.setCurColor(fragment.curColor)
                    fragment.palette.setBrightness(fragment.brightness)
                    fragment.palette.refresh()
                    // In this branch colour events go to a FragmentActionCallback instead of a
                    // FragmentDispatchCallback.
                    fragment.palette.setOnColor(FragmentActionCallback(0, fragment))
                }

           }
        }
    }
}
