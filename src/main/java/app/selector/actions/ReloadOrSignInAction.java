/*
 * Action with two outcomes picked by variant: 0 calls launchPurchase() on the SelectorActivity,
 * and any other value starts sign-in with the GOOGLE login type.
 */
package app.selector.actions;

import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import core.Unit;
import functions.Action;
import runtime.Strings;

public final class ReloadOrSignInAction implements Action {
    public final int variant;
    public final SelectorActivity activity;

    public ReloadOrSignInAction(SelectorActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object run() {
        Unit unit;
        // Only variant 0 reaches the purchase flow; every other value, negative ones included,
        // goes to sign-in.
        switch (this.variant) {
            case 0:
                boolean z = SelectorActivity.isDebug;
                SelectorActivity selectorActivity = this.activity;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                // launchPurchase() takes no arguments, so the purchase flow depends only on the
                // activity's own state.
                selectorActivity.launchPurchase();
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
