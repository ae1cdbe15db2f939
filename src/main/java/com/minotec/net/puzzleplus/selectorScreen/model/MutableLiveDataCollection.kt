package com.minotec.net.puzzleplus.selectorScreen.model

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData of a whole list of T that can also post items appended to it: postValue replaces the
 * list (its observers get it as A), postNewItems posts only the appended items (as B), so a screen
 * can add a further page to its rows without rebuilding them.
 */
class MutableLiveDataCollection<T, A : List<T>, B : List<T>> : MutableLiveData<List<T>>() {
    /**
     * Appended batches go through their own LiveData, so they never replace the whole list value.
     */
    private val newItems = MutableLiveData<B>()

    fun postNewItems(items: B) {
        newItems.postValue(items)
    }

    /** onData gets each whole list, onNewItems each batch of appended items. */
    @Suppress("UNCHECKED_CAST")
    fun observe(owner: LifecycleOwner, onData: Observer<in A>, onNewItems: Observer<in B>) {
        // The cast is unchecked, so nothing here verifies that the list really is an A.
        observe(owner) { onData.onChanged(it as A) }
        newItems.observe(owner, onNewItems)
    }
}
