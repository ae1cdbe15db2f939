/*
 * Takes one argument and passes it to one of four handlers, chosen by the index given at
 * construction; the same index fixes the type the target is cast to. Index 0 takes a completion
 * fraction for a game, records it on the puzzle and picks a sound and a follow-up. Index 1 hands a
 * pack's id to a Suspender, and index 2 forwards a list to the selector under the key "~USER". Any
 * other index clears a search fragment's expanded panel when it matches the argument. A target or
 * argument of the wrong type for the index fails with a ClassCastException.
 */
package app.callbacks;

import app.ui.callbacks.SelectorDispatchCallback;
import puzzle.support.Suspender;
import app.selector.FilterFragment;
import app.selector.SearchFragment;
import app.support.SoundEffectPlayer;

import V4.P_2;

import androidx.fragment.app.Fragment;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.preloaderScreen.controller.PreloaderActivity;

import java.util.List;

public final class CallbackFunction implements K4.l_2 {
    public final int index;
    public final Object target;

    public CallbackFunction(int i, Object obj) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final Object i(Object obj) {
        switch (this.index) {
            case 0:
                // The argument must be a Float, and a null argument fails when it is unboxed.
                float floatValue = ((Float) obj).floatValue();
                GameActivity this$0 = (GameActivity) this.target;
                boolean z = GameActivity.active;
                L4.k_2.e(this$0, "this$0");
                DownloadModels.GameData gameData = this$0.gameData;
                if (gameData != null) {
                    // The fraction is stored before the branching below, so every outcome has it
                    // recorded.
                    gameData.puzzle.setCompleted(floatValue);
                    // There are three outcomes: below 1.0 plays sound 9 and may save; otherwise,
                    // with completed set, it plays sound 9 and posts GameUiRunnable; if neither,
                    // it plays sound 0 and posts ActivityActionTask. For example, 0.4 takes the
                    // first, and 1.0 takes the second or third depending on completed.
                    if (floatValue < 1.0f) {
                        SoundEffectPlayer soundEffectPlayer = this$0.soundManager;
                        if (soundEffectPlayer != null) {
                            soundEffectPlayer.play(soundEffectPlayer.soundFiles[9]);
                        }
                        DownloadModels.GameData gameData2 = this$0.gameData;
                        if (gameData2 != null) {
                            // Saving runs only when getSavedGame() returns null, so an existing
                            // save is left alone here. saveProgress runs on this thread first,
                            // then a WriteSaveCoroutine is handed to D3.c_2.l with P_2.b.
                            if (gameData2.getSavedGame() == null) {
                                GameActivity.saveProgress(this$0);
                                D3.c_2.l(A4.a_2.g(this$0), P_2.b, null, new WriteSaveCoroutine(this$0, null), 2);
                            }
                        } else {
                            L4.k_2.i("gameData");
                            throw null;
                        }
                    } else if (this$0.completed) {
                        SoundEffectPlayer soundEffectPlayer2 = this$0.soundManager;
                        if (soundEffectPlayer2 != null) {
                            soundEffectPlayer2.play(soundEffectPlayer2.soundFiles[9]);
                        }
                        // Both later follow-ups are posted with runOnUiThread, so their work runs
                        // on the main thread even if this callback is invoked on another thread.
                        this$0.runOnUiThread(new GameUiRunnable(0, this$0));
                    } else {
                        SoundEffectPlayer soundEffectPlayer3 = this$0.soundManager;
                        if (soundEffectPlayer3 != null) {
                            soundEffectPlayer3.play(soundEffectPlayer3.soundFiles[0]);
                        }
                        this$0.runOnUiThread(new ActivityActionTask(0, this$0));
                    }
                    return x4.i_2.a;
                }
                L4.k_2.i("gameData");
                throw null;
            case 1:
                P1.b_2 packJson = (P1.b_2) obj;
                boolean z2 = PreloaderActivity.alive;
                Suspender this$02 = (Suspender) this.target;
                // Calling getClass() makes a null packJson fail here, before its id field is read.
                packJson.getClass();
                String id = packJson.a;
                L4.k_2.d(id, "getId(...)");
                this$02.resume(id);
                return x4.i_2.a;
            case 2:
                List it = (List) obj;
                FilterFragment this$03 = (FilterFragment) this.target;
                L4.k_2.e(this$03, "this$0");
                L4.k_2.e(it, "it");
                SelectorDispatchCallback selectorDispatchCallback = this$03.analytics;
                if (selectorDispatchCallback != null) {
                    // Nothing is forwarded when analytics is null.
                    selectorDispatchCallback.showList("~USER", it);
                }
                return x4.i_2.a;
            default:
                Fragment it2 = (Fragment) obj;
                SearchFragment this$04 = (SearchFragment) this.target;
                L4.k_2.e(this$04, "this$0");
                L4.k_2.e(it2, "it");
                // equals is called on the argument, so a null argument ends in an exception; a
                // fragment other than expandedPanel leaves the field unchanged.
                if (it2.equals(this$04.expandedPanel)) {
                    this$04.expandedPanel = null;
                }
                return x4.i_2.a;
        }
    }
}
