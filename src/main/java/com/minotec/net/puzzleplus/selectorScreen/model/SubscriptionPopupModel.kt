/*
 * ViewModel with no state or methods of its own.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import androidx.lifecycle.ViewModel

class SubscriptionPopupModel : ViewModel() {
}
