/*
 * Defers loading game-over data until the popup's view is first laid out. On the first layout
 * change it unregisters itself, obtains the AppViewModel scoped to the popup state, and launches
 * LoadGameData on the IO dispatcher. A GameOverResultsBinder receives the progress bar, text and
 * list views to fill in.
 */
package app.blitz

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.game.model.AppViewModel
import app.game.model.LoadGameData
import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup
import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverResultsBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ViewModelLayoutListener(val view: View, val progressBar: ProgressBar, val textView: TextView, val recyclerView: RecyclerView, val owner: GameOverPopup.GameOverPopupState) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removing itself first makes the load run once; otherwise every relayout would start
        // another coroutine.
        v.removeOnLayoutChangeListener(this)

        // ViewModelProvider returns the same AppViewModel for repeated requests against the same
        // owner.
        owner.viewModel = ViewModelProvider(owner)[AppViewModel::class.java]
        if (owner.viewModel != null) {
            // The coroutine is cancelled when the view model is cleared. gameData must already be
            // set, or the !! throws.
            owner.viewModel!!.viewModelScope.launch(Dispatchers.IO, block = LoadGameData(
                owner.gameData!!,
                GameOverResultsBinder(
                    view,
                    progressBar,
                    textView,
                    recyclerView,
                    owner
                )
            ))
        }
    }
}
