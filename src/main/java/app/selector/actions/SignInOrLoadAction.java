/*
 * Action with two outcomes picked by variant: 0 starts sign-in with the GOOGLE login type on the
 * SelectorActivity, and any other value calls reloadSession().
 */
package app.selector.actions;

import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import core.Unit;
import functions.Action;
import runtime.Strings;

public final class SignInOrLoadAction implements Action {
    public final int variant;
    public final SelectorActivity activity;

    public SignInOrLoadAction(SelectorActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object run() {
        Unit unit;
        // Every value except 0, negative ones included, takes the reloadSession() branch.
        switch (this.variant) {
            case 0:
                boolean z = SelectorActivity.isDebug;
                SelectorActivity selectorActivity = this.activity;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                selectorActivity.signIn(SessionManager.LoginType.GOOGLE);
                unit = Unit.INSTANCE;
                break;
            default:
                boolean z2 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity2 = this.activity;
                Strings.checkNotNullParameter(selectorActivity2, "this$0");
                // reloadSession() is called rather than reload(), so this action never takes the
                // general reload path.
                selectorActivity2.reloadSession();
                return Unit.INSTANCE;
        }
        return unit;
    }
}
