/*
 * Shows the saved games from HistoryModel as a paged list grouped into rows, and lets the user
 * open a save, select several saves to delete, or wipe them all. Views are wired up in init only
 * after the root has been laid out, because the list's measured width is passed to HistoryAdapter.
 * Each emission of model.saves goes through parseSaves, which appends rows to the shared items
 * list; the first emission also builds the adapter. Edit mode, selectedSaves and the dataLoading
 * and gamePreloading flags decide which clicks act. Deleting or wiping ends in reload, which drops
 * the adapter so that the next emission rebuilds it from page 0.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.selectorScreen.controller.adapter.HistoryAdapter
import com.minotec.net.puzzleplus.selectorScreen.controller.adapter.HistoryViewHolder
import com.minotec.net.puzzleplus.selectorScreen.model.HistoryModel
import com.minotec.net.puzzleplus.view.Popup
import com.minotec.net.puzzleplus.view.toggleEnabled

class HistoryFragment : Fragment() {
    /**
     * Assigned in init. The click handlers installed before the assignment can only run after it.
     */
    private lateinit var model: HistoryModel

    private lateinit var list: RecyclerView
    /**
     * Null until the first saves emission, and null again after reload. The callback classes use
     * it to turn list clicks back on.
     */
    var adapter: HistoryAdapter? = null
    private lateinit var empty: View
    /**
     * Flat row list that the adapter holds by reference. parseSaves appends to it in place, and
     * reload replaces it with a new empty list.
     */
    private var items: MutableList<HistoryItem> = arrayListOf()
    /**
     * Saves ticked in edit mode. setEditMode clears it, but only when an adapter exists.
     */
    private val selectedSaves: MutableList<HistoryItem.SaveItem> = arrayListOf()

    /**
     * True from an onNeedData page request until the next saves emission. Delete is refused while
     * it is set.
     */
    private var dataLoading = false
    /**
     * Set while a save is loading for play and cleared by PreloadGameCallback. Delete is refused
     * while it is set.
     */
    var gamePreloading = false
    private var editMode = false

    var onBack: (() -> Unit)? = null
    var onPlay: ((data: GameDataLoader.GameData) -> Unit)? = null
    var onSaveDelete: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.tab_history, container, false)
        val emptyView = root.findViewById<View>(R.id.empty)
        // Stays hidden until the first emission decides whether the history is empty.
        emptyView.visibility = View.INVISIBLE
        // Set up the views only once the layout has been done
        if (ViewCompat.isLaidOut(root) && !root.isLayoutRequested) {
            if (isSafe()) {
                init()
            }
        } else {
            root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener makes init run once; further layout passes would
                    // otherwise register the click handlers and the saves observer again.
                    root.removeOnLayoutChangeListener(this)
                    if (isSafe()) {
                        init()
                    }
                }
            })
        }

        return root
    }

    private fun init() {
        val root = view ?: return
        view?.findViewById<Button?>(R.id.back_btn)?.setOnClickListener {
            onBack?.invoke()
        }
        view?.findViewById<Button?>(R.id.edit_btn)?.setOnClickListener {
            setEditMode(true)
            // Delete stays disabled until the adapter click handler sees at least one selected
            // save.
            view?.findViewById<Button?>(R.id.del_btn)
                ?.toggleEnabled(false)
            view?.findViewById<ConstraintLayout?>(R.id.edit_btns)?.visibility =
                View.VISIBLE
            view?.findViewById<ConstraintLayout?>(R.id.idle_btns)?.visibility =
                View.INVISIBLE
        }
        view?.findViewById<Button?>(R.id.del_btn)?.setOnClickListener {
            // Deleting is ignored while a page fetch or a game preload is in flight.
            if (!dataLoading && !gamePreloading) {
                val toDelete: List<SaveHeader> = selectedSaves.map {
                    it.data
                }
                requireView().findViewById<ProgressBar>(R.id.preloader).visibility =
                    View.VISIBLE
                // When removal finishes, the host is notified, edit mode ends (which also clears
                // the selection) and the list reloads from page 0.
                model.removeSaves(toDelete) {
                    onSaveDelete?.invoke()
                    requireView().findViewById<ProgressBar>(R.id.preloader).visibility =
                        View.INVISIBLE
                    setEditMode(false)
                    reload()
                    view?.findViewById<ConstraintLayout?>(R.id.edit_btns)?.visibility =
                        View.INVISIBLE
                    view?.findViewById<ConstraintLayout?>(R.id.idle_btns)?.visibility =
                        View.VISIBLE
                }
            }
        }
        view?.findViewById<Button?>(R.id.clear_btn)?.setOnClickListener {
            // Kept in a field so that WipeHistoryCallback can dismiss it; the dismiss handler sets
            // it back to null.
            wipePopup = Popup(requireContext()).also {
                it.setLayout(R.layout.popup_wipe_history)
                // The popup is added to the activity's selector_root rather than to this
                // fragment's view.
                requireActivity().findViewById<FrameLayout>(R.id.selector_root)
                    .addView(it)
                it.show()
                val ok = it.view.findViewById<FrameLayout>(R.id.ok_btn)
                val cancel = it.view.findViewById<Button>(R.id.cancel_btn)
                // The wipe popup's OK wipes the saves, then runs WipeHistoryCallback, which
                // dismisses the popup itself.
                ok.setOnClickListener { model.wipeHistory(WipeHistoryCallback(this)) }
                cancel.setOnClickListener { _ ->
                    it.dismiss()
                }
                it.setOnDismiss {
                    wipePopup = null
                }
            }
        }
        view?.findViewById<Button?>(R.id.done_btn)?.setOnClickListener {
            setEditMode(false)
            view?.findViewById<ConstraintLayout?>(R.id.edit_btns)?.visibility =
                View.INVISIBLE
            view?.findViewById<ConstraintLayout?>(R.id.idle_btns)?.visibility =
                View.VISIBLE
        }

        list = root.findViewById(R.id.list)
        empty = root.findViewById(R.id.empty)

        // Scoped to this fragment; onDestroy clears the fragment's viewModelStore.
        model = ViewModelProvider(this)[HistoryModel::class.java]
        val layoutM = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        list.layoutManager = layoutM
        list.itemAnimator = DefaultItemAnimator()
        list.setItemViewCacheSize(0)
        list.setHasFixedSize(true)

        model.saves.observe(viewLifecycleOwner) { savesLst ->
            if (isSafe()) {
                // items is empty only on the very first emission and after reload, so only then
                // are the empty state and the adapter set up; later emissions just append a page.
                val firstAppend = items.isEmpty()
                dataLoading = false
                parseSaves(savesLst)
                if (firstAppend) {
                    root.findViewById<View>(R.id.preloader).visibility = View.INVISIBLE
                    if (savesLst.isNotEmpty()) {
                        view?.findViewById<Button?>(R.id.edit_btn)
                            ?.toggleEnabled(true)
                        empty.visibility = View.INVISIBLE
                    } else {
                        view?.findViewById<Button?>(R.id.edit_btn)
                            ?.toggleEnabled(false)
                        empty.visibility = View.VISIBLE
                    }

                    // Needs the laid-out width, which is why init waits for layout.
                    val listWidth = list.measuredWidth
                    adapter = HistoryAdapter(
                        listWidth, requireContext(), items
                    ).apply {
                        onSaveClicked = { item ->
                            if (item.data.version == 0) {
                                Toast.makeText(
                                    requireContext(),
                                    requireContext().resources.getString(
                                        R.string.history_unsupported_save
                                    ),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else {
                                if (!this@HistoryFragment.editMode) {
                                    val saveData = item.data
                                    if (isSafe()) {
                                        this@HistoryFragment.context?.let { safeContext ->
                                            adapter?.isClickable = false
                                            val preloader = this@HistoryFragment.view?.findViewById<View?>(R.id.preloader)
                                            preloader?.visibility = View.VISIBLE
                                            gamePreloading = true
                                            // A failed load is told and clicks come back
                                            // (HistoryPreloadObserver); a loaded game starts after the ad.
                                            val loading = model.loadGame(
                                                saveData.imgId, saveData.diff, saveData.rotate != 0, safeContext
                                            )
                                            loading.observe(viewLifecycleOwner, HistoryPreloadObserver(loading, this@HistoryFragment, safeContext, preloader!!))
                                        }
                                    }
                                } else {
                                    // The adapter has already set item.selected; the contains
                                    // check keeps a save from being added twice.
                                    if (item.selected) {
                                        if (!selectedSaves.contains(item)) {
                                            selectedSaves.add(item)
                                        }
                                    } else {
                                        selectedSaves.remove(item)
                                    }
                                    this@HistoryFragment.view?.findViewById<Button?>(R.id.clear_btn)
                                        ?.toggleEnabled(true)
                                    // Delete is enabled only while at least one save is selected.
                                    this@HistoryFragment.view?.findViewById<Button?>(R.id.del_btn)
                                        ?.toggleEnabled(selectedSaves.isNotEmpty())
                                }
                            }
                        }
                        // The adapter asks for the next page, numbered model.bunch + 1, and
                        // dataLoading stays set until that page arrives.
                        onNeedData = {
                            dataLoading = true
                            model.fetch(model.bunch + 1)
                        }
                        // PREVENT keeps RecyclerView from restoring saved scroll state into this
                        // adapter.
                        stateRestorationPolicy =
                            RecyclerView.Adapter.StateRestorationPolicy.PREVENT
                    }
                    list.adapter = adapter
                }
            }
        }
    }

    var wipePopup: Popup? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears this fragment's ViewModels, HistoryModel included, every time onDestroy runs.
        viewModelStore.clear()
    }

    fun isSafe(): Boolean {
        // True only while the fragment is added, not being removed or detached, and has a context,
        // an activity and a view; UI work is skipped otherwise.
        return !isRemoving && context != null && activity != null && !isDetached && isAdded && view != null
    }

    // Groups the saves into rows of five, with separator rows between them
    fun parseSaves(savesLst: List<SaveHeader>) {
            if (context == null) return
            // A trailing PRELOADER row from the previous page is removed first, so the new rows
            // continue in its place.
            if (items.size > 0) {
                if (items[items.size - 1].type == HistoryItem.Type.PRELOADER) {
                    items.removeAt(items.size - 1)
                    adapter?.notifyItemRemoved(items.size)
                }
            }
            if (savesLst.isEmpty()) return
            var count = 0
            val start = items.size
            // Only the very first page gets a leading separator.
            if (items.isEmpty()) {
                items.add(HistoryItem(HistoryItem.Type.SEPARATOR, null))
                count++
            }
            var bunch = HistoryItem(HistoryItem.Type.BODY, arrayListOf())
            // E.g. a first page of 12 saves gives SEPARATOR, BODY(5), SEPARATOR, BODY(5),
            // SEPARATOR, BODY(2) and a trailer, so count is 7. A partly filled row is not topped
            // up by the next page; that page starts a new BODY row.
            for (it in savesLst) {
                bunch.saves?.add(
                    HistoryItem.SaveItem(
                        data = it, selected = false
                    )
                )
                // A full row of five is closed and followed by a separator.
                if (bunch.saves?.size == 5) {
                    items.add(bunch)
                    bunch = HistoryItem(HistoryItem.Type.BODY, arrayListOf())
                    count++

                    items.add(HistoryItem(HistoryItem.Type.SEPARATOR, null))
                    count++
                }
            }
            if (bunch.saves?.isNotEmpty() == true) {
                items.add(bunch)
                count++
            }
            // A PRELOADER tail shows more pages can be fetched; otherwise a closing separator ends
            // the list.
            if (model.hasMoreData) {
                items.add(HistoryItem(HistoryItem.Type.PRELOADER, null))
            } else {
                items.add(HistoryItem(HistoryItem.Type.SEPARATOR, null))
            }
            count++

            adapter?.notifyDataSetChanged()
            if (count > 0) {
                adapter?.notifyItemRangeInserted(start, count)
            }
        }

    /**
     * After the reset, the next saves emission sees an empty items list and builds a fresh
     * adapter; the spinner stays visible until that emission arrives.
     */
    fun reload() {
        if (isSafe()) {
            list.adapter = null
            adapter = null
            items = arrayListOf()
            // Resetting bunch makes the next onNeedData request page 1.
            model.bunch = 0
            model.fetch(0)
            view?.findViewById<ProgressBar?>(R.id.preloader)?.visibility = View.VISIBLE
        }
    }

    /**
     * Without an adapter only the flag changes. With one, the adapter's mode is set, the selection
     * is dropped and on-screen checkboxes are shown or hidden.
     */
    fun setEditMode(value: Boolean) {
        editMode = value
        val adapter = adapter ?: return
        adapter.editMode = editMode
        selectedSaves.clear()

        // Only the holders currently on screen are updated here.
        for (i in (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()..(list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()) {
            val bh = list.findViewHolderForAdapterPosition(i) ?: return
            val viewHolder = (bh as HistoryViewHolder)
            viewHolder.images?.forEach {
                it.cb.visibility = if (editMode) View.VISIBLE else View.INVISIBLE
                if (!editMode) {
                    // Clears the checkbox's drawn checked state when leaving edit mode.
                    it.cb.setImageState(intArrayOf(), false)
                }
            }
        }
        // Leaving edit mode unticks every save held in items.
        if (!editMode) {
            items.forEach {
                it.saves?.forEach {
                    it.selected = false
                }
            }
        }
    }

    /**
     * One list row: BODY carries up to five saves, while SEPARATOR and PRELOADER carry null. Two
     * rows are equal when their types and save lists are equal.
     */
    class HistoryItem(val type: Type, val saves: MutableList<SaveItem>?) {
        enum class Type {
            BODY, SEPARATOR, PRELOADER
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HistoryItem) return false
            if (type != other.type) return false
            if (saves != other.saves) return false
            return true
        }

        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + (saves?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "HistoryItem(type=$type, saves=$saves)"
        }

        /**
         * Equality includes the mutable selected flag, so the same save compares differently after
         * it is ticked.
         */
        class SaveItem(val data: SaveHeader, var selected: Boolean = false) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SaveItem) return false
                if (data != other.data) return false
                if (selected != other.selected) return false
                return true
            }

            override fun hashCode(): Int {
                var result = data.hashCode()
                result = 31 * result + (if (selected) 1 else 0)
                return result
            }

            override fun toString(): String {
                return "SaveItem(data=$data, selected=$selected)"
            }
        }
    }
}
