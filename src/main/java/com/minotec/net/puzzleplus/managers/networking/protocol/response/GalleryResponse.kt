/*
 * Gallery page: total pack count, packs with their images, and an optional completed list; image
 * diff defaults to -1, rotate to false.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

@Suppress("unused")
class GalleryResponse(val total_packs: Int, val packs: List<GalleryPack>, val completed: List<String>? = null) : BaseResponse() {

	class GalleryPack(val id: String, val name: String, val imgs: List<GalleryImage>) {
		class GalleryImage(val uid: String, val diff: Int = -1, val rotate: Boolean = false)
	}
}
