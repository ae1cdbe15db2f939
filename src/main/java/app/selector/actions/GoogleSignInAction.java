/*
 * Action whose variant picks one of two calls on the SelectorActivity: 0 starts sign-in with the
 * GOOGLE login type, and any other value calls reload().
 */
package app.selector.actions;

import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import core.Unit;
import functions.Action;
import runtime.Strings;

public final class GoogleSignInAction implements Action {
    public final int variant;
    public final SelectorActivity activity;

    public GoogleSignInAction(SelectorActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object run() {
        Unit unit;
        // TabSetupAction creates this class with variant 1 as a GameFragment2's signInAction, so
        // that instance reloads rather than signing in.
        switch (this.variant) {
            case 0:
                boolean z = SelectorActivity.isDebug;
                SelectorActivity selectorActivity = this.activity;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                // Sign-in is requested with a fixed login type; this action never offers a
                // different one.
                selectorActivity.signIn(SessionManager.LoginType.GOOGLE);
                unit = Unit.INSTANCE;
                return unit;
            default:
                boolean z2 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity2 = this.activity;
                Strings.checkNotNullParameter(selectorActivity2, "this$0");
                selectorActivity2.reload();
                return Unit.INSTANCE;
        }
    }
}
