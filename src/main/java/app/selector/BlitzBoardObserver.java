/*
 * Turns a leaderboard response into the blitz detail screen of the EditorFragment. Only the first
 * board in the response is used. It fills the board list, stores up to three leaders in
 * AppSettings while in CURRENT state, and sets the button label, position line and info line. It
 * also sets the next-card, winner-avatar and next-card-button views. The info line is built from
 * fragment.blitzData, fragment.previousBlitz and fragment.lastCardWinner, which BlitzInfoObserver
 * stores, so this observer reads what that one wrote. Whenever fragment.viewBinding is found null,
 * the method throws UninitializedPropertyAccessException; each `throw null` after such a call is
 * never reached.
 */
package app.selector;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse;
import com.minotec.net.puzzleplus.view.AlphaImage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;
import picker.BoardAdapter;
import support.AppSettings;
import app.ui.PuzzleDetailBinding;

/**
 * Observer for a GetBlitzBoardResponse. It holds the fragment whose views and state it updates,
 * plus the live-data object it was registered with.
 */
public final class BlitzBoardObserver implements Observer {
    public final EditorFragment fragment;
    /**
     * Typed as x_2 but read through the androidx.lifecycle.w type. onChanged passes fragment.o()
     * to its i method before touching any view.
     */
    public final androidx.lifecycle.x_2 liveData;

