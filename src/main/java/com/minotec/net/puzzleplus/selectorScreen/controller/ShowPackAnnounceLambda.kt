/*
 * Fills a daily-pack announcement popup once, as soon as the popup's view exists. It wires the
 * skip and show buttons, sets the title and starts the image load. The shared started flag guards
 * the setup, so the lambda can be called many times: calls before the view exists do nothing, and
 * calls after setup has run do nothing.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.DailyPackResponse
import com.minotec.net.puzzleplus.selectorScreen.adapter.CatsAdapter
import com.minotec.net.puzzleplus.view.ImageEnc
import com.minotec.net.puzzleplus.view.fragment.PopupFragment
import kotlin.jvm.internal.Ref

class ShowPackAnnounceLambda(
    private val popup: PopupFragment,
    private val started: Ref.BooleanRef,
    private val data: DailyPackResponse.DailyPack,
    private val activity: SelectorActivity
) : () -> Unit {

    override fun invoke() {
        val v = popup.view
        // popup.view is null until the fragment's view is created, and started is set before the
        // wiring so that no later call repeats it.
        if (!started.element && v != null) {
            started.element = true;
            v.findViewById<View>(R.id.skip_btn)?.setOnClickListener { popup.dismiss() }
            // The announced pack opens in the packs tab of all categories, as an app link does.
            v.findViewById<View>(R.id.show_btn)?.setOnClickListener {
                popup.dismiss()
                activity.openPacksTab(CatsAdapter.TabData("~all", activity.resources.getString(R.string.cat_all)), data.id, 0)
            }
            v.findViewById<TextView>(R.id.title_tf).text = data.name;
            // The image path is data.url with "0000/image.enc" appended straight after it, with no
            // separator added.
            val imgURI = "${data.url}0000/image.enc";
            // The load is given the view model's scope rather than one tied to the popup.
            v.findViewById<ImageEnc>(R.id.img).loadEnc(imgURI, activity.model.viewModelScope)
        }
    }
}
