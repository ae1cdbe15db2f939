/*
 * Action that for mode 0 casts its target to SelectorActivity and calls onPrimaryAction, and for
 * any other mode casts it to DialogHelper and hands it to DialogHelper.handleAction.
 */
package app.selector.actions;

import app.checks.Strings;
import app.core.Unit;
import app.functions.Action;

import android.view.KeyEvent;

import app.packs.DialogHelper;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

public final class SelectorActivityTask implements Action {
    public final int mode;
    public final KeyEvent.Callback target;

    public SelectorActivityTask(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0: {
                boolean flag = SelectorActivity.flag;
                SelectorActivity activity = (SelectorActivity)target;
                Strings.checkParameterIsNotNull(activity, "this$0");
                activity.onPrimaryAction();
                return Unit.INSTANCE;
            }
            default: {
                DialogHelper helper = (DialogHelper)target;
                // This branch returns whatever handleAction returns instead of Unit.INSTANCE, and
                // makes no not-null check on the target as mode 0 does.
                return DialogHelper.handleAction(helper);
            }
        }
    }
}
