/*
 * Loads the category rows for the start tab. With the database setting on, it requests a fixed set
 * of category ids plus recent image ids from the server, resets the model's items to the newest
 * save header, and may add a history row. It returns null if the server reports an error.
 * Otherwise it builds a theme row from locally downloaded pack folders and may add a history row.
 * Both paths call the callback on the main dispatcher.
 */
package app.selector.model

import B3.i_2
import B3.q_2
import app.blitz2.ServerApi
import app.selector.CatsHandler
import app.settings.AppSettings
import com.google.android.gms.internal.measurement.e0_2
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import puzzle.support.GalleryCatalog
import java.io.File
import java.io.FileInputStream

internal suspend fun fetchData(model: StartTabModel, callback: CatsHandler) {
    // Categories come from the server, with the recent saves as hints
    if (AppSettings.getInstance().databaseEnabled) {
        val db = JigsawDatabase.getInstance()
        val dao = db.getPuzzleDao()
        val saveHeaders = dao.getRecentHeaders(5)

        val categories = ArrayList<String>().also {
            it.add("~all")
            it.add("~USER")
            // "~recommend" is requested only when a recent header exists, so a user with no saves
            // asks for five ids instead of six.
            if (saveHeaders.isNotEmpty()) {
                it.add("~recommend")
            }
            it.add("~theme")
            it.add("~free")
            it.add("~gallery")
        }
        val imgIds = ArrayList<String>().also {
            for (saveHeader in saveHeaders) {
                it.add(saveHeader.imgId)
            }
        }

        // This call and the DAO calls around it run on the caller's context; only the callback
        // below switches dispatcher.
        val newCatsResponse = ServerApi.getNewCats(
            categories, imgIds
        )

        val dao2 = db.getPuzzleDao()
        val saveHeaders2 = dao2.getAllSaveHeaders()
        // After this, model.items holds at most one entry, the first of all save headers, or
        // nothing when there are no saves.
        model.items.clear()
        if (saveHeaders2.isNotEmpty()) model.items.add(saveHeaders2[0])

        // History is added only if it isn't hidden and the server gave no error, since an error
        // response is dropped below anyway.
        if (!AppSettings.getInstance().hideHistory && newCatsResponse.error == null) {
            val saveHeaders3 = dao2.getSaves(0, 10, false)
            val historyItems = saveHeaders3.mapTo(ArrayList(saveHeaders3.size)) { saveHeader ->
                GetNewCatsResponse.CatItem(saveHeader = saveHeader)
            }
            newCatsResponse.cats.add(GetNewCatsResponse.Cat("~history", historyItems, ""))
        }

        withContext(Dispatchers.Main) {
            callback.invoke(if (newCatsResponse.error != null) null else newCatsResponse)
        }
        return
    }

    // Without the server, a theme row is built from the locally downloaded packs
    val themeItems = ArrayList<GetNewCatsResponse.CatItem>()

    DownloadManager.dPacksStructure.forEach {
        // Only the first pack after PackFileComparator sorting is read for each group other than
        // "~downloaded".
        if (it.getId() != "~downloaded") {
            val packs = it.getDPacks().values.toMutableList()
            packs.sortWith(PackFileComparator())
            // An empty group skips only itself; return@forEach moves on to the next group.
            if (packs.isEmpty()) return@forEach
            val localPack = packs[0]
            val packName = localPack.name
            var packJson2: DownloadManager.PackJson? = null
            val path = File(localPack, "pack.json")
            // A missing folder, a missing pack.json or a q_2 during parsing leaves packJson2 null,
            // so the group adds no item.
            if (localPack.exists() && path.exists()) {
                val packBytes = e0_2.d(FileInputStream(path))
                val packJson = String(packBytes, Charsets.UTF_8)
                try {
                    packJson2 = i_2().b(
                        DownloadManager.PackJson::class.java,
                        packJson
                    )
                    // The parsed id is replaced with the pack folder's name.
                    packJson2?.id = packName
                }
                catch (e: q_2) {}
            }

            if (packJson2 != null) {
                val pack = packJson2.toServerPack()
                val img = pack.imgs[0]
                val uid = img.uid
                val loc = GalleryCatalog.getCategories().find { item -> item.id == it.getId() }
                val name = if (loc != null) {
                    val locale = AppSettings.getInstance().language
                    // Any language but "ru" uses the "en" name; for example "de" reads "en", and a
                    // missing entry or category gives "noname".
                    val localeCode = if (locale == "ru") locale else "en"
                    loc.getLocalizedNames()[localeCode] ?: "noname"
                } else "noname"
                themeItems.add(GetNewCatsResponse.CatItem(uid = uid, name = name, catId = it.getId()))
            }
        }
    }

    val cats = ArrayList<GetNewCatsResponse.Cat>()

    // The theme row needs at least one item, but the history row below is added even when empty
    // unless history is hidden.
    if (themeItems.isNotEmpty()) {
        cats.add(GetNewCatsResponse.Cat("~theme", themeItems, "themed"))
    }

    if (!AppSettings.getInstance().hideHistory) {
        val dao = JigsawDatabase.getInstance().getPuzzleDao()
        val saveHeaders = dao.getSaves(0, 10, true)
        val historyItems = saveHeaders.mapTo(ArrayList(saveHeaders.size)) { saveHeader ->
            GetNewCatsResponse.CatItem(saveHeader = saveHeader)
        }
        cats.add(GetNewCatsResponse.Cat("~history", historyItems, ""))
    }

    withContext(Dispatchers.Main) {
        val result = GetNewCatsResponse(cats)
        callback.invoke(result)
    }
}
