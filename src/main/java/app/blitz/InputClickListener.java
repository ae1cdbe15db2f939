/*
 * Handles clicks for two input popups, chosen by kind. Kind 0 passes the popup view, a text view
 * and a context to GameOverPopup.handleClick. Any other kind submits feedback: it clears focus
 * from both text fields, makes another view visible, and calls Y(false). It then copies the
 * feedback and contact text onto the popup, calls X, and launches SubmitFeedbackCoroutine on the
 * IO dispatcher with popup.keepOpen. The three object fields mean different things in each branch,
 * so callers must fill them in the order their branch reads them.
 */
package app.blitz;

import dispatch.DispatcherHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup;

import app.selector.fragment.FeedbackPopup;

import runtime.Strings;

import scheduler.IoDispatcher;

public final class InputClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Kind 0 reads this as the popup view, while the feedback branch reads it as the root that
     * holds the text fields.
     */
    public final View view;
    /**
     * Holds a TextView for kind 0 and the FeedbackPopup for the feedback branch.
     */
    public final Object target;
    /**
     * Holds a Context for kind 0 and a LayoutInflater for the feedback branch.
     */
    public final Object extra;

    public InputClickListener(View view, Object target, Object extra, int kind) {
        this.kind = kind;
        this.view = view;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // kind selects which of the merged click handlers runs
        switch (this.kind) {
            case 0:
                Context context = (Context) this.extra;
                GameOverPopup.handleClick((GameOverPopup) this.view, (TextView) this.target, context);
                return;
            default:
                FeedbackPopup popup = (FeedbackPopup) this.target;
                Strings.checkNotNullParam(popup, "this$0");
                LayoutInflater inflater = (LayoutInflater) this.extra;
                Strings.checkNotNullParam(inflater, "$inflater");
                // The root is searched again for each field rather than keeping the views in
                // locals.
                View root = this.view;
                ((EditText) root.findViewById(2131362052)).clearFocus();
                ((EditText) root.findViewById(2131361908)).clearFocus();
                root.findViewById(2131362266).setVisibility(View.VISIBLE);
                popup.Y(false);
                // The text is copied as a plain String when the click happens, so later edits to
                // the field don't change the stored value.
                popup.feedbackText = ((EditText) root.findViewById(2131361908)).getText().toString();
                popup.contactText = ((EditText) root.findViewById(2131362052)).getText().toString();
                Strings.checkNotNullValue(root.findViewById(2131362052), "findViewById(...)");
                popup.X();
                IoDispatcher dispatcher = DispatcherHolder.io;
                // The coroutine gets the popup and inflater directly; the null argument is passed
                // through unchanged.
                FeedbackPopup.SubmitFeedbackCoroutine coroutine = new FeedbackPopup.SubmitFeedbackCoroutine(popup, inflater, null);
                // Launching comes last, after the text is stored and X has run, so those steps
                // finish before the coroutine is created.
                helpers.CoroutineLauncher.launch(popup.keepOpen, dispatcher, null, coroutine, 2);
                return;
        }
    }
}
