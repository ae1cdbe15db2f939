/*
 * Handles a click by running one of seven actions, chosen by the index given at construction, on a
 * target cast to the matching type. The largest branch steps a Tray's piece zoom, then rebuilds
 * the tray's width and height from the new piece size and posts a follow-up task. Other branches
 * reset an EditorFragment to its CURRENT view, retry a GameFragment's pack load, switch a preview
 * footer to three buttons, or make a single call on an activity, popup or fragment. The index and
 * target must be paired to match, or the cast fails.
 */
package app.callbacks;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.ui.GameBinding;
import app.ui.PuzzleDetailBinding;
import app.selector.fragment.FeedbackPopup;
import app.selector.model.PacksViewModel;
import app.packs.DialogHelper;
import app.selector.EditorFragment;
import app.selector.GameFragment;
import app.selector.SelectorFragment;
import app.support.AnimationRunner;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import com.minotec.net.puzzleplus.selectorScreen.view.PackPreviewFooter;

public final class ClickHandler implements View.OnClickListener {
    public final int index;
    public final Object target;

    public ClickHandler(int i, Object obj) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                Tray this_ = (Tray) this.target;
                boolean z = GameActivity.active;
                AnimationRunner.Cancelable cancelable = this_.dropAnim;
                // While either the drop or the scroll animation is running, a click only cancels
                // the animations that are running and does not zoom.
                if (cancelable != null || this_.scrollAnim != null) {
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                    AnimationRunner.Cancelable cancelable2 = this_.scrollAnim;
                    if (cancelable2 != null) {
                        cancelable2.cancel();
                        return;
                    }
                    return;
                }
                // Zoom steps by 0.25 and wraps after passing 1.5: starting from 1.0 it goes to
                // 1.25, then 1.5, then 1.75, which is reset to 1.0.
                this_.pieceScaleFactor += 0.25f;
                if (this_.pieceScaleFactor > 1.5d) {
                    this_.pieceScaleFactor = 1.0f;
                }
                System.out.println((Object) ("zoom:" + this_.pieceScaleFactor));
                this_.pieceSize = this_.defaultPieceSize * this_.pieceScaleFactor;
                // visibleCols is read before measureLayout() runs, so the width built below uses
                // the column count from before the re-measure.
                int i = this_.visibleCols;
                this_.measureLayout();
                int i2 = this_.getLayoutParams().width;
                Rect rect = this_.viewport;
                // A null viewport ends in an exception after the zoom and the layout have already
                // been changed.
                if (rect == null) {
                    L4.k_2.i("viewport");
                    throw null;
                }
                // width is how much the re-measured layout width exceeds the viewport width, and
                // it is carried into both the new width and the new height.
                int width = i2 - rect.width();
                Rect rect2 = this_.viewport;
                if (rect2 != null) {
                    // max is how many columns, each one scaled piece plus one gap, fit in the
                    // viewport, with a floor of 1. For example, a 1000 px viewport with piece 50,
                    // gap 10 and density 2 gives 1000 / 120 = 8.
                    int max = Math.max(1, (int) (((float) rect2.width()) / ((this_.pieceSize * this_.density) + (this_.colsPad * this_.density))));
                    float f2 = this_.spare;
                    float f3 = this_.density;
                    float f4 = f2 * f3;
                    float f5 = this_.colsPad;
                    float f6 = f3 * f5;
                    float f7 = (this_.pieceSize * f3) + f6;
                    // The width is the column count times one column's pixel width f7, plus one
                    // more gap, plus the extra width. When this passes the limit f4 taken from
                    // spare, the count falls back to max.
                    float f8 = (((float) i) * f7) + f6 + ((float) width);
                    // Too wide for all columns: fit only as many as the viewport shows
                    if (f8 > f4) {
                        f8 = (((float) max) * f7) + f6 + ((float) width);
                    }
                    this_.getLayoutParams().width = (int) f8;
                    // The height is kept in density-independent units: the extra width divided by
                    // density, plus the piece size and one gap on each side.
                    this_.trayHeight = (((float) width) / this_.density) + ((f5 * 2.0f) + this_.pieceSize);
                    // DeferredTask is posted to the main looper, so it runs on a later pass of the
                    // main thread's queue, after the new width has been set.
                    new Handler(Looper.getMainLooper()).post(new DeferredTask(2, this_));
                    return;
                }
                L4.k_2.i("viewport");
                throw null;
            case 1:
                SelectorActivity this$0 = (SelectorActivity) this.target;
                boolean z2 = SelectorActivity.active;
                L4.k_2.e(this$0, "this$0");
                this$0.handleMenuClick();
                return;
            case 2:
                j0.a_2 this$02 = (FeedbackPopup) this.target;
                L4.k_2.e(this$02, "this$0");
                this$02.R();
                return;
            case 3:
                EditorFragment this$03 = (EditorFragment) this.target;
                L4.k_2.e(this$03, "this$0");
                // Only a change into CURRENT does anything, so repeated taps are ignored. Tabs and
                // header are refreshed and the list adapter is removed before reloadContent()
                // runs.
                if (this$03.mode != EditorFragment.EditorState.CURRENT) {
                    this$03.mode = EditorFragment.EditorState.CURRENT;
                    this$03.refreshTabs();
                    this$03.refreshHeader();
                    PuzzleDetailBinding puzzleDetailBinding = this$03.viewBinding;
                    if (puzzleDetailBinding == null) {
                        L4.k_2.i("viewBinding");
                        throw null;
                    }
                    puzzleDetailBinding.recyclerView.setAdapter(null);
                    PuzzleDetailBinding puzzleDetailBinding2 = this$03.viewBinding;
                    if (puzzleDetailBinding2 == null) {
                        L4.k_2.i("viewBinding");
                        throw null;
                    }
                    puzzleDetailBinding2.headerView.setClickable(true);
                    GetBlitzResponse.BlitzData blitzData = this$03.blitzData;
                    // The blitz button is shown again only when blitz data exists and getEnds_in()
                    // is positive; otherwise its visibility is left as it was.
                    if (blitzData != null && blitzData.getEnds_in() > 0) {
                        PuzzleDetailBinding puzzleDetailBinding3 = this$03.viewBinding;
                        if (puzzleDetailBinding3 != null) {
                            puzzleDetailBinding3.blitzButton.setVisibility(0);
                        } else {
                            L4.k_2.i("viewBinding");
                            throw null;
                        }
                    }
                    this$03.reloadContent();
                    return;
                }
                return;
            case 4:
                GameFragment this$04 = (GameFragment) this.target;
                L4.k_2.e(this$04, "this$0");
                GameBinding gameBinding = this$04.viewBinding;
                // Retry: the error view is hidden (GONE, 8) and the loading view is shown
                // (VISIBLE, 0) before load() is called again on the model.
                if (gameBinding != null) {
                    gameBinding.errorView.setVisibility(8);
                } else {
                    L4.k_2.i("viewBinding");
                    throw null;
                }
                GameBinding gameBinding2 = this$04.viewBinding;
                if (gameBinding2 != null) {
                    gameBinding2.loadingView.setVisibility(0);
                    PacksViewModel packsViewModel = this$04.listModel;
                    if (packsViewModel != null) {
                        packsViewModel.load();
                        return;
                    } else {
                        L4.k_2.i("model");
                        throw null;
                    }
                } else {
                    L4.k_2.i("viewBinding");
                    throw null;
                }
            case 5:
                SelectorFragment this$05 = (SelectorFragment) this.target;
                L4.k_2.e(this$05, "this$0");
                this$05.R();
                return;
            default:
                DialogHelper this$06 = (DialogHelper) this.target;
                L4.k_2.e(this$06, "this$0");
                // The footer mode is set without looking at the current mode, so a repeat tap sets
                // the same value again.
                this$06.footer.setMode(PackPreviewFooter.PreviewMode.THREE_BUTTONS);
                return;
        }
    }
}
