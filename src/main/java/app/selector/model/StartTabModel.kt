/*
 * ViewModel that holds one mutable list of SelectorItem entries and nothing else.
 */
package app.selector.model

import androidx.lifecycle.ViewModel

class StartTabModel : ViewModel() {

    val items = ArrayList<SelectorItem>()
}
