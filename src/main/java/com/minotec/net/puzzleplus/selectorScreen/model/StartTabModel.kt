/*
 * Builds the rows for a start tab: fetchData assembles a whole GetNewCatsResponse, while
 * getHistoryRow and getRecommRow each build one row. Work runs in viewModelScope, with database,
 * file and network reads off the main thread, and every callback runs on the main dispatcher. When
 * AppData says the app is offline, rows come from downloaded pack folders and the local saves
 * table. When online, categories are requested from NetworkManager and a locally read history row
 * is appended. Recent save headers are sent with the recommendation request.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.minotec.net.puzzleplus.BuildConfig
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse
import com.minotec.net.puzzleplus.misc.ViewConfig
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData

import java.io.File
import java.io.FileInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callbacks are launched in viewModelScope, so they are not delivered once the ViewModel is
 * cleared and its coroutines are cancelled.
 */
class StartTabModel: ViewModel() {

    /**
     * Loads jigsaw pack data depending on network connectivity.
     * ```
     * Offline: loads downloaded theme packs and history
     * Online: loads latest packs, recommended packs and history
     * ```
     *
     * @param callback function that takes [GetNewCatsResponse] as an argument (can be null)
     */
    fun fetchData(callback: (GetNewCatsResponse?) -> Unit) {
        // Database queries, file reads and the network call all run inside this IO coroutine, and
        // each result is switched to Main before the callback runs.
        viewModelScope.launch(Dispatchers.IO) {
            val appData = AppData.instance
            if (!appData.online) {
                // LOAD IN OFFLINE MODE
                val cats = mutableListOf<GetNewCatsResponse.Cat>()
                val dPacksStructure = DownloadManager.dPacksStructure

                // DOWNLOADED THEME PACKS
                val downloadedCatItems = GetNewCatsResponse.Cat(
                    cat_type = "~theme",
                    items = mutableListOf(),
                    name = "themed"
                )
                for (catItem in dPacksStructure) {
                    // The "~downloaded" entry is skipped, so only category entries become theme
                    // items.
                    if (catItem.id == "~downloaded") continue
                    val packs = catItem.dPacks.values.toMutableList()
                    // find the most recent pack
                    packs.sortWith { a1, a2 -> if (a1.lastModified() > a2.lastModified()) -1 else 1 }
                    // getOrNull returns null instead of throwing when the category's dPacks map is
                    // empty.
                    val packFile = packs.getOrNull(0)
                    // skip if no packs found
                    if (packFile == null) continue

                    // read and deserialize the json
                    val packId = packFile.name
                    var outJson: DownloadManager.PackJson? = null
                    if (packFile.exists()) {
                        val jsonFile = File(packFile, "pack.json")
                        if (jsonFile.exists()) {
                            val json = String(FileInputStream(jsonFile).readBytes())
                            // If the JSON is malformed, outJson becomes null and the pack is
                            // skipped, so one bad file does not stop the whole load.
                            outJson = try {
                                Gson().fromJson(json, DownloadManager.PackJson::class.java)
                            } catch (ex: JsonParseException) {
                                null
                            }
                            outJson?.id = packId
                        }
                    }

                    if (outJson != null) {
                        // The thumbnail is the uid of the first image after converting the pack to
                        // its server form.
                        val thumb = outJson.toServerPack().imgs[0].uid
                        val name = ViewConfig.LOCAL_CATEGORIES.firstOrNull { it.id == catItem.id }
                        // The category name is localized with localeCoerced and falls back to
                        // "noname" when the id is not in LOCAL_CATEGORIES or has no entry for that
                        // locale.
                        val nameStr = name?.name_localized?.get(appData.localeCoerced) ?: "noname"
                        val item = GetNewCatsResponse.CatItem(
                            thumb,
                            nameStr,
                            catItem.id
                        )
                        downloadedCatItems.items.add(item)
                    }
                }
                // The theme row is added only if at least one pack parsed.
                if (downloadedCatItems.items.isNotEmpty()) cats.add(downloadedCatItems)

                // HISTORY
                if (!appData.isHistoryEmpty) {
                    // READ HISTORY
                    val history = JigsawDatabase(null).savesDao().getSaves(0, 10, true)
                    val historyCatItems = mutableListOf<GetNewCatsResponse.CatItem>()
                    history.forEach { save ->
                        val item = GetNewCatsResponse.CatItem(save = save)
                        historyCatItems.add(item)
                    }

                    // This history row has the same shape that getHistoryRow builds: cat_type
                    // "~history" and an empty name.
                    val historyCat = GetNewCatsResponse.Cat(
                        cat_type = "~history",
                        items = historyCatItems,
                        name = ""
                    )
                    cats.add(historyCat)
                }
                // RUN CALLBACK
                withContext(Dispatchers.Main) {
                    // Offline mode always passes a non-null response, even when cats is empty.
                    callback(
                        GetNewCatsResponse(
                            cats = cats,
                        )
                    )
                }
                // Returning here keeps the online path from running as well.
                return@launch
            }
            // LOAD IN ONLINE MODE
            val dao = JigsawDatabase(null).savesDao()
            // Up to five recent save headers decide whether a recommendation row is requested;
            // their imgIds are sent as the follow list.
            val recomm = dao.getRecentHeaders(5)
            // The order of the requested types is fixed. In the full flavor with no recent
            // headers, the list is [~USER, ~all, ~theme, ~free].
            val cat_types = mutableListOf<String>()
            cat_types.add("~USER")
            cat_types.add("~all")
            if (recomm.isNotEmpty()) cat_types.add("~recommend")
            if (BuildConfig.FLAVOR == "full") { cat_types.add("~theme") }
            cat_types.add("~free")
            val catFollow = recomm.map { it.imgId }
            var data = NetworkManager.getNewCats(
                pre = cat_types,
                post = catFollow,
            )

            // History is appended after the server rows, and only when the request succeeded.
            if (!appData.isHistoryEmpty && data.error == null) {
                // ADD HISTORY IF AVAILABLE
                val history = JigsawDatabase(null).savesDao().getSaves(0, 10, false)
                val historyCatItems = mutableListOf<GetNewCatsResponse.CatItem>()
                history.forEach {
                    val item = GetNewCatsResponse.CatItem(save = it)
                    historyCatItems.add(item)
                }

                val historyCat = GetNewCatsResponse.Cat(
                    cat_type = "~history",
                    items = historyCatItems,
                    name = ""
                )
                data.cats.add(historyCat)
            }

            withContext(Dispatchers.Main) {
                // A failed request passes null, while offline mode never does.
                callback(data.takeIf { data.error == null })
            }
        }
    }

