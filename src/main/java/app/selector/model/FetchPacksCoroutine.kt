/*
 * Fetches one page of packs for the model's tag, stores it in the shared TagSlidingUpModel, and
 * then notifies the callback on the main thread. The model is written first, so the callback can
 * read page, total and packs from it. On error, those fields are reset instead.
 */
package app.selector.model

import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetTagsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchPacksCoroutine(private val model: TagSlidingUpModel,
                          private val page: Int,
                          callback: FetchPacksListener) {

    private val callback = callback

    suspend fun fetch() {

        val data = GetTagsResponse.TagData(this.model.tag.tag, 0f)

        val response = NetworkManager.searchPacks(
            listOf(data),
            null,
            10,
            page,
            null)

        val errorText = response.error

        if (errorText == null) {
            // everything ok

            this.model.currentPage = this.page
            this.model.totalPacks = response.total_packs
            val items = this.model.packs
            items.clear()
            // The list is replaced rather than appended to, so the model only ever holds the
            // latest page.
            items.addAll(response.packs)

            withContext(Dispatchers.Main) {

                // This passes the model's own list, not a copy.
                this@FetchPacksCoroutine.callback(
                    "ok",
                    this@FetchPacksCoroutine.model.packs,
                    this@FetchPacksCoroutine.model.totalPacks)
            }

            return
        }
        else {
            // something went wrong

            this.model.currentPage = -1
            this.model.totalPacks = -1
            this.model.packs.clear()

            withContext(Dispatchers.Main) {

                this@FetchPacksCoroutine.callback(response.error_text ?: "unknown error", null, 0)
            }

            return
        }
    }
}
