/*
 * Handles the result of a game load for the EditorFragment. An error message is shown as a toast.
 * Loaded game data refreshes the fragment, hides its loading view and is passed to
 * fragment.resultHandler. A result with neither an error nor data shows a generic resource
 * message.
 */
package app.selector;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.minotec.net.puzzleplus.managers.GameManager;

import app.callbacks.GameResultHandler;
import kotlin.jvm.internal.Intrinsics;
import app.selector.model.SelectorViewModel;
import app.ui.PuzzleDetailBinding;

public final class BlitzPurchaseObserver implements Observer {
    public final androidx.lifecycle.x_2 liveData;
    public final EditorFragment fragment;
    public final Context context;

    public BlitzPurchaseObserver(androidx.lifecycle.x_2 mediatorLiveData, EditorFragment editorFragment, Context context) {
        this.liveData = mediatorLiveData;
        this.fragment = editorFragment;
        this.context = context;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        SelectorViewModel.LoadResult loadResult = (SelectorViewModel.LoadResult) obj;
        androidx.lifecycle.w liveData = this.liveData;
        EditorFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Context context = this.context;
        liveData.i(fragment.o());

        GameManager.GameData gameData = loadResult.data;
        String str = loadResult.errorMsg;
        // The error message is checked first, so it wins even when the result also carries data.
        if (str != null) {
            Toast.makeText(context, str, 1).show();
        } else if (gameData != null) {
            // refreshUi runs before the loading view is hidden and before the handler sees the
            // data. If resultHandler is null, the data is not passed on.
            fragment.refreshUi();
            PuzzleDetailBinding binding = fragment.viewBinding;
            if (binding != null) {
                binding.loadingView.setVisibility(4);
                GameResultHandler gameResultHandler = fragment.resultHandler;
                if (gameResultHandler != null) {
                    gameResultHandler.handleResult(gameData);
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                throw null;
            }
        } else {
            // On both failure paths the loading view is left untouched.
            Toast.makeText(context, fragment.m().getString(2131820882), 1).show();
        }
    }
}
