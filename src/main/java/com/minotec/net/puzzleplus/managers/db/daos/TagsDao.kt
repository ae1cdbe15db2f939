/*
 * Room DAO for the `tags` table, plus `fetchTags`, which refreshes that table from the server.
 * `fetchTags` first reads only the `Last-Modified` header of the language's tags file and compares
 * it with a timestamp stored in shared preferences. If they match, it returns the cached rows.
 * Otherwise it downloads the JSON, replaces every row with new rows numbered by position, and
 * stores the new timestamp. All network and database work runs blocking on the calling thread.
 */
package com.minotec.net.puzzleplus.managers.db.daos

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import json.JsonCodec
import puzzle.support.GalleryCatalog
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale

@Dao
abstract class TagsDao {
    @Insert
    abstract fun insertTags(tags: ArrayList<Tag>)

    @Query("SELECT * FROM tags ORDER BY tagDisplay")
    abstract fun getCachedTags(): ArrayList<Tag>

    /**
     * Any `%` wildcards must already be in `query`. `COLLATE NOCASE` makes the match
     * case-insensitive for ASCII letters.
     */
    @Query("SELECT * FROM tags WHERE tag LIKE :query COLLATE NOCASE OR tagDisplay LIKE :query COLLATE NOCASE")
    abstract fun searchTags(query: String): ArrayList<Tag>

    @Query("SELECT * FROM tags WHERE id IN (:ids) ORDER BY id")
    abstract fun getTagsByIds(ids: List<String>): ArrayList<Tag>

    @Query("SELECT * FROM tags WHERE tag = :tag")
    abstract fun findTagByName(tag: String): Tag

    @Query("SELECT * FROM tags WHERE tag IN (:tags)")
    abstract fun filterTags(tags: ArrayList<String>): ArrayList<Tag>

    @Query("DELETE FROM tags")
    abstract fun clearTags()

    /**
     * Mirrors the downloaded JSON, which has a `tags` array of objects with `tag` and
     * `tag_display`.
     */
    class TagsDB(val tags: List<SearchTag>)

    class SearchTag(val tag: String, val tag_display: String)

    fun fetchTags(context: Activity): List<Tag>? {
        // Load cache state and settings
        val prefs = context.getSharedPreferences("JIGSAW_SELECTOR_PREFS", Context.MODE_PRIVATE)
        // -1 stands for "never fetched", so any parsed server time differs from it and forces a
        // download.
        val cachedTimestamp = prefs.getLong("tags_timestamp", -1)
        // Only Russian has its own file; every other locale uses the English one.
        val language = AppData.instance.localeCoerced.let {
            if (it == "ru") it else "en"
        }

        // Network Handshake
        val url = GalleryCatalog.getContentDir() + "/statics/tags_" + language + ".json"
        val urlConnection = URL(url).openConnection() as HttpURLConnection
        // Reading the header sends the request. The connection is disconnected in `finally`, even
        // if reading throws.
        val lastModifiedStr = try {
            urlConnection.getHeaderField("Last-Modified")
        } finally {
            urlConnection.disconnect()
        }

        // Without a Last-Modified header, return what is in the DB
        if (lastModifiedStr == null) return getCachedTags()

        // `Locale.ENGLISH` lets the day and month names parse whatever the device language is. A
        // header in another format throws from `parse`.
        val serverTimestamp = SimpleDateFormat(
            "E, d MMM yyyy HH:mm:ss Z",
            Locale.ENGLISH
        )
            .parse(lastModifiedStr).time

        println("~tag:fetch $url from cache:" + (serverTimestamp == cachedTimestamp))

        // Update only if timestamp changed
        if (serverTimestamp != cachedTimestamp) {
            val response = NetworkManager.sendGet(url, null, true)
            // A response without a body returns null and does not fall back to the cached rows.
            val body = response.data ?: return null
            val tagsDB = JsonCodec().decode(TagsDB::class.java, body.toString(Charsets.UTF_8))

            // An empty list leaves both the table and the stored timestamp unchanged and returns
            // null, so the next call downloads again.
            if (tagsDB.tags.isNotEmpty()) {
                // Removing every row first means tags dropped on the server do not stay in the
                // cache.
                clearTags() // Wipe old tags

                // The position is passed as the first `Tag` argument: the first server entry gets
                // 0, the second gets 1, and so on.
                val tags = tagsDB.tags.mapIndexed { index, searchTag ->
                    Tag(index, searchTag.tag, searchTag.tag_display)
                }
                insertTags(ArrayList(tags))

                println("~db:${tagsDB.tags.size} tags updated")
                // The timestamp is saved only after the insert, so a failure earlier in this block
                // leads to a new download on the next call.
                prefs.edit { putLong("tags_timestamp", serverTimestamp) }

                return tags
            }
            return null
        } else {
            return getCachedTags()
        }
    }
}
