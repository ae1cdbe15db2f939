/*
 * Declares an abstract repository of puzzle saves and their headers, whose queries come from
 * subclasses, plus shared logic that narrows results by download state. getSaves and isEmpty both
 * read headers through getSaveHeaders. Only while AppData reports online do they keep just the
 * headers whose packId or imgId DownloadManager reports as downloaded, or whose imgId matches a
 * user image id. Offline, rows pass unfiltered. The companion's getIconPaths skips the instance
 * and reads recent headers from the JigsawDatabase DAO to build icon file paths.
 */
package app.db.tags

import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Save
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import puzzle.support.GalleryCatalog
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData

abstract class SaveRepository {

    abstract fun count(): Long
    abstract fun getAllSaves(): ArrayList<Save>
    abstract fun getAllSaveHeaders(): ArrayList<SaveHeader>
    abstract fun getHeadersByPack(packId: String): ArrayList<SaveHeader>
    abstract fun insertSave(save: Save): Long
    abstract fun deleteImageSaves(imgId: String): Int
    abstract fun clearAll()
    /**
     * Returns a page of headers from start. getSaves widens its Int limit to Long, and isEmpty
     * passes count() so the page covers every row.
     */
    abstract fun getSaveHeaders(start: Int,limit: Long): ArrayList<SaveHeader>
    /**
     * In filtered mode, filtering runs over all headers and the page is cut afterwards, so pages
     * stay full. Otherwise only the fetched page is filtered and may come back shorter than limit.
     */
    fun getSaves(start: Int, limit: Int, filteredMode: Boolean): List<SaveHeader>{
        val saves = getSaveHeaders(start,limit.toLong())
        val offlineMode = !AppData.instance.online
        if(offlineMode) return saves
        val users = DownloadManager.getUserImages()
        if(filteredMode){
            val saveHeaders = this.getAllSaveHeaders()
            val _filteredSaves = ArrayList<SaveHeader>()
            // Keep only saves whose pack or image is downloaded, or that are user images
            for(i in saveHeaders){
                val userImg = users.find { i.imgId == it.id }
                if(DownloadManager.isUidDownloaded(i.packId)
                        || DownloadManager.isUidDownloaded(i.imgId)
                        || userImg != null){
                    _filteredSaves += i
                    continue
                }
            }
            return when{
                // Paging example: with 7 kept headers, start 5 and limit 4, 7 < 9, so subList(5,7)
                // returns 2 headers. A size equal to start yields an empty view.
                _filteredSaves.size < start -> emptyList()
                _filteredSaves.size < start + limit -> _filteredSaves.subList(start,_filteredSaves.size)
                else -> _filteredSaves.subList(start,start+limit)
            }
        }
        val _filteredSaves = ArrayList<SaveHeader>()
        for(i in saves){
            val userImg = users.find { i.imgId == it.id }
            if(DownloadManager.isUidDownloaded(i.packId)
                    || DownloadManager.isUidDownloaded(i.imgId)
                    || userImg != null){
                _filteredSaves += i
                continue
            }
        }
        return _filteredSaves.toList()
    }
    abstract fun deletePack(packId: String)
    /** Deletes every save of one image (a user's own image); gives the number of rows deleted. */
    abstract fun deleteUserImageSaves(imgId: String): Int
    abstract fun deleteSave(diff: Int, rotate: Int, imgId: String)
    abstract fun findSave(imgId: String,diff: Int, rotate: Boolean): Save?
    abstract fun findSaveHeader(imgId: String,diff: Int, rotate: Boolean): SaveHeader?
    fun isEmpty(): Boolean{
        val saves = getSaveHeaders(0,count())
        val offlineMode = !AppData.instance.online
        if(offlineMode) return saves.isEmpty()
        val users = DownloadManager.getUserImages()
        for(i in saves){
            val userImg = users.find { i.imgId == it.id }
            if(DownloadManager.isUidDownloaded(i.packId)
                    || DownloadManager.isUidDownloaded(i.imgId)
                    || userImg != null){
                return false
            }
        }
        return true
    }

    abstract fun getRecentHeaders(limit: Int): ArrayList<SaveHeader>
    companion object {
        @JvmStatic
        fun getIconPaths(): ArrayList<String> {
            val db = JigsawDatabase.getInstance(null)
            val headers = db.puzzleDao.getRecentHeaders(4)
            val paths = ArrayList<String>()
            for (i in headers){
                // Headers with version 0 are skipped, so rows that only got the version column's
                // default in migration2To3 yield no icon path.
                if (i.version == 0) continue
                // For example, imgId abc gives the content directory followed by /abc/icon.jpg.
                val path = GalleryCatalog.getContentDir() + "/${i.imgId}/icon.jpg"
                paths += path
            }
            return paths
        }
    }

}
