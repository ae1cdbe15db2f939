/*
 * Opens the fragment's preview at one image of a pack when a pack's image at position pos is
 * clicked.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse

class PackClickHandler(val fragment: RecommFragment) : ((GetPacksResponse.PackData, Int) -> Unit) {
    override fun invoke(pack: GetPacksResponse.PackData, pos: Int) {
        fragment.showPackPreview(pack.imgs[pos].uid)
    }
}
