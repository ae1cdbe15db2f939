/*
 * Runs GameFragment's deferred setup once, on the first layout change: it unregisters itself, then
 * wires the views, binds the view model, sets the query and fetches.
 */
package app.selector

import android.view.View
import app.selector.model.PacksViewModel

class LayoutReadyListener(val owner: GameFragment) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        v.removeOnLayoutChangeListener(this)
        GameFragment.setupViews(owner)
        GameFragment.bindViewModel(owner)
        owner.listModel.currentCategory = PacksViewModel.PackQuery(0, owner.catId, owner.tagId)
        owner.listModel.fetchData()
    }
}
