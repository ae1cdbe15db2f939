/*
 * Holds the selector screen's search state. fetchTags loads the tag list and refreshes the local
 * tag table only when the remote file's Last-Modified time differs from the stored one.
 * searchPacks turns typed text into matching tags or a plain query, stores that as
 * lastFetchRequest and calls fetchData. fetchData sends the stored request and posts the packs
 * into _packs, replacing the list for page 0 and appending for later pages. All work runs on the
 * IO dispatcher in viewModelScope, and status, hasMoreData and extraPack are written there for
 * readers to check once _packs changes.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.daos.TagsDao
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetTagsResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SearchPacksResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchModel : ViewModel() {
    companion object {
        // the values of status
        const val MODEL_STATUS_IDLE = 0
        const val MODEL_STATUS_SUCCESS = 1
        const val MODEL_STATUS_ERROR = 2
        /**
         * Set when more than four tags match the search text.
         */
        const val MODEL_STATUS_ERROR_MISSED = 3
    }

    /**
     * Sent as the page size and used in the hasMoreData arithmetic.
     */
    val PER_PAGE = 16

    val _packs = MutableLiveDataCollection<GetPacksResponse.PackData, List<GetPacksResponse.PackData>, List<GetPacksResponse.PackData> >()
    /**
     * fetchData reads this and does nothing while it is null.
     */
    var lastFetchRequest : FetchRequest? = null
    var extraPack: SearchPacksResponse.PackData? = null
    var status = MODEL_STATUS_IDLE
    var hasMoreData = true

    /**
     * Loads the tag list, from the local database when the remote tag file is unchanged,
     * and passes it to [callback] on the main thread
     */
    fun fetchTags(ctx: Activity, callback : (tags : List<Tag>?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val tagsDao = JigsawDatabase(null).tagsDao()
            // The default of -1 stands for "never stored", so a first run takes the download
            // branch for any ordinary parsed date.
            var lastUpdateFull = ctx.getSharedPreferences(
                "JIGSAW_SELECTOR_PREFS", MODE_PRIVATE
            ).getLong("tags_timestamp", -1)
            val language = "full"

            // Because language is fixed to "full", the conditional adds nothing and the file name
            // depends only on localeCoerced.
            val apiUrl = "https://cdn.example/contentnp/statics/tags_${(if (language != "full") "full_" else "")}${AppData.instance.localeCoerced}.json"
            // Only the headers are read here, and finally disconnects even if reading them throws.
            val connection = URL(NetworkManager.routeUrl(apiUrl)).openConnection() as HttpURLConnection
            val dateAsString = try {
                connection.getHeaderField("Last-Modified")
            } finally {
                connection.disconnect()
            }
            // Without the header, the cached tags are returned and the stored timestamp is left
            // alone.
            if (dateAsString == null) {
                val cachedTags = tagsDao.getCachedTags()
                withContext(Dispatchers.Main) {
                    callback(cachedTags)
                }
                return@launch
            }

            val newUpdateFull = SimpleDateFormat(
                    "E, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH
            ).parse(dateAsString).time

            var dataTags : List<Tag>? = null
            var db : TagsDao.TagsDB?
            println("~tag:fetch $apiUrl from cache:${newUpdateFull == lastUpdateFull}")

            if (newUpdateFull != lastUpdateFull) {
                // tags have been updated
                val response = NetworkManager.sendGet(
                        apiUrl, null, true
                )
                if (response.data != null) {
                    db = Gson().fromJson(
                            String(response.data), TagsDao.TagsDB::class.java
                    )
                    // The timestamp is saved only after a non-empty list is stored, so a failed or
                    // empty download leaves dataTags null for the callback and is retried on the
                    // next call.
                    if (db != null && db.tags.isNotEmpty()) {
                        tagsDao.clearTags()
                        // Ids are list positions, so each refresh renumbers the tags from 0.
                        dataTags = (db.tags.mapIndexed { i, currenttag ->
                            Tag(i, currenttag.tag, currenttag.tag_display)
                        }).apply {
                            tagsDao.insertTags(ArrayList(this))
                        }
                        println("~db:${db.tags.size} tags updated")
                        ctx.getSharedPreferences("JIGSAW_SELECTOR_PREFS", MODE_PRIVATE).edit()
                            .putLong("tags_timestamp", newUpdateFull).apply()
                    }
                }
            } else {
                dataTags = tagsDao.getCachedTags()
            }
            withContext(Dispatchers.Main) {
                callback(dataTags)
            }
        }
    }

    fun searchPacks(text: String, tagsDao: TagsDao, extraId : String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs of whitespace collapse to one space, so "red   cat" becomes "red cat"; leading
            // and trailing spaces remain.
            val pt = Pattern.compile("\\s+")
            val m = pt.matcher(text)
            val serviceText = m.replaceAll(" ")
            var notNullTags = mutableListOf<Tag>()
            // The whole raw text is first tried as one tag name; only if that fails is each
            // lowercased word matched.
            val singleValue = tagsDao.findTagByName(text)
            if (singleValue != null) {
                notNullTags.add(singleValue)
            } else {
                notNullTags = tagsDao.filterTags(
                        ArrayList(serviceText.split(' ').map { it.lowercase() })).toMutableList()
            }

            notNullTags.forEach {
                println("~tag:${it.tagDisplay}")
            }

            // More than four matched tags end the search with an empty list and no request.
            if (notNullTags.size > 4) {
                status = MODEL_STATUS_ERROR_MISSED
                hasMoreData = false
                _packs.postValue(mutableListOf())
                return@launch
            }

            // Matched tags take precedence, and the query is then null; page 0 makes fetchData
            // replace the list.
            if (notNullTags.isNotEmpty()) {
                lastFetchRequest = FetchRequest(notNullTags.toList(), null, 0, extraId)
            } else {
                lastFetchRequest = FetchRequest(null, serviceText, 0, extraId)

            }
            fetchData()
        }
    }

    fun fetchData() {
        // Captured before launching, so a later change to lastFetchRequest does not alter this
        // request.
        val fetchParams = lastFetchRequest ?: return

        viewModelScope.launch(Dispatchers.IO) {
            // convert tags into tagData
            val tagData = ArrayList<GetTagsResponse.TagData>()
            // Each tag is sent with weight 1f, and an empty list is sent as null.
            fetchParams.tags?.forEach {
                tagData.add(GetTagsResponse.TagData(it.tag, 1f))
            }

            // send request
            val response = NetworkManager.searchPacks(
                    tagData.ifEmpty { null },
                    fetchParams.query,
                    PER_PAGE,
                    fetchParams.page,
                    fetchParams.extraPack
            )
            // An error posts an empty list, which also replaces any pages already loaded.
            if (response.error != null) {
                hasMoreData = false
                status = MODEL_STATUS_ERROR
                _packs.postValue(mutableListOf())
                return@launch
            }
            // transform api response to a form, available for rendering
            if (PremiumManager.premiumData?.isPremium() == true && AuthManager.authType == 1) {
                // Packs and the extra pack are marked playable locally only for premium users
                // whose authType is 1.
                response.packs.forEach {
                    it.status = GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY
                }
                response.extra_pack?.let {
                    it.status = GetPacksResponse.PackData.STATUS_PLAYABLE_LOCALLY
                }
            }
            extraPack = response.extra_pack
            val items = response.packs
            // With page 1 and 16 items out of 40, 16 + 16 = 32 < 40 gives true; with page 2 and 8
            // items, 32 + 8 = 40 gives false.
            hasMoreData = (PER_PAGE * fetchParams.page) + items.size  < response.total_packs
            status = MODEL_STATUS_SUCCESS
            if (fetchParams.page == 0) {
                _packs.postValue(response.packs.toMutableList())
            } else {
                _packs.postNewItems(response.packs)
            }
        }
    }

    /**
     * searchPacks fills either tags or query, never both, and always starts at page 0.
     */
    data class FetchRequest(
            val tags: List<Tag>?,
            val query: String?,
            val page: Int,
            val extraPack: String?
    )
}
