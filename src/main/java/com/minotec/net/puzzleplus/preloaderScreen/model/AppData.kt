/*
 * Holds device and startup settings plus mutable startup results (popups, blitz data, icon names);
 * the companion exposes the first instance built.
 */
package com.minotec.net.puzzleplus.preloaderScreen.model

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse

class AppData(
	val locale: String?,
	val online: Boolean,
	val onSDCard: Boolean,
	val personalizedAds: Boolean,
	val idfa: String?,
	val isTablet: Boolean,
	var isHistoryEmpty: Boolean,
	var notesLatestUpdate: Long,
	val version: Version?
) {

	val initPopups = ArrayList<InitPopup>()

	var blitzData: GetBlitzResponse.BlitzData? = null

	var recommendIcons = emptyList<String>()

	/**
	 * Only "ru" passes through; any other value, null included, yields "en", e.g. "de" becomes
	 * "en".
	 */
	val localeCoerced get() = if (locale == "ru") locale else "en"

	data class Version(
		val major: String = "--",
		val minor: String = "--",
		val revision: String = "--"
	)

	companion object {

		lateinit var instance: AppData

		/**
		 * Check this before reading instance, which throws until some AppData has been
		 * constructed.
		 */
		val isInitialized get() = ::instance.isInitialized
	}

	init {
		// the first created instance becomes the shared one
		if (!isInitialized)
			instance = this
	}

}