    public BlitzBoardObserver(androidx.lifecycle.x_2 mediatorLiveData, EditorFragment editorFragment) {
        this.fragment = editorFragment;
        this.liveData = mediatorLiveData;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The cast is unchecked, so any value that is not a GetBlitzBoardResponse fails here with
        // ClassCastException.
        GetBlitzBoardResponse getBlitzBoardResponse = (GetBlitzBoardResponse) obj;
        EditorFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        androidx.lifecycle.w liveData = this.liveData;
        PuzzleDetailBinding binding = fragment.viewBinding;
        if (binding != null) {
            // Visibility 4 is View.INVISIBLE. The spinner is hidden even when the guard on the
            // next line then skips all board work.
            binding.boardProgress.setVisibility(4);
            liveData.i(fragment.o());
            Context context = fragment.h();
            // Board UI is updated only when all of these hold: there is a context, there is no
            // error, and the boards list is non-null and non-empty. If any check fails, the
            // progress view is hidden and nothing else changes.
            if (context != null && getBlitzBoardResponse.getError() == null && getBlitzBoardResponse.getBoards() != null && !getBlitzBoardResponse.getBoards().isEmpty()) {
                List<GetBlitzBoardResponse.BoardItem> board = getBlitzBoardResponse.getBoards().get(0).getBoard();
                // The code treats -1 as "the user has no place on this board". That value picks
                // other button and info texts and hides the position line.
                int my_place = getBlitzBoardResponse.getBoards().get(0).getMy_place();
                // The adapter is built now but installed only later, after the leaders are stored.
                BoardAdapter boardAdapter = new BoardAdapter(context, fragment.state, board);

                int total = getBlitzBoardResponse.getBoards().get(0).getTotal();
                PuzzleDetailBinding binding2 = fragment.viewBinding;
                if (binding2 != null) {

                    // The empty-board text is VISIBLE (0) only when total is 0; for any other
                    // total, including -1, it is INVISIBLE.
                    binding2.emptyBoardText.setVisibility(total == 0 ? 0 : 4);
                    // the first three board entries become the stored leaders
                    ArrayList arrayList = new ArrayList();
                    // Copies at most min(3, size) entries in board order. A board of 2 entries
                    // gives 2 leaders, and an empty board gives an empty list.
                    for (int i = 0; i < 3; i++) {
                        if (i < getBlitzBoardResponse.getBoards().get(0).getBoard().size()) {
                            arrayList.add(getBlitzBoardResponse.getBoards().get(0).getBoard().get(i));
                        }
                    }
                    // Leaders are written only in CURRENT state. A PREVIOUS board never overwrites
                    // them, and BlitzInfoObserver carries the old leaders over when the state is
                    // not CURRENT.
                    if (fragment.state == EditorFragment.EditorState.CURRENT) {
                        AppSettings appSettings = AppSettings.instance;
                        // AppSettings.instance must be set before any response arrives; if it is
                        // null, this throws UninitializedPropertyAccessException.
                        if (appSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("instance");
                            throw null;
                        }
                        GetBlitzResponse.BlitzData blitzData = appSettings.blitz;

                        // If no blitz data is stored yet, the leaders list is built but dropped.
                        if (blitzData != null) {
                            blitzData.setLeaders(y4.n_2.x(arrayList));
                        }
                    }
                    PuzzleDetailBinding binding3 = fragment.viewBinding;
                    if (binding3 != null) {
                        binding3.boardList.setAdapter(boardAdapter);
                        if (fragment.state == EditorFragment.EditorState.CURRENT) {
                            String str;
                            // In CURRENT state, the label of the current-blitz button depends only
                            // on whether the user has a place.
                            if (my_place == -1) {
                                str = context.getResources().getString(2131820643);
                            } else {
                                str = context.getResources().getString(2131820641);
                            }
                            PuzzleDetailBinding binding4 = fragment.viewBinding;
                            if (binding4 != null) {
                                binding4.currentBlitzButton.setText(str);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                throw null;
                            }
                        }
                        // The position line is shown for any place other than -1, and hidden
                        // (INVISIBLE) for -1.
                        if (my_place != -1) {
                            PuzzleDetailBinding binding5 = fragment.viewBinding;
                            if (binding5 != null) {
                                binding5.positionText.setVisibility(0);
                                // In CURRENT state the template is run through T4.h_2.f twice:
                                // once with the "_pos_" token and
                                // fragment.formatPosition(my_place), then with "_total_" and the
                                // board total. PREVIOUS state uses another resource and only the
                                // "_pos_" step.
                                if (fragment.state == EditorFragment.EditorState.CURRENT) {
                                    String string = fragment.m().getString(2131820639);
                                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                    String replace = T4.h_2.f(string, "_pos_", fragment.formatPosition(my_place));
                                    PuzzleDetailBinding binding6 = fragment.viewBinding;
                                    if (binding6 != null) {
                                        binding6.positionText.setText(T4.h_2.f(replace, "_total_", String.valueOf(getBlitzBoardResponse.getBoards().get(0).getTotal())));
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                        throw null;
                                    }
                                } else {
                                    PuzzleDetailBinding binding7 = fragment.viewBinding;
                                    if (binding7 != null) {
                                        String string5 = fragment.m().getString(2131820640);
                                        Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                                        binding7.positionText.setText(T4.h_2.f(string5, "_pos_", fragment.formatPosition(my_place)));
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                        throw null;
                                    }
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                throw null;
                            }
                        } else {
                            PuzzleDetailBinding binding8 = fragment.viewBinding;
                            if (binding8 != null) {
                                binding8.positionText.setVisibility(4);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                throw null;
                            }
                        }
                        PuzzleDetailBinding binding9 = fragment.viewBinding;
                        if (binding9 != null) {
                            int total1 = getBlitzBoardResponse.getBoards().get(0).getTotal();
                            GetBlitzResponse.BlitzData current = fragment.blitzData;
                            // This message is what appears if fragment.blitzData is still null.
                            // That is the case when this response arrives before BlitzInfoObserver
                            // has stored any blitz data. It is also what appears in PREVIOUS state
                            // when previousBlitz is null.
                            String msg = "invalid state";
                            if (current != null) {
                                // Whether a next card exists decides which group of timing texts
                                // the non-PREVIOUS branch uses.
                                boolean hasNextCard = current.getNext_card() != null;
                                if (fragment.state == EditorFragment.EditorState.PREVIOUS) {
                                    GetBlitzResponse.BlitzData previous = fragment.previousBlitz;
                                    if (previous != null) {
                                        previous.getNext_card();
                                        // With a known last-card winner, the winner's name goes
                                        // into the "_user_" template. Only a null name falls back
                                        // to "no_name", because the winner itself was checked
                                        // here. With no winner, the info line is empty.
                                        if (fragment.lastCardWinner != null) {
                                            String string = fragment.L().getString(2131820636);
                                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                            GetBlitzBoardResponse.UserData winner = fragment.lastCardWinner;
                                            String name;
                                            if (winner == null || (name = winner.getName()) == null) {
                                                name = "no_name";
                                            }
                                            msg = T4.h_2.f(string, "_user_", name);
                                        } else {
                                            msg = "";
                                        }
                                    }
                                } else {
                                    // Every state other than PREVIOUS takes this branch. The text
                                    // is built from a resource and a date that is the current time
                                    // plus a number of seconds from the blitz data.
                                    String text;
                                    if (hasNextCard) {
                                        // If a next card exists and ends_in is positive, the date
                                        // counts to the blitz end. If ends_in is zero or negative,
                                        // the date counts to the next start.
                                        if (current.getEnds_in() > 0L) {
                                            Calendar instance = Calendar.getInstance();
                                            // Field 13 is Calendar.SECOND. The long is cast to int
                                            // before it is added, so ends_in = 3600 gives a date
                                            // one hour from now.
                                            instance.add(13, (int) current.getEnds_in());
                                            if (my_place != -1) {
                                                // A place of 1 to 10 uses one resource and a place
                                                // above 10 uses another. Any value up to 10 counts
                                                // here, including 0 and negatives other than -1.
                                                if (my_place <= 10) {
                                                    String string = fragment.L().getString(2131820644);
                                                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                                    text = T4.h_2.f(string, "_date_", fragment.formatDate(instance));
                                                } else {
                                                    String string = fragment.L().getString(2131820633);
                                                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                                    text = T4.h_2.f(string, "_date_", fragment.formatDate(instance));
                                                }
                                            } else {
                                                String string = fragment.L().getString(2131820624);
                                                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                                text = T4.h_2.f(string, "_date_", fragment.formatDate(instance));
                                            }
                                        } else {
                                            Calendar instance = Calendar.getInstance();
                                            instance.add(13, (int) current.getNext_starts_in());
                                            if (my_place == -1) {
                                                String string = fragment.L().getString(2131820628);
                                                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                                text = T4.h_2.f(string, "_date_", fragment.formatDate(instance));
                                            } else if (my_place <= 10) {
                                                String string = fragment.L().getString(2131820629);
                                                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                                text = T4.h_2.f(string, "_date_", fragment.formatDate(instance));
                                            } else {
                                                String string = fragment.L().getString(2131820628);
                                                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                                text = T4.h_2.f(string, "_date_", fragment.formatDate(instance));
                                            }
                                        }
                                    } else {
                                        // With no next card, the date always comes from
                                        // next_starts_in. ends_in only decides which resource is
                                        // used, and the user's place matters only when ends_in is
                                        // positive.
                                        Calendar instance = Calendar.getInstance();
                                        instance.add(13, (int) current.getNext_starts_in());
                                        if (current.getEnds_in() > 0L) {
                                            if (my_place == -1) {
                                                String string = fragment.L().getString(2131820625);
                                                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                                text = T4.h_2.f(string, "_date_", fragment.formatDate(instance));
                                            } else {
                                                String string = fragment.L().getString(2131820626);
                                                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                                text = T4.h_2.f(string, "_date_", fragment.formatDate(instance));
                                            }
                                        } else {
                                            // When there is no next card and no time left, the
                                            // same resource is used whatever the user's place.
                                            String string = fragment.L().getString(2131820628);
                                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                            text = T4.h_2.f(string, "_date_", fragment.formatDate(instance));
                                        }
                                    }
                                    // Every branch in this state sets text first, so the "_total_"
                                    // step always has an input. It is skipped only for a total of
                                    // -1.
                                    msg = total1 != -1 ? T4.h_2.f(text, "_total_", String.valueOf(total1)) : text;
                                }
                            }
                            // The message is parsed as HTML, so markup in the string resources
                            // shows up as formatting rather than as raw tags.
                            Spanned spanned = Html.fromHtml(msg);
                            binding9.infoText.setText(spanned);
                            // z is true in CURRENT state when a next card exists, and in PREVIOUS
                            // state when a last-card winner is known. It decides whether the
                            // next-card view is shown.
                            boolean z = false;
                            if (fragment.state == EditorFragment.EditorState.CURRENT) {
                                GetBlitzResponse.BlitzData blitzData2 = fragment.blitzData;
                                if ((blitzData2 != null ? blitzData2.getNext_card() : null) != null) {
                                    z = true;
                                }
                            } else if (fragment.state == EditorFragment.EditorState.PREVIOUS && fragment.lastCardWinner != null) {
                                z = true;
                            }
                            // The winner avatar is shown only in PREVIOUS state with a known
                            // winner.
                            boolean showLastWinner = fragment.state == EditorFragment.EditorState.PREVIOUS && fragment.lastCardWinner != null && z;
                            PuzzleDetailBinding binding10 = fragment.viewBinding;
                            if (binding10 != null) {
                                // Visibility 8 is View.GONE, so a hidden next-card view takes no
                                // layout space, unlike the INVISIBLE views above.
                                binding10.nextCardView.setVisibility(z ? 0 : 8);
                                PuzzleDetailBinding binding11 = fragment.viewBinding;
                                if (binding11 != null) {

                                    binding11.winnerAvatar.setVisibility(showLastWinner ? 0 : 8);
                                    GetBlitzBoardResponse.UserData userData = fragment.lastCardWinner;
                                    if (userData != null && showLastWinner) {
                                        PuzzleDetailBinding binding12 = fragment.viewBinding;
                                        if (binding12 != null) {

                                            // The avatar size is 40 times the display density,
                                            // that is 40dp in pixels. At density 2.0 it is 80
                                            // pixels.
                                            AlphaImage.loadInto(binding12.winnerAvatar, userData.getAvatar(), 40 * context.getResources().getDisplayMetrics().density, 4);
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                            throw null;
                                        }
                                    }

                                    PuzzleDetailBinding binding13 = fragment.viewBinding;
                                    if (binding13 != null) {
                                        // The button can be clicked only in CURRENT state with a
                                        // next card. It is made visible right after whatever this
                                        // says, so in other cases it shows but does not respond.
                                        binding13.nextCardButton.setClickable(fragment.state == EditorFragment.EditorState.CURRENT && (fragment.blitzData != null ? fragment.blitzData.getNext_card() : null) != null);

                                        PuzzleDetailBinding binding14 = fragment.viewBinding;
                                        if (binding14 != null) {
                                            binding14.nextCardButton.setVisibility(0);
                                            // This return ends the normal path. Every statement
                                            // after it in the method is a throw for a null
                                            // viewBinding.
                                            return;
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                            throw null;
                                        }
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            throw null;
        }
    }
}
