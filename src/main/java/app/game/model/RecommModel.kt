/*
 * Asks the server for recommendations based on the finished game's image and shows them in the
 * game-over popup. Each recommended image is paired with local completion progress for the same
 * difficulty and rotation. A server error passes null to the popup, while a response with no packs
 * passes an empty list.
 */
package app.game.model

import app.blitz.RecommendedImage
import app.blitz2.ServerApi

import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverResultsBinder
import com.minotec.net.puzzleplus.managers.DownloadModels.GameData
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetRecommsResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecommModel {

    suspend fun fetchRecomms(gameData: GameData, popup: GameOverResultsBinder) {
        val response = ServerApi.fetchRecommendations(listOf(gameData.save.imgId), true, 5)
        if(response.error!=null) {
            withContext(Dispatchers.Main) {
                popup.showRecommendations(null)
            }
        } else {
            val recommended = ArrayList<RecommendedImage>()
            if(response.packs.isNotEmpty()) {
                // Only the first pack is used, and the cast throws if it is another type.
                val pack = response.packs[0] as GetRecommsResponse.PackData
                for(recomm in pack.imgs) {
                    val recommId = recomm.uid
                    // This database lookup runs on the caller's dispatcher, not on Main.
                    val header = JigsawDatabase.getInstance().puzzleDao().findHeader(recommId, gameData.save.diff, gameData.save.rotate)
                    // -1f marks an image with no local header for this difficulty and rotation.
                    if(header != null) recommended.add(RecommendedImage(recommId, header.completed))
                    else recommended.add(RecommendedImage(recommId, -1f))
                }
            }
            withContext(Dispatchers.Main) {
                popup.showRecommendations(recommended)
            }
        }
    }
}
