/*
 * Empty ViewModel with no state or behavior of its own.
 */
package app.selector.model

import androidx.lifecycle.ViewModel

class EmptySelectorModel : ViewModel() {

    // nothing
}
