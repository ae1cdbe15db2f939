/*
 * Action that reads SelectorActivity.isDebug and returns Unit.INSTANCE without touching any other
 * state.
 */
package app.selector.actions;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import core.Unit;
import functions.Action;

public final class NoOpAction implements Action {
    @Override
    public final Object run() {
        boolean z = SelectorActivity.isDebug;
        return Unit.INSTANCE;
    }
}
