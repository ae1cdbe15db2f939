/*
 * Room DAO over the saves table: generated queries read, write and delete saved puzzle progress,
 * and the hand-written methods add an offline filter on top of them. When AppData reports online,
 * results pass straight through. Offline, a save is kept only if its packId or imgId is in
 * DownloadManager.dUids or its imgId matches an entry in DownloadManager.userImages.
 */
package com.minotec.net.puzzleplus.managers.db.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Save
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData

@Dao
abstract class SavesDao {
    @Query("SELECT * FROM saves")
    abstract fun getAll(): List<SaveHeader>

    /**
     * Orders by spent_time descending; limit is a Long so isHistoryEmpty can pass totalSaves
     * directly.
     */
    @Query("SELECT id,date,completed,imgId,diff,packId,rotate FROM saves ORDER BY spent_time DESC LIMIT :limit OFFSET :offset")
    abstract fun getRange(offset:Int,limit:Long): List<SaveHeader>

    /**
     * Offline, filtered=true filters all saves and then pages the result, while false filters only
     * one page, so such a page can hold fewer than limit rows.
     */
    fun getHistory(offset:Int,limit:Int,filtered:Boolean = false):List<SaveHeader> {
        // Only this page is returned online; the filtered path reads getAll instead, in table
        // order rather than spent_time order.
        val range = getRange(offset,limit.toLong())
        if (AppData.instance.online) {
            return range
        }
        // Offline: keep only saves of downloaded packs/images or user images
        val uImgs = DownloadManager.userImages
        if (filtered) {
            val list = mutableListOf<SaveHeader>()
            for (save in getAll()) {
                val uImg = uImgs.firstOrNull {
                    save.imgId == it.id
                }
                if (save.packId in DownloadManager.dUids ||
                    save.imgId in DownloadManager.dUids || uImg != null) {
                    list.add(save)
                }
            }
            // Example: 7 matching saves, offset 5, limit 5 → 7 < 10, returns subList(5,7) with two
            // items; offset 8 → empty list.
            return if (list.size < offset) {
                listOf()
            } else {
                if (list.size < offset + limit) {
                    list.subList(offset, list.size)
                } else {
                    list.subList(offset, offset + limit)
                }
            }
        }
        val list = mutableListOf<SaveHeader>()
        for (save in range) {
            val uImg = uImgs.firstOrNull {
                save.imgId == it.id
            }
            if (save.packId in DownloadManager.dUids || save.imgId in DownloadManager.dUids || uImg != null) {
                list.add(save)
            }
        }
        return list.toList()
    }

    fun isHistoryEmpty():Boolean {
        // Passes the total count as limit to load every save, then returns false at the first one
        // that passes the offline filter.
        val range = getRange(0,totalSaves())
        if (AppData.instance.online) {
            return range.isEmpty()
        }
        val uImgs = DownloadManager.userImages
        for (save in range) {
            val uImg = uImgs.firstOrNull {
                save.imgId == it.id
            }
            if (save.packId in DownloadManager.dUids || save.imgId in DownloadManager.dUids || uImg != null) {
                return false
            }
        }
        return true
    }

    @Query("SELECT COUNT(id) FROM saves")
    abstract fun totalSaves():Long

    /**
     * Considers only saves with time spent, highest completion first.
     */
    @Query("SELECT id,date,completed,imgId,diff,packId,version FROM saves WHERE spent_time > 0 ORDER BY completed DESC LIMIT :limit OFFSET :offset")
    abstract fun getRecommended(offset: Int,limit:Int): List<SaveHeader>

    fun getRecommendIcons():List<String>{
        val icons = mutableListOf<String>()
        // Queries through a new JigsawDatabase(null) rather than this DAO, taking at most four
        // saves.
        JigsawDatabase(null).savesDao().getRecommended(0,4).forEach {
            // Version 0 is the migration default; such saves add no icon, so the list can hold
            // fewer than four entries.
            if (it.version != 0) {
                icons.add("https://cdn.example/contentnp/${it.imgId}/icon.jpg")
            }
        }
        return icons
    }

    @Query("DELETE FROM saves")
    abstract fun clearHistory()

    @Query("DELETE FROM saves WHERE packId = :packId AND diff = :diff")
    abstract fun deleteSave(packId:String,diff:Int, rotate: Int)

    @Query("SELECT * FROM saves WHERE imgId = :imgId AND diff = :diff AND type = :userImage")
    abstract fun getSave(imgId:String,diff:Int,userImage:Boolean): Save

    @Query("SELECT id,date,completed,imgId,diff,packId,rotate FROM saves WHERE imgId = :imgId AND diff = :diff")
    abstract fun getSaveHeader(imgId:String,diff:Int,userImage:Boolean): SaveHeader

    /**
     * REPLACE deletes any row whose id matches and inserts the new one; the result is the new row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun upsert(save: Save):Long

    /**
     * Deletes every save for the image at any difficulty and returns how many rows were removed.
     */
    @Query("DELETE FROM saves WHERE imgId = :imgId")
    abstract fun deleteUserImageSaves(imgId:String):Int

    @Query("DELETE FROM saves WHERE packId = :packId")
    abstract fun deletePackSaves(packId:String)

    /**
     * Returns at most 100 saves of the pack, in no set order.
     */
    @Query("SELECT id,date,completed,imgId,diff,packId FROM saves WHERE packId = :packId LIMIT 100")
    abstract fun getPackSaves(packId: String):List<SaveHeader>
}
