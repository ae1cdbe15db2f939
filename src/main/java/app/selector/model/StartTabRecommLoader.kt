/*
 * Loads a recommendation category from the image ids of the five most recent saves and hands it to
 * the handler on the main thread. Each path ends in one handler call, which gets null when there
 * are no saves or the request reports an error.
 */
package app.selector.model

import app.blitz2.ServerApi
import app.selector.RecommsHandler
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartTabRecommLoader(private val model: RecommsHandler) {

    suspend fun load() {

        val db = JigsawDatabase.getInstance()
        val imgs = db.puzzleDao.getRecentSaves(5)

        if (imgs.isEmpty()) {
            withContext(Dispatchers.Main) {
                model.invoke(null)
            }

            return
        }

        val imgList = imgs.map { p -> p.imgId }
        val response = ServerApi.getNewCats(listOf("~recommend"), imgList)

        if (response.error != null) {
            withContext(Dispatchers.Main) {
                model.invoke(null)
            }

            return
        }

        val cat = response.cats.firstOrNull { cat -> cat.cat_type == "~recommend" }

        withContext(Dispatchers.Main) {
            model.invoke(cat)
        }
    }
}
