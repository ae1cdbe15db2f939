/*
 * Action bound to one SelectorActivity that forwards by mode: 0 calls onPrimaryAction and any
 * other value calls onSecondaryAction, both returning Unit.INSTANCE.
 */
package app.selector.actions;

import app.checks.Strings;
import app.core.Unit;
import app.functions.Action;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

public final class SelectorActivityAction implements Action {
    public final int mode;
    public final SelectorActivity activity;

    public SelectorActivityAction(SelectorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        SelectorActivity activity = this.activity;
        switch (mode) {
            case 0: {
                boolean flag = SelectorActivity.flag;
                Strings.checkParameterIsNotNull(activity, "this$0");
                activity.onPrimaryAction();
                return Unit.INSTANCE;
            }
            // Every non-zero mode, such as 1 or -1, lands here, so only 0 selects the primary
            // action.
            default: {
                boolean flag = SelectorActivity.flag;
                Strings.checkParameterIsNotNull(activity, "this$0");
                activity.onSecondaryAction();
                return Unit.INSTANCE;
            }
        }
    }
}
