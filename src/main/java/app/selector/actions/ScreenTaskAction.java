/*
 * One Action class whose mode picks between two unrelated jobs, with target and payload cast to
 * the types that mode needs. Mode 0 treats target as the SelectorActivity and payload as a
 * DialogFragment, and launches SubscribeCoroutine on the background dispatcher with a
 * PremiumResultHandler for that dialog. Any other mode treats target as a DialogHelper and payload
 * as an Activity, relabels and deactivates one footer button and starts loading a rewarded ad.
 */
package app.selector.actions;

import app.checks.Strings;
import app.core.Unit;
import app.dispatch.DispatcherHolder;
import app.functions.Action;
import app.util.CoroutineLauncher;
import app.util.ViewUtils;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.S_2;

import app.packs.DialogHelper;
import app.selector.fragment.DialogFragment;
import app.selector.model.SelectorModel;
import app.selector.model.SubscribeCoroutine;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.managers.RewardedAdManager;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;

public final class ScreenTaskAction implements Action {
    public final int mode;
    /**
     * Typed as KeyEvent.Callback so one field can hold either the activity or a DialogHelper; mode
     * must match what is stored, or the cast in invoke throws ClassCastException.
     */
    public final KeyEvent.Callback target;
    public final Object payload;

    public ScreenTaskAction(KeyEvent.Callback target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Object payload = this.payload;
        KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0: {
                boolean flag = SelectorActivity.flag;
                SelectorActivity activity = (SelectorActivity)target;
                Strings.checkParameterIsNotNull(activity, "this$0");
                DialogFragment dialog = (DialogFragment)payload;
                SelectorModel testModel = activity.getSelectorModel();
                PremiumResultHandler premiumResultHandler = new PremiumResultHandler(dialog, activity);
                // The coroutine runs in the scope S_2.a gives for the selector model, on
                // DispatcherHolder.background; invoke returns Unit.INSTANCE right away without
                // waiting for it.
                CoroutineLauncher.launch(S_2.a(testModel), DispatcherHolder.background, null, new SubscribeCoroutine(activity, premiumResultHandler, null), 2);
                return Unit.INSTANCE;
            }
            default: {
                DialogHelper helper = (DialogHelper)target;
                Strings.checkParameterIsNotNull(helper, "this$0");
                Activity activity = (Activity)payload;
                PackPreviewFooter footer = helper.footer;
                View footerView = footer.threeBtnsFooter;
                // threeBtnsFooter must already be set on the footer; otherwise throwUninitialized
                // is called before any button is touched.
                if (footerView == null) {
                    Strings.throwUninitialized("threeBtnsFooter");
                    throw null;
                }
                Button button = footerView.findViewById(R.id.btnRow2Left);
                button.setText(footer.getResources().getString(R.string.redeemReward60sWithIcon));
                // The button is set inactive before loadRewardedAd is called with the payload
                // activity.
                ViewUtils.setActive(button, false);
                RewardedAdManager.loadRewardedAd(activity);
                return Unit.INSTANCE;
            }
        }
    }
}
