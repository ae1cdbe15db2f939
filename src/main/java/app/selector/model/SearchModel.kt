/*
 * Holds the state of a pack search screen. searchPacks turns a text query into either a tag filter
 * or a plain-text filter, and fetchData runs fetchPackPage for the stored filter. fetchPackPage
 * calls the server, marks packs as locally playable for premium users who are not logged in, adds
 * each later page to the first in the packs LiveData and updates hasMore, loadState and
 * loadedCount. loadNextPage and retry reuse the stored filter, so they need an earlier searchPacks
 * that reached fetchData; until then the lateinit filter throws on access.
 */
package app.selector.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.blitz2.ServerApi
import app.selector.SearchSuggestionCallback
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetTagsResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SearchPacksResponse
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchModel : ViewModel() {
    val hasMore : Boolean
        get() = _hasMore
    var packs = MutableLiveData<List<GetPacksResponse.PackData>?>()
        private set

    val loadState : LoadState
        get() = _loadState
    private var _loadState = LoadState.STATUS_LOADING

    val loadedCount : Int
        get() = _loadedCount
    private var _loadedCount: Int = 0
    private var _hasMore = true
    /**
     * Used both as the requested page size and in the hasMore arithmetic.
     */
    private val pageSize = 10

    var extraPack: SearchPacksResponse.PackData? = null
        private set

    private lateinit var filter: PackFilter
    private var job: Job? = null

    private fun fetchData() {
        // The earlier job is cancelled before a new one starts, so a new search or page request
        // replaces any fetch still running.
        job?.cancel()
        // The main scope lets fetchPackPage assign packs.value, which LiveData allows only on the
        // main thread.
        job = MainScope().launch {
            _loadState = LoadState.STATUS_LOADING

            fetchPackPage(filter)
        }
    }

    /**
     * searchPacks fills either tags or query and leaves the other null; page counts from 0.
     */
    data class PackFilter (
        val tags: List<Tag>?,
        val query: String?,
        val page: Int,
        val category: String
    )

    enum class LoadState {
        STATUS_OK,
        STATUS_LOADING,
        STATUS_NETWORK_ERROR,
        STATUS_SEARCH_TOO_LONG
    }

    fun searchPacks(query: String, category: String) {
        val tagsDao = JigsawDatabase.getInstance(null).tagsDao()
        MainScope().launch {
            // Filter query
            val queryCopy = query.replace(Regex("\\s+"), " ")

            var allTags: MutableList<Tag> = ArrayList()
            // Tag lookup
            val tag = tagsDao.findTagByName(query)
            // The exact lookup uses the raw query, without collapsing whitespace or lowercasing.
            if (tag != null) {
                allTags.add(tag)
            } else {
                // Dictionary query
                val words = queryCopy.split(' ').map { it.lowercase(Locale.getDefault()) }
                // Splitting on single spaces means a leading space yields an empty first word, as
                // " red cars" gives "", "red", "cars".
                val dbTags = tagsDao.filterTags(words)
                allTags = dbTags.toMutableList()
            }

            // If we have too many tags, leave the search early
            if (allTags.size > 4) {
                // Example: five matching tags end the search with an empty list and no request,
                // and the stored filter is left unchanged.
                _loadState = LoadState.STATUS_SEARCH_TOO_LONG
                _hasMore = false
                packs.value = ArrayList()
            } else if (allTags.isNotEmpty()) {
                // Page 0 makes fetchPackPage replace the list instead of appending to it.
                filter = PackFilter(allTags.toList(), null, 0, category)
                fetchData()
            } else {
                // If no tags are found, the search should be textual
                filter = PackFilter(null, queryCopy, 0, category)
                fetchData()
            }
        }
    }

    /**
     * Moves to the next page while keeping the tags, query and category.
     */
    fun loadNextPage() {
        // Automatic next page load
        filter = PackFilter(filter.tags, filter.query, filter.page + 1, filter.category)
        fetchData()
    }

    /**
     * The page stays the same, so a failed page is requested again.
     */
    fun retry() {
        fetchData()
    }

    /**
     * The lookup runs on the IO dispatcher and the callback on Main. This scope is separate from
     * fetchData's job and is never cancelled by it.
     */
    fun fetchTags(query: j0.g_2, callback: SearchSuggestionCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val tags = JigsawDatabase.getInstance(null).tagsDao().fetchTags(query)
            withContext(Dispatchers.Main) {
                callback.onSuggestions(tags)
            }
        }
    }

    private suspend fun fetchPackPage(filter: PackFilter) {
        val filterTags = mutableListOf<GetTagsResponse.TagData>()
        // Each tag is sent with the same 1.0f value.
        filter.tags?.forEach { filterTags.add(GetTagsResponse.TagData(it.tag, 1.0f)) }

        // An empty tag list is sent as null, so a text search carries no tags.
        val response = ServerApi.searchPacks(if (filterTags.isEmpty()) null else filterTags, filter.query, pageSize, filter.page, filter.category)
        if (response.error == null) {
            // Premium users without a login may play every pack locally
            if (PremiumManager.premiumData?.isPremium() == true) {
                // Packs are rewritten only when premium users have no login.
                if (SessionManager.loginType == SessionManager.LoginType.NONE) {
                    for (pack in response.packs) {
                        pack.status = GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY
                    }
                    response.extra_pack?.status = GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY
                }
            }

            // Keep the extra pack
            extraPack = response.extra_pack

            // Append to current packs
            val loadedPacks = if (filter.page == 0) null else packs.value
            // Later pages copy the current list before appending, so observers get a new list
            // object.
            val currentPacks = if (loadedPacks != null) {
                loadedPacks.toMutableList()
            } else {
                arrayListOf()
            }
            currentPacks.addAll(response.packs)

            // Counts only this page, not the total shown; -1 marks an error.
            _loadedCount = response.packs.size
            packs.value = currentPacks
            // Example: page 2 with 7 packs and 27 total gives 7 + 20 = 27, which is not below 27,
            // so there is no more; with 30 total there is.
            _hasMore = response.packs.size + (pageSize * filter.page) < response.total_packs
            _loadState = LoadState.STATUS_OK
        } else {
            // An error clears the whole list, even the pages already loaded.
            _hasMore = false
            _loadState = LoadState.STATUS_NETWORK_ERROR
            packs.value = arrayListOf()
            _loadedCount = -1
        }
    }
}
