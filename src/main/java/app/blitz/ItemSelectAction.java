/*
 * When invoked, looks up the adapter item at a fixed index and passes that item's id to the
 * adapter's listener. It always returns Unit.INSTANCE.
 */
package app.blitz;

import app.callbacks.ResultDispatcher;

import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup;

import core.Unit;

import functions.Action;

import runtime.Strings;

public final class ItemSelectAction implements Action {
    public final GameOverPopup.GameOverAdapter holder;
    /**
     * The index is set when the action is built, but the item is only looked up at invoke time, so
     * the id comes from whatever item is at that position when the action runs.
     */
    public final int index;

    public ItemSelectAction(GameOverPopup.GameOverAdapter holder, int index) {
        this.holder = holder;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        GameOverPopup.GameOverAdapter holder = this.holder;
        Strings.checkNotNullParam(holder, "this$0");
        ResultDispatcher dispatcher = holder.listener;
        // With no listener, nothing is sent, but Unit is still returned.
        if (dispatcher != null) {
            dispatcher.invoke(holder.items.get(this.index).id);
        }
        return Unit.INSTANCE;
    }
}
