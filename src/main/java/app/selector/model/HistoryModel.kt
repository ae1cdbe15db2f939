package app.selector.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minotec.net.puzzleplus.managers.DownloadModels.GameData
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Loads the saved games page by page
class HistoryModel : ViewModel() {

    var currentPage = 0
    var totalCount: Long = 0
    var hasMore = false

    val saves = MutableLiveData<List<SaveHeader>>()
    val pageSize = 15

    init {
        loadPage(0)
    }

    fun loadPage(page: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // totalCount is refreshed only on the first page, so later pages compare against that
            // count.
            if (page == 0) {
                totalCount = JigsawDatabase.getInstance().puzzleDao.count
            }

            // With pageSize 15, page 2 starts at offset 30.
            val offset = page * pageSize
            val items = JigsawDatabase.getInstance().puzzleDao.getSaves(offset, pageSize, false)
            currentPage = page
            // More pages exist only while this page returned rows and the rows seen so far stay
            // below totalCount, e.g. 30 + 15 = 45 < 50.
            hasMore = items.isNotEmpty() && (offset + items.size) < totalCount

            saves.postValue(items)
        }
    }

    data class LoadResult(val data: GameData?, val errorMsg: String?)
}
