/*
 * An empty ViewModel; loadGallery launches its gallery request in this model's viewModelScope.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import androidx.lifecycle.ViewModel

class GalleryModel : ViewModel() {
}
