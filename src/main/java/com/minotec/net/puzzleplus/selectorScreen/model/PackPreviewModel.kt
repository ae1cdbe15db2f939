/*
 * Runs the pack preview screen's network, download, database, file and consent work as coroutines
 * on one main-dispatcher scope, moving blocking calls to the IO dispatcher and returning results
 * through callbacks. The scope is the only shared state, and nothing here cancels it. Pack details
 * come from the server when AppData reports online, otherwise from pack.json in the downloaded
 * pack directory. Favourite and unlock calls turn an error response into a false success flag plus
 * the server's error text.
 */
package com.minotec.net.puzzleplus.selectorScreen.model

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.GdprManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import kotlin.text.Charsets

class PackPreviewModel {
    /**
     * Result of loadGame: exactly one of data and errorMsg is non-null.
     */
    data class LoadResult (
        val data: GameDataLoader.GameData?,
        val errorMsg: String?
    )

    /**
     * Tied to the main dispatcher, so callbacks run after withContext returns on the main thread;
     * launched jobs are never cancelled by this class.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main)

    fun addToFavs(
            packId: String,
            callback: (success: Boolean?, favs: List<String>?, errorMsg: String?) -> Unit
    ) {
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                NetworkManager.getPack(packId, false)
            }.let {
                when {
                    // On error the favourites list is null, whereas removeFromFavs passes an empty
                    // list.
                    it.error != null -> callback(false,null,it.error_text)
                    else -> callback(it.shop_success,it.fav_pics,it.message)
                }
            }
        }
    }

    fun downloadPack(
            packId: String,
            onProgress: (Float) -> Unit,
            onDownloaded: (success: Boolean) -> Unit,
            onError: () -> Unit
    ) {
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                // The progress and completion callbacks are handed straight to DownloadManager, so
                // this method does not move them onto the main thread itself.
                DownloadManager.downloadPack(packId, onProgress, onDownloaded, onError)
            }
        }
    }

    fun getHistory(
            callback: (s: List<SaveHeader>?) -> Unit,
            packId: String
    ) {
        coroutineScope.launch {
            // Only the DAO is created on the main thread; the query itself runs on IO.
            val db = JigsawDatabase(null).savesDao()
            withContext(Dispatchers.IO) {
                db.getHeadersByPack(packId)
            }.let {
                callback(it)
            }
        }
    }

    fun loadGame(
            onLoad: (s: LoadResult?) -> Unit,
            loader: GameDataLoader.Loader,
            imgId: String,
            context: Context,
            onProgress: (p: Float) -> Unit
    ) {
        var res: LoadResult? = null
        coroutineScope.launch {
            res = supervisorScope {
                try {
                    // Waits 100 ms before loading starts.
                    delay(100)
                    withContext(Dispatchers.IO) {
                        // A null result from the loader becomes the "unknown loading error" result
                        // rather than a null LoadResult.
                        loader.load(imgId, context, onProgress)
                    }?.let { LoadResult(it, null) } ?: LoadResult(null, "unknown loading error")
                }
                catch (e: java.lang.Exception) {
                    LoadResult(null,e.localizedMessage)
                }
                catch (e: OutOfMemoryError) {
                    LoadResult(null,e.localizedMessage)
                }
            }
            onLoad(res)
        }
    }

    fun loadPackData(
            callback: (data: GetPacksResponse.PackData?) -> Unit,
            packId: String
    ) {
        coroutineScope.launch {
            if (AppData.instance.online) {
                withContext(Dispatchers.IO) {
                    NetworkManager.getUserPackJSON(packId)
                }.let { r ->
                    when {
                        // A server error and a missing pack both give the caller null, so they
                        // cannot tell these cases apart.
                        r.error != null || r.pack == null -> callback(null)
                        else -> {
                            // Overwrites the returned pack id with the requested one, so callers
                            // always see the id they asked for.
                            r.pack?.id = packId
                            callback(r.pack)
                        }
                    }
                }
            }
            else {
                // offline: read the pack description from the downloaded pack directory
                withContext(Dispatchers.IO) {
                    // A missing dPacks entry, a missing directory, a missing pack.json or
                    // malformed JSON each gives null, which the code after withContext turns into
                    // callback(null).
                    DownloadManager.dPacks[packId]?.let { dDir ->
                        if (dDir.exists()) File(dDir, "pack.json").let { jFile ->
                            if (jFile.exists()) FileInputStream(jFile).use { str ->
                                val text = String(str.readBytes(), Charsets.UTF_8)
                                try {
                                    // Only JsonParseException is caught here, so malformed JSON
                                    // yields null rather than ending the coroutine.
                                    Gson().fromJson(text, DownloadManager.PackJson::class.java)
                                }
                                catch (_: JsonParseException) { null }?.apply { id = packId }
                            }
                            else null
                        }
                        else null
                    }
                }.let { json ->
                    DownloadManager.dPacks[packId]?.let { dDir ->
                        callback(json?.toLocalPack(dDir))
                    } ?: run { callback(null) }
                }
            }
        }
    }

    fun removeFromFavs(
            callback: (success: Boolean?, favs: List<String>?, errorMsg: String?) -> Unit,
            packId: String
    ) {
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                NetworkManager.removePack(packId)
            }.let {
                when {
                    // Unlike addToFavs, an error passes an empty list rather than null.
                    it.error != null -> callback(false,listOf(),it.error_text)
                    else -> callback(it.shop_success,it.fav_pics,it.message)
                }
            }
        }
    }

    fun unlockForBonus(
            callback: (success: Boolean?, errorMsg: String?) -> Unit,
            packId: String
    ) {
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                // Same mapping as the favourites calls, without a favourites list.
                NetworkManager.buyRevokedPack(packId)
            }.let {
                when {
                    it.error != null -> callback(false,it.error_text)
                    else -> callback(it.shop_success,it.message)
                }
            }
        }
    }

    fun updatePrivacy(
            context: Activity,
            callback: () -> Unit
    ) {
        coroutineScope.launch {
            // A null GdprManager.data counts as no form and takes the toast branch.
            if (GdprManager.data?.formAvailable == true) {
                GdprManager.loadForm(context)
                GdprManager.showForm(context)
                // The callback runs after showForm returns, and runs in both branches.
                callback()
            }
            else {
                Toast.makeText(
                        context,
                        context.resources.getString(R.string.privacy_no_form),
                        Toast.LENGTH_SHORT
                ).show()
                callback()
            }
        }
    }
}
