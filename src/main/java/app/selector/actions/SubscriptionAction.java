/*
 * Action with two outcomes picked by variant: 0 calls reloadSession() on the SelectorActivity, and
 * any other value opens a fixed subscription-management URI with an ACTION_VIEW intent.
 */
package app.selector.actions;

import android.content.Intent;
import android.net.Uri;

import com.minotec.net.puzzleplus.managers.PremiumManager;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import core.Unit;
import functions.Action;
import runtime.Strings;

public final class SubscriptionAction implements Action {
    public final int variant;
    public final SelectorActivity activity;

    public SubscriptionAction(SelectorActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object run() {
        switch (this.variant) {
            case 0:
                boolean z = SelectorActivity.isDebug;
                SelectorActivity selectorActivity = this.activity;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                // The session reload is the whole effect of variant 0.
                selectorActivity.reloadSession();
                return Unit.INSTANCE;
            default:
                boolean z2 = SelectorActivity.isDebug;
                SelectorActivity selectorActivity2 = this.activity;
                Strings.checkNotNullParameter(selectorActivity2, "this$0");
                // getClass() on PremiumManager.instance throws NullPointerException when the
                // instance is null, so no intent is built in that case.
                PremiumManager.instance.getClass();
                // The URI is a constant that names this app's package and subscription; if no
                // activity can handle the VIEW intent, startActivity throws
                // ActivityNotFoundException.
                selectorActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions?sku=com.minotec.net.puzzleplus.subscription&package=com.minotec.net.puzzleplus")));
                return Unit.INSTANCE;
        }
    }
}
