/*
 * A ViewModel subclass that declares no members of its own.
 */
package com.minotec.net.puzzleplus.preloaderScreen.model

import androidx.lifecycle.ViewModel

class PreloaderModel : ViewModel() {
}
