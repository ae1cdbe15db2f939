/*
 * Runnable that updates the selector screen's views once, with success choosing the outcome. It
 * always hides the progress view; on failure it shows the error view and stops. On success it
 * hides the error view, prepares and shows the categories tab now if the tabs view is laid out or
 * else registers a TouchFeedback as a layout listener, requests a layout, feeds the activity's
 * current intent to onNewIntent and finally calls onContentReady.
 */
package app.selector.actions;

import app.checks.Strings;

import android.content.Intent;
import android.view.View;

import app.ui.ViewBindingHolder;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

public final class ViewStateUpdater implements Runnable {
    public final SelectorActivity activity;
    public final boolean success;

    public ViewStateUpdater(SelectorActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void run() {
        boolean flag = SelectorActivity.flag;
        SelectorActivity activity = this.activity;
        Strings.checkParameterIsNotNull(activity, "this$0");
        ViewBindingHolder binding = activity.viewBinding;
        if (binding == null) {
            Strings.throwUninitialized("viewBinding");
            throw null;
        }

        // 4 is View.INVISIBLE, so the progress view keeps its space in the layout; the error view
        // is hidden the same way on success.
        binding.progressView.setVisibility(4);
        View view;
        if (!this.success) {
            ViewBindingHolder currentBinding = activity.viewBinding;
            if (currentBinding != null) {
                view = currentBinding.errorView;
                // 0 is View.VISIBLE; returning here skips the tab setup, the intent step and
                // onContentReady.
                view.setVisibility(0);
                return;
            }

            Strings.throwUninitialized("viewBinding");
            throw null;
        } else {
            binding = activity.viewBinding;
            if (binding == null) {
                Strings.throwUninitialized("viewBinding");
                throw null;
            }

            binding.errorView.setVisibility(4);
            binding = activity.viewBinding;
            if (binding == null) {
                Strings.throwUninitialized("viewBinding");
                throw null;
            }

            view = binding.tabsView;
            // The tabs can only be prepared once the view has been measured
            if (view.isLaidOut() && !view.isLayoutRequested()) {
                binding = activity.viewBinding;
                if (binding == null) {
                    Strings.throwUninitialized("viewBinding");
                    throw null;
                }

                // prepareContent is called before showContent on the same categories tab.
                binding.tabsView.getCategoriesTab().prepareContent();
                binding = activity.viewBinding;
                if (binding == null) {
                    Strings.throwUninitialized("viewBinding");
                    throw null;
                }

                binding.tabsView.getCategoriesTab().showContent();
            } else {
                // With layout still pending, the tab setup is not done here; a TouchFeedback built
                // for the activity is added as the tabs view's layout change listener instead.
                view.addOnLayoutChangeListener(new TouchFeedback(activity));
            }

            binding = activity.viewBinding;
            if (binding == null) {
                Strings.throwUninitialized("viewBinding");
                throw null;
            }

            // requestLayout runs on both branches above, whether the tab was set up now or a
            // listener was added.
            binding.tabsView.requestLayout();
            Intent intent = activity.getIntent();
            Strings.checkExpressionNotNull(intent, "getIntent(...)");
            // The activity's current intent goes to its own onNewIntent, and onContentReady runs
            // only after that, as the last step.
            activity.onNewIntent(intent);
            activity.onContentReady();
        }
    }
}
