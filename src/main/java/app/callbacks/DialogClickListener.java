/*
 * Handles a click by running one of seven actions, chosen by the index given at construction, on a
 * target cast to the matching type. Most branches hand off to a single call: leaving the game
 * screen, running a popup's onClose, closing a DialogView, calling S(false, false) on a pager's
 * fragment, running a menu task, or stepping a NavBarView back one page. The EditorFragment branch
 * either starts sign-in when no login exists, or locks the blitz button, shows progress and starts
 * a BlitzLoadGame job. A BlitzPurchaseObserver watches that job's liveData holder.
 */
package app.callbacks;

import app.selector.actions.SelectorActivityTask;
import app.selector.actions.SignInOrLoadAction;
import app.ui.PuzzleDetailBinding;
import app.selector.fragment.DailyPackPager;
import app.selector.model.BlitzLoadGame;
import app.selector.model.SelectorViewModel;
import app.ui2.DialogView;
import app.selector.BlitzPurchaseObserver;
import app.selector.EditorFragment;
import app.selector.MenuFragment;

import V4.P_2;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.S_2;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup;
import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import com.minotec.net.puzzleplus.selectorScreen.view.NavBarView;

public final class DialogClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public DialogClickListener(int i, Object obj) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                GameActivity this$0 = (GameActivity) this.target;
                boolean z = GameActivity.active;
                L4.k_2.e(this$0, "this$0");
                this$0.leaveGameScreen(false);
                return;
            case 1:
                GameOverPopup.Content content = (GameOverPopup.Content) this.target;
                L4.k_2.e(content, "this$0");
                K4.a_2<x4.i_2> action = content.onClose;
                // onClose is optional; without it the click does nothing.
                if (action != null) {
                    action.a();
                    return;
                }
                return;
            case 2:
                boolean z2 = SelectorActivity.active;
                DialogView.close((DialogView) this.target);
                return;
            case 3:
                DailyPackPager this$02 = (DailyPackPager) this.target;
                L4.k_2.e(this$02, "this$0");
                this$02.fragment.S(false, false);
                return;
            case 4:
                EditorFragment this$03 = (EditorFragment) this.target;
                L4.k_2.e(this$03, "this$0");
                SessionManager sessionManager = SessionManager.INSTANCE;
                sessionManager.getClass();
                // With no login (LoginType.NONE), the click only runs signInAction if one is set,
                // and no blitz load starts.
                if (SessionManager.loginType == SessionManager.LoginType.NONE) {
                    SignInOrLoadAction signInOrLoadAction = this$03.signInAction;
                    if (signInOrLoadAction != null) {
                        signInOrLoadAction.a();
                        return;
                    }
                    return;
                }
                // A context from h() and blitzData are both required; if either is null, the click
                // returns without touching the button or the progress view.
                Context applicationContext = this$03.h();
                if (applicationContext != null) {
                    GetBlitzResponse.BlitzData blitzData = this$03.blitzData;
                    if (blitzData != null) {
                        PuzzleDetailBinding puzzleDetailBinding = this$03.viewBinding;
                        if (puzzleDetailBinding == null) {
                            L4.k_2.i("viewBinding");
                            throw null;
                        }
                        // The button is made unclickable and dimmed to half opacity before the
                        // load starts, so a further tap does not start a second load.
                        puzzleDetailBinding.blitzButton.setClickable(false);
                        PuzzleDetailBinding puzzleDetailBinding2 = this$03.viewBinding;
                        if (puzzleDetailBinding2 == null) {
                            L4.k_2.i("viewBinding");
                            throw null;
                        }
                        puzzleDetailBinding2.blitzButton.setAlpha(0.5f);
                        PuzzleDetailBinding puzzleDetailBinding3 = this$03.viewBinding;
                        if (puzzleDetailBinding3 == null) {
                            L4.k_2.i("viewBinding");
                            throw null;
                        }
                        puzzleDetailBinding3.progressView.setVisibility(0);
                        PuzzleDetailBinding puzzleDetailBinding4 = this$03.viewBinding;
                        if (puzzleDetailBinding4 == null) {
                            L4.k_2.i("viewBinding");
                            throw null;
                        }
                        // bringToFront keeps the progress view drawn above its sibling views.
                        puzzleDetailBinding4.progressView.bringToFront();
                        SelectorViewModel selectorViewModel = this$03.model;
                        if (selectorViewModel != null) {
                            // Each click creates its own liveData holder. It goes both to
                            // BlitzLoadGame, passed to D3.c_2.l with S_2.a(selectorViewModel) and
                            // P_2.b, and to BlitzPurchaseObserver, which is attached through e()
                            // with the fragment's o().
                            androidx.lifecycle.x_2 liveData = new androidx.lifecycle.x_2<>();
                            D3.c_2.l(S_2.a(selectorViewModel), P_2.b, null, new BlitzLoadGame(blitzData, liveData, applicationContext, null), 2);
                            liveData.e(this$03.o(), new BlitzPurchaseObserver(liveData, this$03, applicationContext));
                            return;
                        }
                        L4.k_2.i("model");
                        throw null;
                    }
                    return;
                }
                return;
            case 5:
                MenuFragment this$04 = (MenuFragment) this.target;
                L4.k_2.e(this$04, "this$0");
                SelectorActivityTask selectorActivityTask = this$04.task;
                if (selectorActivityTask != null) {
                    selectorActivityTask.a();
                    return;
                }
                return;
            default:
                int i6 = NavBarView.DEFAULT_INDEX;
                NavBarView navBarView = (NavBarView) this.target;
                L4.k_2.e(navBarView, "this$0");
                int i7 = navBarView.curPage;
                // The page never goes below 0: on page 0 the click does nothing, and otherwise
                // page 3, for example, moves to page 2.
                if (i7 > 0) {
                    navBarView.setCurPage(i7 - 1);
                    return;
                }
                return;
        }
    }
}
