/*
 * Startup popup carrying a price string, constructed with the DAILY_PACK type.
 */
package com.minotec.net.puzzleplus.preloaderScreen.model

data class NewGCardPopup(val price:String) : InitPopup(InitPopup.Type.DAILY_PACK)
