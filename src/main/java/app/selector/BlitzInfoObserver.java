/*
 * Handles the blitz info response for the EditorFragment. On success it stores the current blitz
 * data, the last-card winner and the previous blitz on the fragment, and points AppSettings.blitz
 * at the same data, adding leaders, next card and gift cards. It shows the gift dialog once,
 * enables the current, cards and previous buttons as the data allows, and ends with
 * fragment.updateCards and fragment.updateButtons. The fields it fills are the ones
 * BlitzBoardObserver reads to build its info line. On an error response it only shows a toast.
 */
package app.selector;

import android.content.Context;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.packs.PackOverlayView;
import support.AppSettings;
import app.ui.PuzzleDetailBinding;
import app.ui2.DialogView;

/**
 * Observer for a GetBlitzResponse. It holds the live-data object it was registered with and the
 * fragment it updates.
 */
public final class BlitzInfoObserver implements Observer {
    public final androidx.lifecycle.x_2 liveData;
    public final EditorFragment fragment;

    public BlitzInfoObserver(androidx.lifecycle.x_2 mediatorLiveData, EditorFragment editorFragment) {
        this.liveData = mediatorLiveData;
        this.fragment = editorFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        GetBlitzResponse getBlitzResponse = (GetBlitzResponse) obj;
        androidx.lifecycle.w liveData = this.liveData;
        EditorFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // This runs before the error check, so it happens on the success path and the error path
        // alike.
        liveData.i(fragment.o());
        // This stays null unless last_blitzes has at least one entry. A response without past
        // blitzes therefore clears fragment.previousBlitz.
        GetBlitzResponse.BlitzData blitzData = null;
        if (getBlitzResponse.getError() == null) {
            PuzzleDetailBinding binding = fragment.viewBinding;
            if (binding != null) {
                // The loading view is hidden only on success. An error response leaves it as it
                // was.
                binding.loadingView.setVisibility(4);
                fragment.blitzData = getBlitzResponse.getBlitz_data();
                fragment.lastCardWinner = getBlitzResponse.getLast_card_winner();
                AppSettings appSettings = AppSettings.instance;
                if (appSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("instance");
                    throw null;
                }
                GetBlitzResponse.BlitzData blitzData2 = appSettings.blitz;
                List leaders = blitzData2 != null ? blitzData2.getLeaders() : null;
                AppSettings appSettings2 = AppSettings.instance;
                if (appSettings2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("instance");
                    throw null;
                }
                // AppSettings.blitz and fragment.blitzData now refer to the same object, so the
                // setters below change what the fragment sees as well.
                appSettings2.blitz = fragment.blitzData;
                // In CURRENT state the leaders are left for BlitzBoardObserver to fill from the
                // board. In any other state the previous leaders are copied over, and they are
                // null if there was no earlier blitz.
                if (fragment.state != EditorFragment.EditorState.CURRENT) {
                    AppSettings appSettings3 = AppSettings.instance;
                    if (appSettings3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("instance");
                        throw null;
                    }
                    GetBlitzResponse.BlitzData blitzData3 = appSettings3.blitz;
                    if (blitzData3 != null) {
                        blitzData3.setLeaders(leaders);
                    }
                }
                AppSettings appSettings4 = AppSettings.instance;
                if (appSettings4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("instance");
                    throw null;
                }
                GetBlitzResponse.BlitzData blitzData4 = appSettings4.blitz;
                if (blitzData4 != null) {
                    blitzData4.setNext_card(getBlitzResponse.getNext_card());
                }
                AppSettings appSettings5 = AppSettings.instance;
                if (appSettings5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("instance");
                    throw null;
                }
                GetBlitzResponse.BlitzData blitzData5 = appSettings5.blitz;
                if (blitzData5 != null) {
                    blitzData5.setGiftCards(getBlitzResponse.getCards());
                }
                AppSettings appSettings6 = AppSettings.instance;
                if (appSettings6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("instance");
                    throw null;
                }
                GetBlitzResponse.BlitzData blitzData6 = appSettings6.blitz;
                List<GetBlitzResponse.GiftCard> giftCards = blitzData6 != null ? blitzData6.getGiftCards() : null;
                // The gift dialog opens only when the stored gift-card list is non-empty and
                // fragment.showGiftDialog is set. The flag is then cleared, so later responses in
                // the same fragment do not open it again. The view from fragment.M() must be a
                // ConstraintLayout, or the cast throws ClassCastException.
                if (giftCards != null && !giftCards.isEmpty() && fragment.showGiftDialog) {
                    DialogView dialogView = new PackOverlayView(fragment.L());
                    ((ConstraintLayout) fragment.M()).addView(dialogView);
                    dialogView.show();
                    fragment.showGiftDialog = false;
                }

                PuzzleDetailBinding binding2 = fragment.viewBinding;
                if (binding2 != null) {
                    // The gift-cards button is INVISIBLE (4) when the list is null or empty and
                    // VISIBLE (0) otherwise.
                    binding2.giftCardsButton.setVisibility((giftCards == null || giftCards.isEmpty()) ? 4 : 0);
                    GetBlitzResponse.BlitzData blitzData7 = fragment.blitzData;
                    if (blitzData7 != null) {
                        blitzData7.setNext_card(getBlitzResponse.getNext_card());
                    }
                    EditorFragment editorFragment = fragment;
                    // Only the first past blitz is kept as the previous one.
                    if (getBlitzResponse.getLast_blitzes() != null && !getBlitzResponse.getLast_blitzes().isEmpty()) {
                        blitzData = getBlitzResponse.getLast_blitzes().get(0);
                    }
                    editorFragment.previousBlitz = blitzData;
                    // The current-blitz and cards controls are only ever enabled here. With null
                    // blitz data they keep whatever state they had.
                    if (fragment.blitzData != null) {
                        PuzzleDetailBinding binding3 = fragment.viewBinding;
                        if (binding3 != null) {
                            binding3.currentBlitzButton.setClickable(true);
                            PuzzleDetailBinding binding4 = fragment.viewBinding;
                            if (binding4 != null) {
                                binding4.currentBlitzButton.setAlpha(1.0f);
                                PuzzleDetailBinding binding5 = fragment.viewBinding;
                                if (binding5 != null) {
                                    binding5.infoText.setVisibility(0);
                                    GetBlitzResponse.BlitzData blitzData8 = fragment.blitzData;
                                    Long valueOf = blitzData8 != null ? Long.valueOf(blitzData8.getEnds_in()) : null;
                                    // The current-blitz button is made visible only while ends_in
                                    // is positive. Otherwise its visibility is left unchanged.
                                    if (valueOf != null && valueOf.longValue() > 0) {
                                        PuzzleDetailBinding binding6 = fragment.viewBinding;
                                        if (binding6 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                            throw null;
                                        }
                                        binding6.currentBlitzButton.setVisibility(0);
                                    }
                                    PuzzleDetailBinding binding7 = fragment.viewBinding;
                                    if (binding7 != null) {
                                        binding7.cardsButton.setAlpha(1.0f);
                                        PuzzleDetailBinding binding8 = fragment.viewBinding;
                                        if (binding8 != null) {
                                            binding8.cardsButton.setClickable(true);
                                            // updateCards runs only after the cards button has
                                            // been enabled, and only when blitz data exists.
                                            fragment.updateCards();
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                            throw null;
                        }
                    }

                    // The previous-blitz button is enabled only when a past blitz was found.
                    if (fragment.previousBlitz != null) {
                        PuzzleDetailBinding binding3 = fragment.viewBinding;
                        if (binding3 != null) {
                            binding3.previousBlitzButton.setClickable(true);
                            PuzzleDetailBinding binding4 = fragment.viewBinding;
                            if (binding4 != null) {
                                binding4.previousBlitzButton.setAlpha(1.0f);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                            throw null;
                        }
                    }
                    // updateButtons runs last on every successful response, after all the fragment
                    // fields above have been set.
                    fragment.updateButtons();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            throw null;
        }
        // Error path. Without a context no toast is shown, and the loading view stays as it was.
        Context context = fragment.h();
        if (context != null) {
            String string = context.getResources().getString(2131820882);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            String error_text = getBlitzResponse.getError_text();
            if (error_text == null) {
                error_text = "no error data";
            }
            // The error text, or "no error data" when it is null, is passed to T4.h_2.f with the
            // "_error_" token and the resource string. The toast is LENGTH_LONG (1).
            Toast.makeText(context, T4.h_2.f(string, "_error_", error_text), 1).show();
        }
    }
}
