/*
 * Keeps downloaded puzzle packs and user images on the app's external storage and downloads new
 * packs into it. initStorage picks the primary and optional secondary files dirs, then scans their
 * "content" folders to fill the pack map and user image list; until then those lateinit fields are
 * unset. A pack download fetches the pack JSON, writes three files per image into a pack folder
 * and writes pack.json last. It then refreshes the pack map and calls rebuildCategories, which
 * turns every stored pack.json into category entries and the list of known uids. The
 * downloadingInProgress flag links a running download with clearContent: once it is false, the
 * next check in the download loop deletes the pack folder and stops.
 */
package com.minotec.net.puzzleplus.managers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetCatsResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import fileutils.FileDeleter
import puzzle.support.GalleryCatalog
import json.JsonCodec
import json.JsonFormatException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import com.google.gson.annotations.SerializedName
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.coroutineContext

object DownloadManager {
    private var primaryDir: File? = null                // first external files dir
    private var secondaryDir: File? = null              // second external files dir, if the device has one

    /**
     * Size cap for the primary content folder, 128 × 1024 × 1024 = 134,217,728. Once
     * FileDeleter.dirSize of that folder exceeds it and a secondary dir exists, getContentDir
     * sends new content to the secondary dir.
     */
    private val SIZE_LIMIT: Long = 128 * 1024 * 1024

    /**
     * Maps each pack folder name to its folder, rebuilt by refreshDownloadedPacks from both
     * content folders. Tagged packs appear under their folder name, such as tagged_abc, not under
     * their pack id.
     */
    lateinit var dPacks: Map<String, File>
    /**
     * Complete user image folders with the oldest image first, replaced whole by
     * refreshUserImages.
     */
    private lateinit var userImages : List<UserImage>
    /**
     * Category entries built by rebuildCategories, unset until it first runs.
     */
    lateinit var dPacksStructure: List<GetCatsResponse.CatData>
    /**
     * Pack ids and image uids of the stored packs, filled by rebuildCategories and read by
     * isUidDownloaded.
     */
    lateinit var dUids: List<String>
    // set while downloading; once cleared, the running download is aborted
    var downloadingInProgress: Boolean = false

    /**
     * Reads the volumes from getExternalFilesDirs(null): index 0 is the primary one and index 1,
     * if present, the secondary one; any further volume is ignored. It fills the pack map and user
     * image list, but not the categories or uids, which wait for rebuildCategories.
     */
    fun initStorage(context: Context) {

        val dirs = context.getExternalFilesDirs(null)
        primaryDir = dirs[0]
        if (dirs.size > 1)
            secondaryDir = dirs[1]
        refreshDownloadedPacks()
        refreshUserImages()
        println("got ${getUserImages().size} user images")
    }

