/*
 * Routes a single Callback type to five unrelated behaviours, picked by the kind fixed at
 * construction. The behaviours are launching a game-over save coroutine, stepping a tray's scroll
 * inertia, forwarding a list to one of two fragment handlers, and applying a list through
 * DialogHelper. Each branch casts target and arg to the types it needs, so a kind paired with the
 * wrong target fails with ClassCastException on the first invoke.
 */
package app.callbacks;

import android.opengl.GLSurfaceView;

import app.coroutine.CoroutineLauncher;
import app.coroutine.ScopeProvider;
import app.packs.DialogHelper;
import app.selector.GameFragment;
import app.selector.GameFragment2;
import app.selector.actions.CategorySelectedHandler;
import app.ui.callbacks.DispatchCallback;
import app.util.Callback;
import app.util.DispatcherHolder;
import app.util.Strings;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.controller.GameOverSaveCoroutine;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

import java.util.List;

import kotlin.Unit;

public final class CallbackDispatcher implements Callback {

    /**
     * Selects the branch in invoke; any value other than 0 to 3 falls through to the DialogHelper
     * branch.
     */
    public final int kind;
    public final Object target;

    public CallbackDispatcher(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(final Object arg) {
        switch (kind) {
            case 0: {
                final String uid = (String) arg;
                final GameActivity activity = (GameActivity) target;
                // Runs on the calling thread before the save is handed to the background
                // dispatcher, so it finishes before the coroutine starts.
                GameActivity.prepare(activity);
                CoroutineLauncher.launch(ScopeProvider.scopeOf(activity), DispatcherHolder.background, null,
                                         new GameOverSaveCoroutine(activity, uid, null), 2);

                return Unit.INSTANCE;
            }
            case 1: {
                ((Float) arg).floatValue();

                final Tray tray = (Tray) target;
                // Damps the stored velocity by 1% per call before applying it. A lastScroll of 10
                // becomes 9.9 and moves scrollOffset by 9.9, then by 9.801 on the next call, so
                // repeated calls slow the scroll geometrically.
                tray.lastScroll *= 0.99f;
                tray.scrollOffset += tray.lastScroll;
                // Clamping comes before rebuildVertices so the vertices are always built from an
                // in-range offset.
                tray.clampScroll();
                tray.rebuildVertices();
                final GLSurfaceView surface = tray.surface;
                // A surface that was never assigned ends the call with a throw instead of silently
                // skipping the redraw.
                if (surface == null) {
                    Strings.throwUninitializedPropertyAccessException("surface");
                    throw null;
                }
                surface.requestRender();
                return Unit.INSTANCE;
            }
            case 2: {
                final List<?> it = (List<?>) arg;
                final GameFragment fragment = (GameFragment) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                Strings.checkNotNullParameter(it, "it");
                final DispatchCallback callback = fragment.callback;
                // Without a callback the list is dropped; the parameter checks above still fail on
                // a null list.
                if (callback != null) {
                    callback.dispatch("~USER", it);
                }

                return Unit.INSTANCE;
            }
            case 3: {
                final List<?> it = (List<?>) arg;
                final GameFragment2 fragment = (GameFragment2) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                Strings.checkNotNullParameter(it, "it");
                final CategorySelectedHandler callback = fragment.categoryHandler;
                if (callback != null) {
                    callback.dispatch("~USER", it);
                }

                return Unit.INSTANCE;
            }
            default: {
                final DialogHelper helper = (DialogHelper) target;
                final List<?> it = (List<?>) arg;
                // Unlike the other branches, this one returns whatever applyList returns instead
                // of Unit.INSTANCE.
                return DialogHelper.applyList(helper, it);
            }
        }
    }
}
