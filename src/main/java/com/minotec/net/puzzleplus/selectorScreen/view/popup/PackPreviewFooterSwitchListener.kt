/*
 * On any click, switches the preview's footer to the PRELOADER layout, whichever view was tapped.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.view.View
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter

internal class PackPreviewFooterSwitchListener(private val packView: PackPreviewView) :
    View.OnClickListener {
    override fun onClick(v: View) {
        packView.footer.switchFooter(PackPreviewFooter.FooterType.PRELOADER)
    }

}
