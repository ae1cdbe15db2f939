/*
 * Backs the pack selector screen by loading pages of packs and removing packs. Pages come from the
 * server, or from packs stored on disk when offline or for the ~downloaded category. fetchPacks
 * records a FetchRequest and fetchData reads that stored request, so fetchData does nothing until
 * fetchPacks has run. Results land in _packs, where page 0 replaces the list and later pages are
 * appended. status, hasMoreData and extraPack are updated alongside for the screen to read, and
 * removal reports back through a callback on the main dispatcher.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import java.util.Collections

class PacksModel: ViewModel() {
    /**
     * Work runs on the IO dispatcher and the RemoveResult is delivered on the main dispatcher.
     * With remote false, local removal reports success without checking whether anything was
     * deleted. With remote true, the server response decides the result.
     */
    fun remove(remote: Boolean,packId: String, callback: (RemoveResult) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            if (!remote) {
                viewModelScope.launch(Dispatchers.IO) {
                    // Local remove
                    if (DownloadManager.dPacks[packId]!=null&&DownloadManager.dPacks[packId]!!.exists()&&DownloadManager.dPacks[packId]!!.isDirectory) {
                        FileUtils.deleteDirectory(DownloadManager.dPacks[packId]!!)
                    }
                    DownloadManager.refreshDownloadedPacks()

                    // Remove the pack from the categories structure
                    if (DownloadManager.dPacksStructure!=null) {
                        DownloadManager.dPacksStructure!!.forEach { cat ->
                            if (cat.dPacks.keys.contains(packId)) {
                                cat.dPacks.remove(packId)
                            }
                        }
                        DownloadManager.rebuildCategories()
                    }

                    //Delete saved
                    if(!AppData.instance.online){
                        JigsawDatabase(null).savesDao().deletePack(packId)
                    }

                    withContext(Dispatchers.Main) {
                        callback(RemoveResult(true, null))
                    }
                }
            } else {
                val removePackResponse = NetworkManager.removePack(packId)
                // A non-null error is reported with error_text. Only when error is null does
                // shop_success choose between success, which passes fav_pics back as favIcons, and
                // a failure carrying message.
                if (removePackResponse.error == null) {
                    if (removePackResponse.shop_success) {
                        // Send result on the main dispatcher
                        withContext(Dispatchers.Main) {
                            callback(RemoveResult(true, favIcons = removePackResponse.fav_pics))
                        }
                    } else {
                        // Error, not removed
                        withContext(Dispatchers.Main) {
                            callback(RemoveResult(false, errorMsg = "error:\n" + removePackResponse.message))
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        callback(RemoveResult(false, errorMsg = "error:\n" + removePackResponse.error_text))
                    }
                }
            }
        }
    }

    /**
     * favIcons is filled only by a successful remote removal, and errorMsg only by a failed one.
     */
    data class RemoveResult(val success: Boolean, val errorMsg: String? = null, val favIcons: List<String>? = null)

    /**
     * Page size for server requests and for slicing the local list, and used in both hasMoreData
     * calculations.
     */
    val PER_PAGE = 16

    /**
     * Page 0 results are set with postValue, replacing the list, and later pages go through
     * postNewItems; packs exposes it read-only.
     */
    val _packs: MutableLiveDataCollection<GetPacksResponse.PackData, List<GetPacksResponse.PackData>, List<GetPacksResponse.PackData>> = MutableLiveDataCollection()
    val packs: LiveData<List<GetPacksResponse.PackData>>
        get() = _packs

    /**
     * fetchPacks always sets this with page 0.
     */
    var lastFetchRequest: FetchRequest?=null
    var hasMoreData = true
    var extraPack: GetPacksResponse.PackData? = null
    var status = 0 // 0 - loading 1 - success 2 - get save unregistered 3 - server error

    /**
     * An unregistered user asking for ~USER gets an empty list with status 2 and no request is
     * made; every other case loads page 0 through fetchData.
     */
    fun fetchPacks (catId: String, extraPackId: String?) {
        lastFetchRequest = FetchRequest(catId, 0, extraPackId)
        return if ((AuthManager.authType == AuthManager.AUTH_NONE) && (catId == "~USER")) {
            hasMoreData = false
            status = 2
            _packs.postValue(ArrayList())
        } else fetchData()
    }

    data class FetchRequest(val catId: String, val page: Int, val extraPackId: String?)

    fun fetchData () {
        lastFetchRequest?.let {
            viewModelScope.launch(Dispatchers.IO) {
                if (AppData.instance.online&&(it.catId!="~downloaded")) {
                    val getPacksResponse = NetworkManager.getPacks(it.catId, PER_PAGE, it.page, it.extraPackId)
                    // Only premium users whose authType is 1 get every pack, the extra pack
                    // included, marked playable locally. Other users keep the status the server
                    // sent.
                    if (PremiumManager.premiumData != null && PremiumManager.premiumData!!.isPremium()) {
                        // Premium user
                        if (AuthManager.authType == 1) {
                            // Mark all packs as playable
                            for (pack in getPacksResponse.packs) {
                                pack.status = GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY
                            }
                            getPacksResponse.extra_pack?.status = GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY
                        }
                    }
                    if (getPacksResponse.error == null) {
                        // Success: save packs to live data
                        status = 1
                        extraPack = getPacksResponse.extra_pack
                        // Counts packs up to this page against the server total. On page 2 with 10
                        // packs returned and total_packs 42, 10 + 32 = 42 is not below 42, so
                        // hasMoreData becomes false.
                        hasMoreData = getPacksResponse.packs.size + PER_PAGE * it.page < getPacksResponse.total_packs
                        if (it.page==0) {
                            _packs.postValue(getPacksResponse.packs.toMutableList())
                        } else {
                            _packs.postNewItems(getPacksResponse.packs)
                        }
                    } else {
                        // Server error
                        hasMoreData = false
                        status = 3
                        // A failed first page clears the list, while a failed later page appends
                        // nothing, so packs already shown stay.
                        if (it.page==0) {
                            _packs.postValue(ArrayList())
                        } else {
                            _packs.postNewItems(emptyList())
                        }
                    }
                } else {

                    // Offline or downloaded
                    viewModelScope.launch(Dispatchers.IO) {

                        val res = ArrayList<GetPacksResponse.PackData>()

                        // When no downloaded category has this catId, localData is null and an
                        // empty list is posted with status 1.
                        var localData = DownloadManager.dPacksStructure.find { data ->
                            data.id==it.catId
                        }?.dPacks?.values?.toMutableList()

                        // Starts false so that a missing category ends paging.
                        hasMoreData = false

                        if(localData!=null) {

                            // Each lastModified time is read once, and packs with equal times
                            // compare as equal.
                            val modified = localData.associateWith { f -> f.lastModified() }
                            Collections.sort(localData) { obj1, obj2 ->
                                //Descending order
                                modified.getValue(obj2).compareTo(modified.getValue(obj1))
                            }

                            // paginate
                            for (i in it.page * PER_PAGE until (it.page + 1) * PER_PAGE) {
                                if (i >= localData.size) break
                                else {
                                    var dPack: DownloadManager.PackJson? = null
                                    // The pack id is recovered by scanning dPacks for the entry
                                    // whose value equals this item. Items with no matching entry
                                    // or no loadable pack json are skipped.
                                    val packId = DownloadManager.dPacks.entries.find { entry ->
                                        entry.value==(localData[i])
                                    }?.key
                                    packId?.let { id ->
                                        dPack = DownloadManager.loadPackJson(id)
                                    }
                                    dPack?.toLocalPack(localData[i])?.let {
                                        res.add(it)
                                    }
                                }
                            }

                            // With 20 local packs on page 1, indices 16 to 19 are read; if all
                            // four load, 16 + 4 = 20 is not below 20, so paging stops.
                            hasMoreData = it.page * PER_PAGE + res.size < localData.size
                        }

                        status = 1

                        if(it.page==0) {
                            _packs.postValue(res)
                        } else {
                            _packs.postNewItems(res)
                        }

                    }


                }
            }
        }
    }
}
