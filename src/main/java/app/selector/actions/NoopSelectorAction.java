/*
 * Action whose invoke does no work and returns Unit.INSTANCE, usable wherever an Action is
 * required but nothing should happen.
 */
package app.selector.actions;

import app.core.Unit;
import app.functions.Action;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

public final class NoopSelectorAction implements Action {
    @Override
    public final Object invoke() {
        boolean flag = SelectorActivity.flag;
        return Unit.INSTANCE;
    }
}
