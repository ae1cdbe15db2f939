/*
 * Maps a click on a drawer row to an action: position 1 starts a Google sign-in, 2 opens
 * notifications, 3 premium, 4 achievements and 5 top players, and other positions are ignored.
 * Rows 1 and 4 may first be swapped for a new selector_gfx_row item, with the clicked view's
 * progress bar shown while the action starts.
 */
package app.layout;

import functions.BiFunction;

import obdatix.Strings;

import app.support.GdprManager;

import android.view.View;

import app.selector.actions.SelectorCallbacks;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.managers.SessionManager;

import drawer.ListDrawerMenu;

import base.Unit;

import java.util.List;

public final class SelectorClickHandler implements BiFunction {
    public final ListDrawerMenu viewModel;
    public final SelectorCallbacks actions;

    public SelectorClickHandler(SelectorCallbacks selectorCallbacks, ListDrawerMenu listDrawerMenu) {
        this.viewModel = listDrawerMenu;
        this.actions = selectorCallbacks;
    }

    @Override
    public Object apply(Object position, Object view) {
        return handleClick(((Integer) position).intValue(), (View) view);
    }

    private Unit handleClick(int position, View view) {
        Strings.checkNotNullParameter(view, "view");
        // set needs index 1 or 4 to exist in items, or it throws IndexOutOfBoundsException.
        List list = this.viewModel.items;
        if (position == 1) {
            list.set(1, new ListDrawerMenu.SelectorItem(R.layout.selector_gfx_row, false));
            this.viewModel.refresh();
            view.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            this.actions.activity.signIn(SessionManager.LoginType.GOOGLE);
        } else if (position == 2) {
            this.actions.openNotifications();
        } else if (position == 3) {
            this.actions.openPremium();
        } else if (position == 4) {
            GdprManager.INSTANCE.getClass();
            GdprManager.ConsentState consentState = GdprManager.consentState;
            // The row is swapped and the spinner shown only when a consent state exists with
            // status 2 or 3. With no consent state, or with status 1, achievements still open and
            // the row stays unchanged.
            if ((consentState != null && consentState.status == 3) || (consentState != null && consentState.status == 2)) {
                list.set(4, new ListDrawerMenu.SelectorItem(R.layout.selector_gfx_row, false));
                this.viewModel.refresh();
                view.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            }
            this.actions.openAchievements();
        } else if (position == 5) {
            this.actions.openTopPlayers();
        }
        return Unit.INSTANCE;
    }
}
