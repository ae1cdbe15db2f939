/*
 * Loads pack lists a page at a time for the category in currentCategory, which must be set before
 * fetchData is called. Pages come from downloaded packs when the app is offline or the category is
 * "~downloaded", and from the server otherwise. Each page is appended to a copy of the current
 * list and posted to packs. The fields loading, loadState, hasMore, loadedCount and extraPack are
 * updated on a background thread and describe the outcome to observers.
 */
package app.selector.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.blitz2.CardOrder
import app.blitz2.ServerApi
import app.settings.AppSettings
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse.PackData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

class PacksViewModel : ViewModel() {
    /**
     * Used for both server paging and local slicing, so page 2 covers local indices 32 to 47.
     */
    val pageSize = 16

    class PackQuery(
        val page: Int,
        val catId: String,
        val title: String?
    )

    data class RemoveResult(val success: Boolean, val errorMsg: String?,
                            val favIcons: List<String>?)

    var loading: Boolean = false

    /**
     * -1 before any fetch, 0 after a successful page, 1 for the signed-out user category, 2 after
     * a server error.
     */
    var loadState: Int = -1

    val packs: MutableLiveData<MutableList<PackData>> = MutableLiveData()

    var extraPack: PackData? = null

    /**
     * Number of packs added by the last page, or -1 after a server error.
     */
    var loadedCount: Int = 0

    var currentCategory: PackQuery? = null

    var hasMore = true

    fun fetchData() {
        if (SessionManager.loginType == SessionManager.LoginType.NONE) {
            // A signed-out user has no user packs, so no request is made and the unchanged list is
            // reposted so observers see state 1.
            if (currentCategory?.catId == "~USER") {
                hasMore = false
                loadState = 1
                packs.postValue(packs.value)
                return
            }
        }

        // With no query nothing loads and loading stays unchanged.
        val query = currentCategory ?: return

        loading = true
        viewModelScope.launch(Dispatchers.IO) {
            // Read packs from local storage when offline or for the downloaded category
            if (!AppSettings.instance.online ||
                    query.catId == "~downloaded") {
                viewModelScope.launch(Dispatchers.IO) {
                    val result = mutableListOf<PackData>()

                    val category = DownloadManager.dPacksStructure.firstOrNull { it.id == query.catId }

                    val files = category?.dPacks?.values?.toMutableList()

                    hasMore = false

                    files?.let { fileList ->
                        fileList.sortWith(CardOrder(1))

                        // The page slice is clamped to the list size: page 1 of 20 files reads
                        // indices 16 to 19.
                        for (i in (query.page * pageSize) until
                                min(pageSize * (query.page + 1), fileList.size)) {
                            // Each file is mapped back to its id in the downloaded packs, and
                            // files with no id or no loadable JSON are skipped, so result can be
                            // shorter than the slice.
                            DownloadManager.getDownloadedPacks().entries.firstOrNull { it.value ==
                                    fileList[i] }?.key?.let { id ->
                                DownloadManager.loadPackJson(id)?.let { loadedPack ->
                                    result.add(loadedPack.toLocalPack(fileList[i]))
                                }
                            }
                        }

                        hasMore = (result.size + query.page * pageSize) < fileList.size
                    }

                    loadState = 0

                    loadedCount = result.size

                    // Copying before appending makes the posted list a new object rather than the
                    // one observers already hold.
                    val combined = packs.value?.toMutableList() ?: mutableListOf()
                    combined.addAll(result)

                    loading = false

                    packs.postValue(combined)
                }
            } else {
                val response = ServerApi.fetchPacks(
                    query.catId, pageSize, query.page, query.title)
                val premiumData = PremiumManager.premiumData

                // Premium users who are not signed in get every pack, including the extra pack,
                // marked as playable locally.
                if (premiumData != null && premiumData.isPremium &&
                        SessionManager.loginType == SessionManager.LoginType.NONE) {
                    response.packs.forEach { it.status = PackData.STATUS_PLAYABLE_LOCALLY }
                    response.extra_pack?.let { it.status = PackData.STATUS_PLAYABLE_LOCALLY }
                }

                loading = false

                if (response.error == null) {
                    loadState = 0
                    extraPack = response.extra_pack
                    // On page 2, 16 packs against 50 in total gives 48 < 50, so more remain.
                    hasMore = (response.packs.size + query.page * pageSize) < response.total_packs

                    val combined = packs.value?.toMutableList() ?: mutableListOf()
                    combined.addAll(response.packs)

                    loadedCount = response.packs.size

                    packs.postValue(combined)
                } else {
                    // On error the list is reposted unchanged so observers react to state 2.
                    hasMore = false
                    loadState = 2
                    loadedCount = -1
                    packs.postValue(packs.value)
                }
            }
        }
    }
}