    /**
     * Rebuilds the list from content/my_images on the primary and then the secondary volume. A
     * subfolder counts only when image.jpg, image_x2.jpg and icon.jpg all exist in it, and its id
     * is "my_images/<folder>". A folder of the same name on both volumes gives two entries.
     */
    fun refreshUserImages() {
        val userImages = mutableListOf<UserImage>()
        var file: File? = File(primaryDir, "content")      // primary
        if (file!!.exists() && file.isDirectory()) {
            val file2 = File(file, "my_images")
            if (file2.exists() && file2.isDirectory()) {
                file2.listFiles()?.forEach { dir ->
                    if (dir.isDirectory()) {
                        val jpg = File(dir, "image.jpg")
                        val jpgx2 = File(dir, "image_x2.jpg")
                        val ico = File(dir, "icon.jpg")
                        if (jpg.exists() && jpgx2.exists() && ico.exists()) {
                            userImages.add(UserImage("my_images/${dir.name}", jpg, jpgx2, ico))
                        }
                    }
                }
            }
        }
        file = secondaryDir                                 // secondary
        if (file != null) {
            file = File(file, "content")
            if (file.exists() && file.isDirectory()) {
                val file2 = File(file, "my_images")
                if (file2.exists() && file2.isDirectory()) {
                    file2.listFiles()?.forEach { dir ->
                        if (dir.isDirectory()) {
                            val jpg = File(dir, "image.jpg")
                            val jpgx2 = File(dir, "image_x2.jpg")
                            val ico = File(dir, "icon.jpg")
                            this.run {
                                if (jpg.exists() && jpgx2.exists() && ico.exists()) {
                                    userImages.add(UserImage("my_images/${dir.name}", jpg, jpgx2, ico))
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sorting by the main image's modification time puts the oldest first, across both volumes
        // together.
        userImages.sortBy { it.image.lastModified() }
        this.userImages = userImages.toList()

        return
    }

    /**
     * Writes bmpSquare as a JPEG named JsonName into my_images/<key> under the current content
     * dir, replacing any file of that name. The uri only chooses the folder, so the same uri
     * always maps to the same folder. refreshUserImages lists that folder only once image.jpg,
     * image_x2.jpg and icon.jpg have all been saved into it.
     */
    @Throws(IOException::class)
    fun saveUserImage(imgUri: Uri, bmpSquare: Bitmap, JsonName: String) {
        var file: File? = null
        file = File(getContentDir(), "my_images")
        if (!file!!.exists() || !file.isDirectory()) {
            file.mkdirs()
        }
        val uriString = imgUri.toString()
        // folder name: hex of the MD5 digest of the image uri
        var imgUriKey: String = try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(uriString.toByteArray())
            val hash = digest.digest()
            val hex = StringBuffer()
            for (b in hash) {
                // Each byte is written without zero padding, so 0x0a gives "a" and the folder name
                // can be shorter than 32 characters.
                hex.append(Integer.toHexString(b.toInt() and 0xff))
            }
            hex.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        }

        file = File(file, imgUriKey)
        file!!.mkdir()
        file = File(file, JsonName)

        if (file!!.exists()) {
            file!!.delete()
        }
        file!!.createNewFile()
        val fos = FileOutputStream(file)
        // The file is always written as a JPEG at quality 90, whatever extension JsonName has.
        bmpSquare.compress(Bitmap.CompressFormat.JPEG, 90, fos)
        fos.flush()
        fos.close()
        println("uri:saved:" + file!!.getAbsolutePath())
    }

    // once downloadingInProgress has been cleared: cancels the caller, removes the pack content and reports true
    suspend fun clearContent(packId: String): Boolean {
        if (!downloadingInProgress) {
            // cancel marks the calling coroutine's job as cancelled without throwing here, so the
            // deletion below still runs. A later cancellable suspension in that job throws
            // CancellationException.
            coroutineContext.cancel()
            // The folder is found through getContentDir again, by the same name the download used.
            val file = File(getContentDir(), packId)
            if (file.exists() && file.isDirectory()) {
                FileDeleter.deleteDir(file)
            }
            refreshDownloadedPacks()

        }
        // True exactly when the content was removed, which the download loops treat as the signal
        // to return.
        return !downloadingInProgress
    }

    /**
     * Streams the file at NetworkManager.routeUrl(remoteFile) into localFile on the IO dispatcher,
     * overwriting localFile. An IOException on open, read or write gives false instead of
     * throwing, and bytes written before the failure stay in localFile.
     */
    suspend fun downloadFile(remoteFile: String, localFile: File) : Boolean = withContext(Dispatchers.IO) {
        try {
            URL(NetworkManager.routeUrl(remoteFile)).openStream().use { input ->
                FileOutputStream(localFile).use { output ->
                    input.copyTo(output)
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Downloads an untagged pack into content/<packId>. Ids containing "tagged/" go to
     * downloadTaggedPack with the same callbacks. onDone is told whether the pack went to the
     * primary volume.
     */
    suspend fun downloadPack(packId: String, onProgress: (Float) -> Unit, onDone: (Boolean) -> Unit, onError: (() -> Unit)?) {
        if (packId.indexOf("tagged/") != -1) { downloadTaggedPack(packId, onProgress, onDone, onError); return }
        // Stays true after a finished download; only an outside reset of downloadingInProgress stops a later one.
        downloadingInProgress = true
        val packInfo: ByteArray?
        packInfo = NetworkManager.getPackJSON(packId)
        // Without pack JSON, onError is reported and no folder is created.
        if (packInfo == null) {
            onError?.invoke()
        } else {
            val mainDir = getContentDir()

            val tmpName = packId.replace("tagged/", "")
            val packDir = File(mainDir, tmpName)
            packDir.mkdir()

            // Compares the parent of the chosen content folder with primaryDir. The result is the
            // value handed to onDone.
            val isPrimaryStorage = mainDir.parentFile.absolutePath == primaryDir?.absolutePath

            val packJson = JsonCodec().fromJson(PackJson::class.java, String(packInfo))
            if (packJson == null) {
                onError?.invoke()
                return
            }

            // With 2 images totalN is 6 and progress runs 1/6, 2/6 … 6/6 = 1.0. An empty image
            // list gives 0 and no progress calls at all.
            val totalN = packJson.img.size * 3 // icon, image and high-res image per entry
            var currentN = 0;
            for(img in packJson.img) {
                // childInside keeps img_folder from leaving packDir. A name such as "../other"
                // resolves outside it and ends the pack with onError.
                val imgDir = childInside(packDir, img.img_folder) ?: run {
                    onError?.invoke()
                    return
                }
                imgDir.mkdir()

                // The remote path joins GalleryCatalog's content dir, the pack id and the relative
                // URL, while the local file takes only the URL's last segment. A failed file
                // reports onError but the loop goes on, so onError can fire several times and
                // onDone still runs.
                if (!downloadFile("${GalleryCatalog.getContentDir()}/$packId/${img.icon_url}", File(imgDir, img.icon_name)))
                    onError?.invoke()
                onProgress(++currentN / totalN.toFloat())
                // Checked after every file so clearing downloadingInProgress stops the pack within one file; the
                // partly filled pack folder is deleted by clearContent.
                if (clearContent(packId)) { return }

                if (!downloadFile("${GalleryCatalog.getContentDir()}/$packId/${img.url}", File(imgDir, img.img_name)))
                    onError?.invoke()
                onProgress(++currentN / totalN.toFloat())
                if (clearContent(packId)) { return }

                if (!downloadFile("${GalleryCatalog.getContentDir()}/$packId/${img.high_res_url}", File(imgDir, img.high_res_name)))
                    onError?.invoke()
                onProgress(++currentN / totalN.toFloat())
                if (clearContent(packId)) { return }
            }


            // write pack info
            val packJsonFile = File(packDir, "pack.json")
            // pack.json is written only after every image file. loadPackJson returns null for a
            // folder without it, so such a folder gets no category entry.
            packJsonFile.createNewFile()
            FileOutputStream(packJsonFile).use {
                it.write(packInfo)
            }

            refreshDownloadedPacks()
            rebuildCategories()
            onDone(isPrimaryStorage)
        }
    }

    /**
     * Downloads a pack whose id has the form "tagged/<tag>" into a folder with "/" turned into
     * "_", so tagged/abc goes into tagged_abc. Each image is fetched under its uid rather than
     * under the pack id.
     */
    suspend fun downloadTaggedPack(packId: String, onProgress: (Float) -> Unit, onDone: (Boolean) -> Unit, onError: (() -> Unit)?) {
        if (packId.indexOf("tagged/") == -1) { onError?.invoke(); return }
        downloadingInProgress = true
        val packInfo: ByteArray?
        packInfo = NetworkManager.getPackJSON(packId)
        if (packInfo == null) {
            onError?.invoke()
        } else {
            val tags = JigsawDatabase.getInstance(null).tagsDao.getTagsByIds(listOf(packId.split("/")[1]))
            if (tags.isNotEmpty()) {
                val tag: Tag = tags[0]
            }

            val mainDir = getContentDir()

            val tmpName = packId.replace("/", "_");
            val packDir = File(mainDir, tmpName)
            packDir.mkdir()

            val isPrimaryStorage = mainDir.parentFile.absolutePath == primaryDir?.absolutePath

            // The full pack id is set only on this parsed copy; the pack.json written below keeps
            // the raw server bytes.
            val packJson = JsonCodec().fromJson(PackJson::class.java, String(packInfo))?.apply{ id = packId }
            if (packJson == null) {
                onError?.invoke()
                return
            }
            val totalN = packJson.img.size * 3 // icon, image and high-res image per entry
            var currentN = 0;
            for(i in packJson.img.indices) {
                val img = packJson.img[i]
                // Image folders are numbered by index: index 3 gives "0003" and index 12 gives
                // "0012". toLocalPack builds the same names when it reads the pack back.
                val imgPrefix =
                    if (i < 10)
                        "000"
                    else
                        "00"
                val imgDir = File(packDir, "$imgPrefix$i")
                imgDir.mkdir()
                // A missing uid reports onError and then throws to the caller. The folders created
                // so far stay in place.
                val imgUid = img.uid ?: run {
                    onError?.invoke()
                    throw Exception("uid is missing")
                }

                if (!downloadFile("${GalleryCatalog.getContentDir()}/$imgUid/${img.icon_name}", File(imgDir, img.icon_name)))
                    onError?.invoke()
                onProgress(++currentN / totalN.toFloat())
                // The check uses tmpName because that is the folder name clearContent deletes
                // under the content dir.
                if (clearContent(tmpName)) { return }

                if (!downloadFile("${GalleryCatalog.getContentDir()}/$imgUid/${img.img_name}", File(imgDir, img.img_name)))
                    onError?.invoke()
                onProgress(++currentN / totalN.toFloat())
                if (clearContent(tmpName)) { return }

                if (!downloadFile("${GalleryCatalog.getContentDir()}/$imgUid/${img.high_res_name}", File(imgDir, img.high_res_name)))
                    onError?.invoke()
                onProgress(++currentN / totalN.toFloat())
                if (clearContent(tmpName)) { return }
            }


            // write pack info
            val packJsonFile = File(packDir, "pack.json")
            packJsonFile.createNewFile()
            FileOutputStream(packJsonFile).use {
                it.write(packInfo)
            }
            refreshDownloadedPacks()
            rebuildCategories()
            onDone(isPrimaryStorage)
        }
    }

    /**
     * Returns File(base, name) only when its canonical path is base itself or lies below it. With
     * base /c/p, "0003" gives /c/p/0003 and is kept, while "../q" resolves to /c/q and gives null.
     * The trailing separator stops a sibling such as /c/p2 from passing as inside /c/p.
     */
    private fun childInside(base: File, name: String): File? {
        val child = File(base, name)
        val basePath = base.canonicalPath
        val childPath = child.canonicalPath
        return if (childPath == basePath || childPath.startsWith(basePath + File.separator)) child else null
    }

    /**
     * Throws UninitializedPropertyAccessException until refreshDownloadedPacks has run once.
     */
    fun getDownloadedPacks() : Map<String, File> {
        return dPacks
    }

    /**
     * Matches against the pack ids and image uids collected by rebuildCategories.
     */
    fun isUidDownloaded(id: String) : Boolean {
        return id in dUids
    }

    fun getUserImages() : List<UserImage> {
        return userImages
    }

    /**
     * Picks the folder that new content goes to and creates the content folders on both volumes as
     * needed. With a secondary volume, its folder wins when AppData's onSDCard is set or the
     * primary folder's size exceeds SIZE_LIMIT; otherwise the primary folder is used. The choice
     * is worked out again on every call.
     */
    private fun getContentDir(): File {
        var mainDir: File
        val tmpMainDir = File(primaryDir, "content")
        if (!tmpMainDir.exists())
            tmpMainDir.mkdir()

        if (secondaryDir != null) {
            val tmpSecondaryDir = File(secondaryDir, "content")
            if (!tmpSecondaryDir.exists())
                tmpSecondaryDir.mkdir()

            // use the secondary dir when preferred or when the primary one grew past the limit
            val settings = AppData.instance
            val overLimit = FileDeleter.dirSize(tmpMainDir) > SIZE_LIMIT
            mainDir =
                if (settings.onSDCard || (tmpMainDir.exists() && tmpMainDir.isDirectory && overLimit))
                    tmpSecondaryDir
                else
                    tmpMainDir

        } else
            mainDir = tmpMainDir

        return mainDir
    }

    /**
     * Maps each non-empty subfolder of both content folders by name, except my_images. The
     * secondary volume is scanned last, so a name found on both ends up pointing to the secondary
     * copy. An empty folder, such as one just made by mkdir, is left out.
     */
    fun refreshDownloadedPacks() {
        val futList = HashMap<String, File>()

        var file: File? = File(primaryDir, "content")       // primary
        if (file!!.exists() && file.isDirectory()) {
            file!!.listFiles()?.forEach { dir ->
                if (dir.isDirectory() && dir.name != "my_images")
                    if (dir.listFiles().isNotEmpty())
                        futList[dir.name] = dir
            }
        }

        file = secondaryDir                                 // secondary
        if (file != null) {
            file = File(file, "content")
            if (file.exists() && file.isDirectory()) {
                file.listFiles()?.forEach { dir ->
                    if (dir.isDirectory() && dir.name != "my_images")
                        if (dir.listFiles().isNotEmpty())
                            futList[dir.name] = dir
                }
            }
        }

        dPacks = futList.toMap()
    }


    /**
     * Holds a pack's JSON as served and as stored in pack.json. id is a var because it is set
     * after parsing, by downloadTaggedPack and by loadPackJson. name_localized is read from the
     * "name:l" key.
     */
    data class PackJson (
        var id: String,
        val cats: List<String>?,
        val name: String,
        val img: List<ImgData>,
        @SerializedName("name:l") val name_localized: Map<String, String>
    ) {

        /**
         * One image entry with three URLs and an optional uid; downloadTaggedPack requires the
         * uid.
         */
        data class ImgData(
            val uid: String? = null,
            val icon_url: String,
            val url: String,                // img url
            val high_res_url: String        // high-res img url
        ) {

            val icon_name: String
                get() {
                    // The regex matches the text after the last "/", so "x/0003/icon.jpg" gives
                    // "icon.jpg". When nothing matches, for example with a URL ending in "/", the
                    // fixed default name is used.
                    return "([^/]+\$)".toRegex().find(icon_url)?.value ?: "icon.jpg"
                }

            val img_name: String
                get() {
                    return "([^/]+\$)".toRegex().find(url)?.value ?: "image.enc"
                }

            val high_res_name: String
                get() {
                    return "([^/]+\$)".toRegex().find(high_res_url)?.value ?: "image_x2.enc"
                }

            val img_folder: String
                get() {
                    // With a uid, "a/b" becomes "a_b". Otherwise the first segment of icon_url is
                    // used, so "0003/icon.jpg" gives "0003".
                    return if (uid != null)
                        uid.replace("/", "_")
                    else
                        icon_url.split('/')[0]
                }

        }

        /**
         * Builds a free, playable pack entry that points at server paths. Each image gets an id of
         * the form "<id>/0003" and URLs prefixed with the pack id. The name is taken from
         * name_localized for AppData's coerced locale, falling back to name.
         */
        fun toServerPack(): GetPacksResponse.PackData {
            val packData = GetPacksResponse.PackData()
            var items = mutableListOf<GetPacksResponse.ImgData>()
            for (idx in 0.. img.size - 1) {
                val imgPrefix =
                    if (idx < 10)
                        "000"
                    else
                        "00"
                items.add(GetPacksResponse.ImgData("$id/$imgPrefix$idx",
                                "$id/${img[idx].icon_url}", "$id/${img[idx].url}", "$id/${img[idx].high_res_url}"))
            }
            packData.id = id
            packData.name = name_localized.get(AppData.instance.localeCoerced) ?: name
            packData.cost = GetPacksResponse.PackCost(0, GetPacksResponse.PackCost.TYPE_FREE)
            packData.status = GetPacksResponse.PackData.STATUS_PLAYABLE
            packData.imgs = items

            return packData
        }

        fun toLocalPack(localPack: File): GetPacksResponse.PackData {
            val packData = GetPacksResponse.PackData()
            var items = mutableListOf<GetPacksResponse.ImgData>()
            for (idx in 0.. img.size - 1) {
                val imgPrefix =
                    if (idx < 10)
                        "000"
                    else
                        "00"
                if (img[idx].uid == null)
                    items.add(GetPacksResponse.ImgData("$id/$imgPrefix$idx",
                    "file://${localPack.absolutePath}/${img[idx].icon_url}", "file://${localPack.absolutePath}/${img[idx].url}", "file://${localPack.absolutePath}/${img[idx].high_res_url}"))
                else
                    items.add(GetPacksResponse.ImgData(img[idx].uid!!,
                    "file://${localPack.absolutePath}/$imgPrefix$idx/${img[idx].icon_name}", "file://${localPack.absolutePath}/$imgPrefix$idx/${img[idx].img_name}", "file://${localPack.absolutePath}/$imgPrefix$idx/${img[idx].high_res_name}"))
            }

            packData.id = id
            packData.name = name_localized.get(AppData.instance.localeCoerced) ?: name
            packData.cost = GetPacksResponse.PackCost(0, GetPacksResponse.PackCost.TYPE_FREE)
            packData.status = GetPacksResponse.PackData.STATUS_PLAYABLE
            packData.imgs = items

            return packData
        }
    }

    /**
     * One complete my_images folder, whose id is "my_images/<folder>".
     */
    data class UserImage(
        val id: String,
        val image: File,
        val image_x2: File,
        val icon: File
    )

    /**
     * Reads pack.json of a stored pack by its folder name and sets id to that name, so a tagged
     * pack comes back as "tagged_abc", not "tagged/abc". Returns null when the pack is unknown,
     * when its folder or pack.json is gone, or when JsonCodec throws JsonFormatException.
     */
    fun loadPackJson(packId: String) : PackJson? {
        return dPacks[packId]?.let {
            if (!it.exists()) {
                return null
            }

            val packJsonFile = File(it, "pack.json")
            if (!packJsonFile.exists()) {
                return null
            }

            val packJsonText = String(
                FileInputStream(packJsonFile).readBytes()
            )
            val packJson = try {
                JsonCodec().fromJson(PackJson::class.java, packJsonText)
            } catch (e: JsonFormatException) {
                null
            }
            packJson?.apply {
                this.id = packId
            }
        }
    }

    /**
     * Rebuilds dPacksStructure and dUids from the stored packs. The first entry is the
     * "~downloaded" category, which holds every pack. After it comes one entry per category id
     * that a pack.json names and GalleryCatalog.categories also knows; each holds its packs and
     * shows its first pack's 0000/icon.jpg.
     */
    fun rebuildCategories() {
        val localPacks = mutableListOf<PackJson>()
        for (packId in getDownloadedPacks().keys) {
            loadPackJson(packId)?.let {
                localPacks.add(it)
            }
        }
        val downList = mutableListOf<GetCatsResponse.CatData>()

        var dlName = "Downloaded Puzzles"

        val srvCatsName = AppData.instance.localeCoerced
        // A name for the current locale in GalleryCatalog.downloadedNames replaces the default
        // label.
        GalleryCatalog.downloadedNames[srvCatsName]?.let { dlName = it }

        var dIcons = mutableListOf<String>()
        val dDir = getDownloadedPacks()

        if (dDir.isNotEmpty()) {                // preview icons for the downloaded category

            // The four preview icons go round-robin over the pack folders, oldest first. With
            // three packs A, B and C this gives A/0000, B/0000, C/0000, A/0001; with one pack it
            // gives its folders 0000 to 0003.
            val dirs = ArrayList(dDir.values)
            dirs.sortBy { it.lastModified() }

            var y = 0
            var pAdr = 0

            while (dIcons.size < 4) {
                dIcons.add("file://${dirs[pAdr].absolutePath}/000${y}/icon.jpg")
                if (pAdr == dirs.size - 1) {
                    y++;pAdr = 0
                } else
                    pAdr++
            }
        }
        downList.add(GetCatsResponse.CatData(dlName, null, null, "~downloaded", dIcons))

        if (localPacks.isNotEmpty()) {

            val dlCats = HashMap<String, MutableList<PackJson>>()

            for (p in localPacks) {
                if (p.cats != null)
                    for (c in p.cats) {
                        if (!dlCats.containsKey(c))
                            dlCats[c] = mutableListOf(p)
                        else
                            dlCats[c]?.add(p)
                    }
            }
            for (catId in dlCats.keys) {
                // find matching on srv, if none in srv, hide locally
                val catInfo = GalleryCatalog.categories.firstOrNull { it.id == catId }
                val catPacks = dlCats[catId]
                catInfo?.let { data ->
                    val actName = data.name_localized[AppData.instance.localeCoerced] ?: data.defaultName
                    downList.add(
                        GetCatsResponse.CatData(actName, null, null,
                    data.id, emptyList()))
                }
            }
        }

        // the downloaded category holds every downloaded pack
        downList.firstOrNull { it.id == "~downloaded"}
            ?.apply {
                // Inside apply, dPacks is the category entry's own map, not this object's map.
                for (key in getDownloadedPacks().keys)
                    getDownloadedPacks()[key]?.let {
                        dPacks.put(key, it)
                    }
            }

        for (pack in localPacks) {
            pack.cats?.let { cats ->
                for (cId in cats) {
                    downList.firstOrNull { it.id == cId }
                        ?.apply {
                            // pack.id is the folder name set by loadPackJson, so this lookup in
                            // the pack map finds the pack.
                            getDownloadedPacks()[pack.id]?.let {
                                this.dPacks.put(pack.id, it)
                            }
                        }
                }
            }
        }
        // find first pack icon
        for (data in downList) {
            if (data.id == "~downloaded")
                continue

            // Each of these categories was created from a pack that lists it, and that pack was
            // added to its map above.
            val packFirst = data.dPacks.values.first() ?: continue

            data.imgs = listOf("file://${File(packFirst, "0000/icon.jpg").absolutePath}")
        }

        dPacksStructure = downList.toList()

        val localUids = mutableListOf<String>()
        for(pack in localPacks) {
            localUids.add(pack.id)
            // Each pack always adds its own id, and adds its image uids only when its first image
            // has a uid.
            if (pack.img[0].uid == null)
                continue
            for (img in pack.img)
                img.uid?.let {
                    localUids.add(it)
                }
        }


        dUids = localUids.toList()
    }
}
