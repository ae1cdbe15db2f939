/*
 * Turns a click on a drawer row, given as a position and the clicked view, into a selector action.
 * Positions 1 to 4 open premium, achievements, notifications and top players through the shared
 * SelectorCallbacks, and 5 logs out. apply unboxes the arguments and hands them to handleAction,
 * which returns Unit.INSTANCE in every case. Any other position, such as 0, does nothing.
 */
package app.layout;

import functions.BiFunction;

import obdatix.Strings;

import signin.SessionUtils;

import api.AuthSession;

import android.view.View;

import app.selector.actions.SelectorCallbacks;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.managers.SessionManager;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import identity.AuthService;

import drawer.ListDrawerMenu;

import base.Unit;

public final class SelectorActionHandler implements BiFunction {
    public final SelectorCallbacks actions;
    public final ListDrawerMenu viewModel;

    public SelectorActionHandler(SelectorCallbacks selectorCallbacks, ListDrawerMenu listDrawerMenu) {
        this.actions = selectorCallbacks;
        this.viewModel = listDrawerMenu;
    }

    @Override
    public Object apply(Object position, Object view) {
        // A null position fails on unboxing, and arguments of other types fail the casts.
        return handleAction(((Integer) position).intValue(), (View) view);
    }

    private Unit handleAction(int position, View view) {
        Strings.checkNotNullParameter(view, "view");
        if (position == 1) {
            this.actions.openPremium();
        } else if (position == 2) {
            // Row 2 gets a new selector_gfx_row item built with false, and the list is refreshed
            // before the clicked view's progress bar appears and achievements open.
            this.viewModel.items.set(2, new ListDrawerMenu.SelectorItem(R.layout.selector_gfx_row, false));
            this.viewModel.refresh();
            view.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            this.actions.openAchievements();
        } else if (position == 3) {
            this.actions.openNotifications();
        } else if (position == 4) {
            this.actions.openTopPlayers();
        } else if (position == 5) {
            // Log out: reset the session, end an open auth session and return the selector to its start state.
            SelectorActivity activity = this.actions.activity;
            SessionManager.INSTANCE.getClass();
            SessionManager.changeLoginType(SessionManager.LoginType.NONE);
            SessionManager.profile = new SessionManager.Profile(null, null, null, null, 255);
            // This check reads loginType after changeLoginType(NONE) has run. The auth session is
            // signed out, disconnected and cleared only when that ordinal is 2 and a session
            // exists; with ordinal 2 but no session, nothing is printed.
            if (SessionManager.loginType.ordinal() == 2) {
                AuthSession session = SessionManager.authSession;
                if (session != null) {
                    AuthService.INSTANCE.getClass();
                    SessionUtils.signOut(session, session.options, false);
                    // The field is read again after signOut and is disconnected only if it is
                    // still set.
                    AuthSession currentSession = SessionManager.authSession;
                    if (currentSession != null) {
                        currentSession.disconnect();
                    }
                    SessionManager.authSession = null;
                    System.out.println("~auth:logged out");
                }
            } else {
                System.out.println("~auth:logged out");
            }
            activity.viewBinding.viewPager.setCurrentItem(0, true);
            activity.viewBinding.selectorView.getCategoriesTab().setCategory(null);
            activity.viewBinding.contentList.selectedId = -1L;
        }
        return Unit.INSTANCE;
    }
}
