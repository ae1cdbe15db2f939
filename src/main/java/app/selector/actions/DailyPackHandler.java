/*
 * Handles a chosen DailyPack by adding a row to the SelectorActivity labelled with the localized
 * "all" category, passing the pack's id along, and then closing the pager's fragment.
 */
package app.selector.actions;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.DailyPackResponse;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import app.home.rows.HomeRowAdapter;
import app.selector.fragment.DailyPackPager;

import core.Unit;
import functions.Callback;
import runtime.Strings;

public final class DailyPackHandler implements Callback {
    public final SelectorActivity activity;
    public final DailyPackPager binding;

    public DailyPackHandler(SelectorActivity selectorActivity, DailyPackPager dailyPackPager) {
        this.activity = selectorActivity;
        this.binding = dailyPackPager;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a DailyPack; any other type fails here with ClassCastException, and
        // null is rejected by the check below.
        DailyPackResponse.DailyPack dailyPack = (DailyPackResponse.DailyPack) obj;
        boolean z = SelectorActivity.isDebug;
        SelectorActivity selectorActivity = this.activity;
        Strings.checkNotNullParameter(selectorActivity, "this$0");
        DailyPackPager dailyPackPager = this.binding;
        Strings.checkNotNullParameter(dailyPack, "pack");
        // The label comes from the home_category_all string resource and is paired with the fixed
        // id "~all"; the pack's id goes to addRow as its second argument.
        String string = selectorActivity.getResources().getString(R.string.home_category_all);
        Strings.checkNotNullExpression(string, "getString(...)");
        HomeRowAdapter.IdNamePair idNamePair = new HomeRowAdapter.IdNamePair("~all", string);
        selectorActivity.addRow(idNamePair, dailyPack.getId());
        // The fragment is closed only after addRow returns, so the row exists before the pager
        // goes away.
        dailyPackPager.fragment.close(false, false);
        return Unit.INSTANCE;
    }
}
