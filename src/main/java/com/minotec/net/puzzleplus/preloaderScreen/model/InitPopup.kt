/*
 * Open base class that startup popups extend, each passing one Type value.
 */
package com.minotec.net.puzzleplus.preloaderScreen.model

open class InitPopup(type: Type) {
    enum class Type {
        DAILY_PACK,
        GIFT_CARD_WON,
        GIFT_CARD_STARTED
    }
}
