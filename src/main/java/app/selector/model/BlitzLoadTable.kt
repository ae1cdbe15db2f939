package app.selector.model

import androidx.lifecycle.x_2
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import app.blitz2.ServerApi

/**
 * Posts the board response as returned, with no error check here.
 */
suspend fun blitzLoadTable(liveData: x_2<GetBlitzBoardResponse>, tableId: Int) {
    val result = ServerApi.getBlitzBoard(tableId)
    liveData.k(result)
}
