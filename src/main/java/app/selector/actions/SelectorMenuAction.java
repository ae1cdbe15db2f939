/*
 * Action with three outcomes picked by variant. With variant 0 it calls the activity's drawer with
 * Gravity.END and then launches a SetupUiCoroutine from the activity's model. With variant 1 it
 * starts sign-in with the GOOGLE login type, and with any other value it calls reload().
 */
package app.selector.actions;

import androidx.lifecycle.S_2;

import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import app.ui.ViewBindingHolder;

import core.Unit;
import coroutines.CoroutineLauncher;
import functions.Action;
import runtime.Strings;

public final class SelectorMenuAction implements Action {
    public final int variant;
    public final SelectorActivity activity;

    public SelectorMenuAction(SelectorActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object run() {
        Object obj;
        switch (this.variant) {
            case 0:
                boolean z = SelectorActivity.isDebug;
                SelectorActivity selectorActivity = this.activity;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                ViewBindingHolder viewBindingHolder = selectorActivity.viewBinding;
                // A null viewBinding stops variant 0 before both the drawer call and the launch.
                if (viewBindingHolder != null) {
                    // 8388613 is Gravity.END
                    viewBindingHolder.drawer.n(8388613);
                    // No dispatcher is given here, unlike the background launches elsewhere in
                    // these actions; the coroutine receives the activity and a null second
                    // argument, and its first launch argument is derived from the activity's
                    // model.
                    CoroutineLauncher.launch(S_2.a(selectorActivity.getModel()), null, null, new SetupUiCoroutine(selectorActivity, null), 3);
                    obj = Unit.INSTANCE;
                } else {
                    Strings.throwUninitializedProperty("viewBinding");
                    throw null;
                }
                return obj;
            case 1:
                boolean z2 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity2 = this.activity;
                Strings.checkNotNullParameter(selectorActivity2, "this$0");
                // Variant 1 matches the default branch of GoogleSignInAction only in name; here it
                // is the sign-in path.
                selectorActivity2.signIn(SessionManager.LoginType.GOOGLE);
                return Unit.INSTANCE;
            default:
                boolean z3 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity3 = this.activity;
                Strings.checkNotNullParameter(selectorActivity3, "this$0");
                selectorActivity3.reload();
                return Unit.INSTANCE;
        }
    }
}
