/*
 * Handles a click by running one of seven actions, chosen by the index given at construction, on a
 * target cast to the matching type. The actions are: sharing from the game, opening a fixed web
 * address, handing the current daily pack to a handler, calling S(false, false) on a tag panel,
 * requesting a blitz message for an EditorFragment, running a GameFragment's authListener, or
 * sending a NavBarView to its last page. The EditorFragment branch disables its message button,
 * then pairs a fresh liveData holder between a BlitzPostIdLoader job and a BlitzMessageObserver.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.S_2;

import app.selector.actions.DailyPackHandler;
import app.selector.actions.SelectorMenuAction;
import app.ui.PuzzleDetailBinding;
import app.selector.fragment.DailyPackPager;
import app.selector.fragment.TagPanel;
import app.selector.model.BlitzPostIdLoader;
import app.selector.model.SelectorViewModel;
import app.selector.BlitzMessageObserver;
import app.selector.EditorFragment;
import app.selector.GameFragment;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import com.minotec.net.puzzleplus.selectorScreen.view.NavBarView;

public final class NavigationClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public NavigationClickListener(int i, Object obj) {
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
                this$0.share();
                return;
            case 1:
                SelectorActivity this$02 = (SelectorActivity) this.target;
                boolean z2 = SelectorActivity.active;
                L4.k_2.e(this$02, "this$0");
                // The VIEW intent lets the system pick an app for the address. If no app can
                // handle it, startActivity throws ActivityNotFoundException, which is not caught
                // here.
                this$02.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.amazon.com/gc/redeem")));
                return;
            case 2:
                DailyPackPager this$03 = (DailyPackPager) this.target;
                L4.k_2.e(this$03, "this$0");
                // Taps while isScrolling is set are ignored. Otherwise the pack at
                // getCurrentPage() goes to snapHelper's i(), so that page must be a valid index
                // into packs or get() throws.
                if (!this$03.isScrolling) {
                    int currentPage = this$03.getCurrentPage();
                    DailyPackHandler dailyPackHandler = this$03.snapHelper;
                    if (dailyPackHandler != null) {
                        dailyPackHandler.i(this$03.packs.get(currentPage));
                        return;
                    }
                    return;
                }
                return;
            case 3:
                j0.a_2 this$04 = (TagPanel) this.target;
                L4.k_2.e(this$04, "this$0");
                this$04.S(false, false);
                return;
            case 4:
                EditorFragment this$05 = (EditorFragment) this.target;
                L4.k_2.e(this$05, "this$0");
                // f() must return non-null and blitzData must exist, or the click returns with the
                // message button untouched.
                j0.g_2 f2 = this$05.f();
                if (f2 != null) {
                    GetBlitzResponse.BlitzData blitzData = this$05.blitzData;
                    if (blitzData != null) {
                        PuzzleDetailBinding puzzleDetailBinding = this$05.viewBinding;
                        if (puzzleDetailBinding == null) {
                            L4.k_2.i("viewBinding");
                            throw null;
                        }
                        // Dimming and disabling messageButton before the load means a second tap
                        // does not launch a second BlitzPostIdLoader.
                        puzzleDetailBinding.messageButton.setAlpha(0.5f);
                        PuzzleDetailBinding puzzleDetailBinding2 = this$05.viewBinding;
                        if (puzzleDetailBinding2 == null) {
                            L4.k_2.i("viewBinding");
                            throw null;
                        }
                        puzzleDetailBinding2.messageButton.setClickable(false);
                        SelectorViewModel selectorViewModel = this$05.model;
                        if (selectorViewModel != null) {
                            androidx.lifecycle.x_2 liveData = new androidx.lifecycle.x_2<>();
                            // Here null is passed where the purchase path in DialogClickListener
                            // passes P_2.b, and the last argument is 3 rather than 2.
                            D3.c_2.l(S_2.a(selectorViewModel), null, null, new BlitzPostIdLoader(liveData, null), 3);
                            // The observer receives the f2 and blitzData values taken at click
                            // time, together with the same liveData holder the loader writes to.
                            liveData.e(this$05.o(), new BlitzMessageObserver(liveData, this$05, f2, blitzData));
                            return;
                        }
                        L4.k_2.i("model");
                        throw null;
                    }
                    return;
                }
                return;
            case 5:
                GameFragment this$06 = (GameFragment) this.target;
                L4.k_2.e(this$06, "this$0");
                SelectorMenuAction selectorMenuAction = this$06.authListener;
                // authListener is optional; without it the click does nothing.
                if (selectorMenuAction != null) {
                    selectorMenuAction.a();
                    return;
                }
                return;
            default:
                int i = NavBarView.DEFAULT_INDEX;
                NavBarView navBarView = (NavBarView) this.target;
                L4.k_2.e(navBarView, "this$0");
                // Jumps to the last page index, totalPages - 1: 5 pages give page 4, and 0 pages
                // would give -1.
                navBarView.setCurPage(navBarView.totalPages - 1);
                return;
        }
    }
}
