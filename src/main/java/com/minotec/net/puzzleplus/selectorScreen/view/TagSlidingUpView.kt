/*
 * Shows one page of packs in a sliding panel. loadPage shows the progress bar, clears the list
 * adapter and builds a FetchPacksListener around the message view, the page and this view. If the
 * requested page is the model's current page and the model already holds packs, the listener is
 * invoked at once with those cached packs. Otherwise a FetchPacksCoroutine fetches the page on the
 * IO dispatcher in the model's viewModelScope. model and list are lateinit, so both must be
 * assigned before loadPage is called.
 */
package com.minotec.net.puzzleplus.selectorScreen.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.selector.model.FetchPacksCoroutine
import app.selector.model.TagSlidingUpModel
import app.selector.model.FetchPacksListener

class TagSlidingUpView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    companion object {
        const val DEFAULT_MODE = 0
    }

    lateinit var model: TagSlidingUpModel
    lateinit var list: RecyclerView
    lateinit var progress: ProgressBar


    var onPack: ((String, Int) -> Unit)? = null

    fun loadPage(page: Int) {
        // progress is looked up again on every call rather than once after inflation.
        progress = findViewById(R.id.pack_list_progress)
        progress.visibility = View.VISIBLE

        val message = findViewById<TextView>(R.id.pack_list_message)
        // The adapter is cleared on both paths, so the old page's rows disappear while the new
        // page is pending.
        list.adapter = null
        val callback = FetchPacksListener(message, page, this)

        val model = this.model
        // Example: with currentPage 2 and a non-empty packs list, loadPage(2) replays the cached
        // packs without a fetch. loadPage(3), or loadPage(2) with an empty list, launches a fetch.
        if (page == model.currentPage && model.packs.isNotEmpty()) {
            callback("ok", model.packs, model.totalPacks)
        } else {
            model.viewModelScope.launch(Dispatchers.IO) { FetchPacksCoroutine(model, page, callback).fetch() }
        }
    }

}