    /**
     * Reads history and calls callback with it's results.
     *
     * @param callback performed afterwards (receives null when history is empty)
     */
    fun getHistoryRow(callback: (GetNewCatsResponse.Cat?) -> Unit) {
        // Without a dispatcher argument this coroutine runs on the main thread and hops to IO only
        // for the query, so the callback needs no withContext.
        viewModelScope.launch {
            // READ HISTORY
            val dao = JigsawDatabase(null).savesDao()
            val history = withContext(Dispatchers.IO) {
                dao.getSaves(0, 10, false)
            }
            // Empty history passes null rather than an empty row.
            if (history.isEmpty()) return@launch callback(null)
            val historyCatItems = mutableListOf<GetNewCatsResponse.CatItem>()
            history.forEach {
                val item = GetNewCatsResponse.CatItem(save = it)
                historyCatItems.add(item)
            }

            val historyCat = GetNewCatsResponse.Cat(
                cat_type = "~history",
                items = historyCatItems,
                name = ""
            )
            // RUN CALLBACK
            callback(historyCat)
        }
    }

    /**
     * Gets a row of recommended packs and calls callback with the result.
     *
     * @param callback performed afterwards (receives null when nothing is recommended or the request fails)
     */
    fun getRecommRow(callback: (GetNewCatsResponse.Cat?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val dao = JigsawDatabase(null).savesDao()
            val recomm = dao.getRecentHeaders(5)
            // With no recent headers the network call is skipped entirely.
            if (recomm.isEmpty()) {
                withContext(Dispatchers.Main) {
                    callback(null)
                }
                return@launch
            }
            var catFollow = recomm.map {
                it.imgId
            }
            var data = NetworkManager.getNewCats(
                pre = listOf("~recommend"),
                post = catFollow,
            )
            withContext(Dispatchers.Main) {
                // Only the "~recommend" row is passed on. The callback gets null if the request
                // failed or the server sent no such row.
                callback(data.takeIf { data.error == null }?.cats
                    ?.firstOrNull { it.cat_type == "~recommend" })
            }
        }
    }
}
