/*
 * Handles a click by running one of four actions, chosen by the index given at construction, on a
 * target cast to the matching type. Index 0 toggles snapping on the game's PuzzleBoard when hints
 * remain, or shows a toast when none do, and in both cases writes the hint count into the title
 * view. Index 1 runs a SubscriptionDialog's action, and index 2 moves an EditorFragment to its
 * PREVIOUS view. Every other index sends a NavBarView to page 0, so the target for those indexes
 * must be a NavBarView.
 */
package app.callbacks;

import android.view.View;
import android.widget.Toast;

import app.selector.actions.SubscriptionAction;
import app.ui.PuzzleDetailBinding;
import app.dialogs.SubscriptionDialog;
import app.game.callbacks.GameSurfaceView;
import app.selector.EditorFragment;
import ads.signals.GameViewsHolder;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;
import com.minotec.net.puzzleplus.gameScreen.view.game.PuzzleBoard;
import com.minotec.net.puzzleplus.selectorScreen.view.NavBarView;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public ToolbarClickListener(int i, Object obj) {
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
                GameActivity.GameOptions gameOptions = this$0.options;
                // hints is only read in this branch, never changed, and the same value is written
                // to the title view below.
                if (gameOptions.hints > 0) {
                    GameSurfaceView gameSurfaceView = this$0.gameView;
                    GameRenderer renderer;
                    PuzzleBoard board;
                    boolean snapEnabled;
                    // Any link in the view, renderer and board chain may be null. A missing link
                    // counts as snapping off, so the toggle then tries to switch it on and quietly
                    // skips the step if the board is still missing.
                    if (gameSurfaceView != null && (renderer = gameSurfaceView.getRenderer()) != null && (board = renderer.board) != null) {
                        snapEnabled = board.snapEnabled;
                    } else {
                        snapEnabled = false;
                    }
                    if (!snapEnabled) {
                        GameSurfaceView gameSurfaceView1 = this$0.gameView;
                        if (gameSurfaceView1 != null) {
                            GameRenderer renderer1 = gameSurfaceView1.getRenderer();
                            if (renderer1 != null) {
                                PuzzleBoard board1 = renderer1.board;
                                if (board1 != null) {
                                    board1.snapEnabled = true;
                                }
                            }
                        }
                    } else {
                        GameSurfaceView gameSurfaceView2 = this$0.gameView;
                        if (gameSurfaceView2 != null) {
                            GameRenderer renderer2 = gameSurfaceView2.getRenderer();
                            if (renderer2 != null) {
                                PuzzleBoard board2 = renderer2.board;
                                if (board2 != null) {
                                    board2.snapEnabled = false;
                                }
                            }
                        }
                    }
                    // applyColors() runs after the toggle, whichever way it went, and does not run
                    // in the toast branch.
                    this$0.applyColors();
                } else {
                    // The 0 duration is Toast.LENGTH_SHORT.
                    Toast.makeText(this$0, this$0.getResources().getString(R.string.no_hints_prompt), 0).show();
                }
                // The title is rewritten in both branches with the current hints value, for
                // example "3". A null binding ends in an exception after the toggle or the toast
                // has already happened.
                GameViewsHolder gameViewsHolder = this$0.binding;
                if (gameViewsHolder != null) {
                    gameViewsHolder.getTitleView().setText(String.valueOf(gameOptions.hints));
                    return;
                } else {
                    L4.k_2.i("binding");
                    throw null;
                }
            case 1:
                SubscriptionDialog this$02 = (SubscriptionDialog) this.target;
                L4.k_2.e(this$02, "this$0");
                SubscriptionAction subscriptionAction = this$02.subscriptionAction;
                if (subscriptionAction != null) {
                    subscriptionAction.a();
                    return;
                }
                return;
            case 2:
                EditorFragment this$03 = (EditorFragment) this.target;
                L4.k_2.e(this$03, "this$0");
                // Only a change into PREVIOUS does anything. The blitz button is hidden (GONE) and
                // its parent asked to lay out again before mode is set, then tabs and header
                // refresh, the adapter is removed, the header is made unclickable and
                // reloadContent() runs. This is the reverse of the CURRENT switch in ClickHandler.
                if (this$03.mode != EditorFragment.EditorState.PREVIOUS) {
                    PuzzleDetailBinding puzzleDetailBinding = this$03.viewBinding;
                    if (puzzleDetailBinding == null) {
                        L4.k_2.i("viewBinding");
                        throw null;
                    }
                    puzzleDetailBinding.blitzButton.setVisibility(8);
                    PuzzleDetailBinding puzzleDetailBinding2 = this$03.viewBinding;
                    if (puzzleDetailBinding2 != null) {
                        puzzleDetailBinding2.blitzButton.getParent().requestLayout();
                        this$03.mode = EditorFragment.EditorState.PREVIOUS;
                        this$03.refreshTabs();
                        this$03.refreshHeader();
                        PuzzleDetailBinding puzzleDetailBinding3 = this$03.viewBinding;
                        if (puzzleDetailBinding3 != null) {
                            puzzleDetailBinding3.recyclerView.setAdapter(null);
                            PuzzleDetailBinding puzzleDetailBinding4 = this$03.viewBinding;
                            if (puzzleDetailBinding4 != null) {
                                puzzleDetailBinding4.headerView.setClickable(false);
                                this$03.reloadContent();
                                return;
                            }
                            L4.k_2.i("viewBinding");
                            throw null;
                        }
                        L4.k_2.i("viewBinding");
                        throw null;
                    }
                    L4.k_2.i("viewBinding");
                    throw null;
                }
                return;
            default:
                int i3 = NavBarView.DEFAULT_INDEX;
                NavBarView navBarView = (NavBarView) this.target;
                L4.k_2.e(navBarView, "this$0");
                // Page 0 is the first page, the counterpart of the last-page jump in
                // NavigationClickListener.
                navBarView.setCurPage(0);
                return;
        }
    }
}
