/*
 * Empty ViewModel that holds no state and defines nothing beyond ViewModel.
 */
package app.selector.model

import androidx.lifecycle.ViewModel

class EmptyTagSlidingUpModel : ViewModel() {

    // nothing
}
