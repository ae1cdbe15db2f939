/*
 * Action with two outcomes picked by variant: 0 calls reload() on the SelectorActivity, and any
 * other value starts sign-in with the GOOGLE login type.
 */
package app.selector.actions;

import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import core.Unit;
import functions.Action;
import runtime.Strings;

public final class RefreshOrSignInAction implements Action {
    public final int variant;
    public final SelectorActivity activity;

    public RefreshOrSignInAction(SelectorActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object run() {
        Unit unit;
        // TabSetupAction stores variant 1 as a GameFragment2's refreshAction, so that instance
        // starts sign-in rather than reloading.
        switch (this.variant) {
            case 0:
                boolean z = SelectorActivity.isDebug;
                SelectorActivity selectorActivity = this.activity;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                // reload() is the whole effect of variant 0; no arguments or state from this
                // action are passed along.
                selectorActivity.reload();
                unit = Unit.INSTANCE;
                break;
            default:
                boolean z2 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity2 = this.activity;
                Strings.checkNotNullParameter(selectorActivity2, "this$0");
                selectorActivity2.signIn(SessionManager.LoginType.GOOGLE);
                return Unit.INSTANCE;
        }
        return unit;
    }
}
