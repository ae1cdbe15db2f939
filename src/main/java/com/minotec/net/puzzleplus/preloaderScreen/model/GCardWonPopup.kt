/*
 * Startup popup of type GIFT_CARD_WON holding each won card's code and nominal.
 */
package com.minotec.net.puzzleplus.preloaderScreen.model

data class GCardWonPopup(val cards: List<GCard>): InitPopup(InitPopup.Type.GIFT_CARD_WON) {
	data class GCard(val code: String, val nominal: String) {

	}
}
