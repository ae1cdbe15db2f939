/*
 * Handles callbacks chosen by mode. Mode 0 sends an icon list to the pack list callback under
 * "~USER". Any other mode opens a pack preview dialog for a tapped TagRow. The preview path splits
 * the row title into a pack id and an optional number, then closes any open dialog. It then sizes
 * a new DialogHelper from the host frame's height and connects the dialog's callbacks to handlers
 * that act on the fragment. Finally it adds the dialog to the frame, shows it and binds a state
 * that holds the pack id. The new dialog is kept in the fragment's puzzleView, so the next tap
 * closes it first.
 */
package app.selector;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import app.callbacks.DeferredAction;
import app.color.ColorPickListener;
import app.function.Callback;
import app.home.rows.HomeRowAdapter.RowItem;
import app.home.rows.HomeRowAdapter.TagRow;
import app.lang.Unit;
import app.packs.DialogHelper;
import app.settings.AppSettings;
import app.text.TextUtil;
import app.ui.callbacks.PackListCallback;
import app.ui2.DialogView;
import app.util.Strings;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import java.util.List;

public final class ItemClickHandler implements Callback {
    public final int mode;
    public final SelectorFragment owner;

    public ItemClickHandler(SelectorFragment owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override // app.function.Callback
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                List icons = (List) obj;
                Strings.checkNotNullParameter(this.owner, "this$0");
                Strings.checkNotNullParameter(icons, "icons");
                PackListCallback packListCallback = this.owner.packListCallback;
                if (packListCallback != null) {
                    packListCallback.updateIcons("~USER", icons);
                }
                return Unit.INSTANCE;
            default:
                RowItem item = (RowItem) obj;
                final SelectorFragment selectorFragment = this.owner;
                Strings.checkNotNullParameter(selectorFragment, "this$0");
                Strings.checkNotNullParameter(item, "item");
                // Other RowItem types are ignored, and so is a TagRow whose title is null.
                if (item instanceof TagRow) {
                    TagRow item2 = (TagRow) item;
                    String str = item2.title;
                    if (str != null) {
                        // A tagged row plays in the recommendations tab, and an untagged row in
                        // the plain categories tab. PlayHandler carries this choice through to the
                        // play call.
                        final SelectorActivity.SelectorTab selectorTab = item2.tag == null ? SelectorActivity.SelectorTab.CATEGORIES : SelectorActivity.SelectorTab.CATEGORIES_RECOMMS;
                        // the id may carry a "/<number>" suffix
                        List t = TextUtil.split(str, new String[]{"/"});
                        // For example, "abc/7" gives pack id "abc" and i = 7. A title with no
                        // slash leaves i at 0, as does any split into more than two parts. A
                        // second part that is not a number makes parseInt throw
                        // NumberFormatException.
                        final String str2 = (String) t.get(0);
                        int i = 0;
                        if (t.size() == 2) {
                            i = Integer.parseInt((String) t.get(1));
                        }
                        Activity activity = selectorFragment.activity();
                        if (activity != null) {
                            // Without an activity, or without that container view, the tap is
                            // dropped.
                            FrameLayout frameLayout = (FrameLayout) activity.findViewById(2131362330);
                            if (frameLayout != null) {
                                DialogHelper dialogView = selectorFragment.puzzleView;
                                if (dialogView != null) {
                                    // Any dialog that is already open is closed before a new one
                                    // takes its place in puzzleView.
                                    DialogView.close(dialogView);
                                }
                                int measuredHeight = frameLayout.getMeasuredHeight();
                                AppSettings appSettings = AppSettings.instance;
                                if (appSettings == null) {
                                    Strings.throwUninitializedProperty("instance");
                                    throw null;
                                }
                                // i2 is the frame height, scaled to 95% in compact layout. i3 is
                                // i2 × 1.1666666 × 1.15, about 1.342 × i2. For example, a 1000 px
                                // frame gives i2 = 1000 and i3 = 1341, and in compact layout i2 =
                                // 950 and i3 = 1274.
                                int i2 = (int) (measuredHeight * (appSettings.compactLayout ? 0.95f : 1.0f));
                                int i3 = (int) ((i2 * 1.1666666f) * 1.15f);
                                Context context = frameLayout.getContext();
                                Strings.checkNotNullExpressionValue(context, "getContext(...)");
                                DialogHelper dialogView2 = new DialogHelper(context);
                                // puzzleView is set before the callbacks are connected, so every
                                // null check below sees the new dialog.
                                selectorFragment.puzzleView = dialogView2;
                                dialogView2.setSize(i3, i2);
                                DialogHelper dialogView3 = selectorFragment.puzzleView;
                                if (dialogView3 != null) {
                                    // Tag selection opens the tag panel through RecommsHandler
                                    // mode 0. Favouriting and unfavouriting both send icon
                                    // updates, through FavHandler mode 0 and this class's mode 0.
                                    dialogView3.setOnTagSelected(new RecommsHandler(selectorFragment, 0));
                                }
                                DialogHelper dialogView4 = selectorFragment.puzzleView;
                                if (dialogView4 != null) {
                                    dialogView4.setOnFav(new FavHandler(selectorFragment, 0));
                                }
                                DialogHelper dialogView5 = selectorFragment.puzzleView;
                                if (dialogView5 != null) {
                                    dialogView5.setOnUnfav(new ItemClickHandler(selectorFragment, 0));
                                }
                                DialogHelper dialogView6 = selectorFragment.puzzleView;
                                if (dialogView6 != null) {
                                    dialogView6.setOnDownload(new ScaleAction(2, selectorFragment));
                                }
                                DialogHelper dialogView7 = selectorFragment.puzzleView;
                                if (dialogView7 != null) {
                                    dialogView7.setOnUnlock(new ColorPickListener(4, selectorFragment));
                                }
                                DialogHelper dialogView8 = selectorFragment.puzzleView;
                                if (dialogView8 != null) {
                                    // The pack data callback gets the parsed pack id and the
                                    // suffix number.
                                    dialogView8.setOnPackData(new PackPreviewCallback(selectorFragment, str2, i, 1));
                                }
                                DialogHelper dialogView9 = selectorFragment.puzzleView;
                                if (dialogView9 != null) {
                                    // Auth and premium reuse callbacks the fragment already holds,
                                    // instead of new handler objects.
                                    dialogView9.setOnAuth(selectorFragment.onAuth);
                                }
                                DialogHelper dialogView10 = selectorFragment.puzzleView;
                                if (dialogView10 != null) {
                                    dialogView10.setOnPremium(selectorFragment.onPremium);
                                }
                                DialogHelper dialogView11 = selectorFragment.puzzleView;
                                if (dialogView11 != null) {
                                    dialogView11.setOnPlay(new PlayHandler(selectorFragment, selectorTab));
                                }
                                DialogView dialogView12 = selectorFragment.puzzleView;
                                if (dialogView12 != null) {
                                    dialogView12.setOnDismiss(new DeferredAction(2, selectorFragment));
                                }
                                final DialogHelper.PackPreviewState state = new DialogHelper.PackPreviewState();
                                state.packId = str2;
                                // The dialog is added to the frame before show and bind. bind
                                // receives a state in which only packId is set.
                                frameLayout.addView(selectorFragment.puzzleView);
                                DialogView dialogView13 = selectorFragment.puzzleView;
                                if (dialogView13 != null) {
                                    dialogView13.show();
                                }
                                DialogHelper dialogView14 = selectorFragment.puzzleView;
                                if (dialogView14 != null) {
                                    dialogView14.bind(state);
                                }
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
