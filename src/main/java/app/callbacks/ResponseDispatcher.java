/*
 * Handles five kinds of results as a Callback: a game load result for GameActivity, clearing a
 * tray's snap animation and gap, a page of packs for FilterFragment, icons forwarded to
 * GameFragment2's category handler, and a page index for TagSlidingUpView. The FilterFragment
 * branch carries most of the logic. It flattens each pack into header, body and separator rows,
 * creates and attaches the adapter on the first page only, and appends rows to the fragment's
 * accumulated items after dropping a trailing preloader. It then picks the empty-state text and
 * action button from the model's fetchStatus. A kind paired with the wrong target type throws
 * ClassCastException.
 */
package app.callbacks;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.Toast;

import app.home.rows.PackAdapter;
import app.loader.GameLoader;
import app.selector.FilterFragment;
import app.selector.GameFragment2;
import app.selector.model.PacksModel;
import app.ui.PackViewBinding;
import app.ui.callbacks.FragmentActionCallback;
import app.util.Callback;
import app.util.ListUtil;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import com.minotec.net.puzzleplus.selectorScreen.view.TagSlidingUpView;

import java.util.ArrayList;
import java.util.List;

import app.util.Strings;
import app.selector.actions.CategorySelectedHandler;

import kotlin.Unit;

public final class ResponseDispatcher implements Callback {

    /**
     * Values other than 0 to 3 send arg to the last branch as an Integer page index.
     */
    public final int kind;
    public final Object target;

    public ResponseDispatcher(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(final Object arg) {
        switch (kind) {
            case 0: {
                final GameLoader.LoadResult result = (GameLoader.LoadResult) arg;
                final DownloadModels.GameData data = result.data;
                final GameActivity activity = (GameActivity) target;
                // Null data means loading failed: the error message is shown as a Toast with
                // duration 0 (LENGTH_SHORT) and the activity is marked not loaded.
                if (data == null) {
                    Toast.makeText(activity, result.errorMsg, 0).show();
                    activity.setLoaded(false);
                } else {
                    // The shared current game data is set before setLoaded(true), so anything
                    // setLoaded triggers already sees the new data.
                    DownloadModels.currentGameData = data;
                    activity.setLoaded(true);
                }

                return Unit.INSTANCE;
            }
            case 1: {
                ((Boolean) arg).booleanValue();
                final Tray tray = (Tray) target;
                Strings.checkNotNullParameter(tray, "this$0");
                // Both fields are nulled before rebuildVertices, so the rebuild and the redraw
                // that follows run with no snap animation or gap set.
                tray.snapAnim = null;
                tray.gap = null;
                tray.rebuildVertices();
                final GLSurfaceView surface = tray.surface;
                if (surface == null) {
                    Strings.throwUninitializedPropertyAccessException("surface");
                    throw null;
                }
                surface.requestRender();
                return Unit.INSTANCE;
            }
            case 2: {
                final List<?> it = (List<?>) arg;
                final FilterFragment fragment = (FilterFragment) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                final PackViewBinding binding = fragment.binding;
                if (binding == null) {
                    Strings.throwUninitializedPropertyAccessException("viewBinding");
                    throw null;
                } else {
                    // The loader is hidden as soon as any response arrives, before the model is
                    // even checked.
                    binding.loader.setVisibility(View.INVISIBLE);
                    final PacksModel model = fragment.model;
                    if (model == null) {
                        Strings.throwUninitializedPropertyAccessException("model");
                        throw null;
                    } else {
                        final int fetchStatus = model.fetchStatus;
                        // items is the fragment's own list, so it keeps rows from earlier pages
                        // across calls.
                        final ArrayList<PackAdapter.PackItem> items = fragment.items;
                        // Rows are built and appended only when fetchStatus is 0. Other statuses
                        // skip straight to the empty-state handling below.
                        if (fetchStatus == 0) {
                            final ArrayList<PackAdapter.PackItem> list = new ArrayList<PackAdapter.PackItem>();
                            for (final GetPacksResponse.PackData data : (List<GetPacksResponse.PackData>) it) {
                                // Every pack contributes one HEADER row before its body rows.
                                list.add(new PackAdapter.PackItem(PackAdapter.PackItem.ItemType.HEADER, data, 12));
                                // five images per body row
                                final int rows = data.getImgs().size() / 5 + (data.getImgs().size() % 5 != 0 ? 1 : 0);
                                // rows is the ceiling of images divided by 5. With 12 images, 2 +
                                // 1 gives 3 BODY rows numbered 0 to 2; with 10 images exactly 2;
                                // with 0 images none, leaving the pack with only its header.
                                for (int row = 0; row < rows; ++row) {
                                    list.add(new PackAdapter.PackItem(PackAdapter.PackItem.ItemType.BODY, data, null, row));
                                    // Separators go only between body rows, never after the last.
                                    // With 3 rows the output is BODY, SEPARATOR, BODY, SEPARATOR,
                                    // BODY; a single row gets no separator.
                                    if (rows > 1 && row != rows - 1) {
                                        list.add(new PackAdapter.PackItem(PackAdapter.PackItem.ItemType.SEPARATOR, data, 8));
                                    }
                                }
                            }
                            // One trailing separator with no pack ends every non-empty appended page.
                            if (!list.isEmpty()) {
                                list.add(new PackAdapter.PackItem(PackAdapter.PackItem.ItemType.SEPARATOR, null, 8));
                            }

                            // The adapter is created only when none exists yet and this context is
                            // non-null. A page that arrives without a context still updates items,
                            // but nothing is attached.
                            final Context context = fragment.h();
                            if (context != null && fragment.adapter == null) {
                                final View rootView = fragment.rootView;
                                int measuredWidth;
                                // Before the root view exists the adapter is built with width 0; a
                                // root view that has not been measured also reports 0.
                                if (rootView != null) {
                                    measuredWidth = rootView.getMeasuredWidth();
                                }
                                else {
                                    measuredWidth = 0;
                                }

                                final PackAdapter packAdapter = new PackAdapter(context, measuredWidth, false, false);
                                // Both hooks are bound to this fragment and set before init()
                                // runs.
                                packAdapter.preloadAction = new DeferredAction(1, fragment);
                                packAdapter.fragmentCallback = new FragmentActionCallback(2, fragment);
                                packAdapter.init();

                                final PackViewBinding binding2 = fragment.binding;
                                if (binding2 == null) {
                                    Strings.throwUninitializedPropertyAccessException("viewBinding");
                                    throw null;
                                }
                                else {
                                    binding2.recyclerView.setAdapter(packAdapter);
                                    // Storing the adapter right after attaching it makes the null
                                    // check above skip creation on every later page.
                                    fragment.adapter = packAdapter;

                                    final PackViewBinding binding3 = fragment.binding;
                                    if (binding3 != null) {
                                        binding3.recyclerView.h(packAdapter.decoration);
                                    }
                                    else {
                                        Strings.throwUninitializedPropertyAccessException("viewBinding");
                                        throw null;
                                    }
                                }
                            }

                            // A PRELOADER row at the tail is removed before the new page is
                            // appended, so it cannot end up in the middle of the list.
                            if (!items.isEmpty()
                                && ((PackAdapter.PackItem)items.get(items.size() - 1)).type == PackAdapter.PackItem.ItemType.PRELOADER) {
                                items.remove(items.size() - 1);
                            }

                            items.addAll(list);

                            // The whole accumulated list, not only the new page, is passed to the
                            // adapter.
                            final androidx.recyclerview.widget.s_2 recyclerAdapter = fragment.adapter;
                            if (recyclerAdapter != null) {
                                recyclerAdapter.i(ListUtil.copyOf(items));
                            }
                        }

                        // fetchStatus is read again after the rows are applied to choose the
                        // empty-state display. Status 2 shows the empty view with a message and a
                        // visible action button. Status 1 shows a different message with the
                        // button hidden. Status 0 shows the empty view only when no items have
                        // accumulated, and any other value leaves these views as they are.
                        final PacksModel model2 = fragment.model;
                        if (model2 != null) {
                            switch (model2.fetchStatus) {
                                default: {
                                    break;
                                }
                                case 2: {
                                    final PackViewBinding binding4 = fragment.binding;
                                    if (binding4 != null) {
                                        // Nothing on this path hides the empty view; it is only
                                        // ever made visible here.
                                        binding4.emptyView.setVisibility(View.VISIBLE);
                                        final PackViewBinding binding5 = fragment.binding;
                                        if (binding5 != null) {
                                            binding5.emptyText.setText(
                                                fragment.L().getResources().getString(2131821056));

                                            final PackViewBinding binding6 = fragment.binding;
                                            if (binding6 != null) {
                                                binding6.actionButton.setVisibility(View.VISIBLE);
                                                break;
                                            }
                                            else {
                                                Strings.throwUninitializedPropertyAccessException("viewBinding");
                                                throw null;
                                            }
                                        }
                                        else {
                                            Strings.throwUninitializedPropertyAccessException("viewBinding");
                                            throw null;
                                        }
                                    }
                                    else {
                                        Strings.throwUninitializedPropertyAccessException("viewBinding");
                                        throw null;
                                    }
                                }
                                case 1: {
                                    final PackViewBinding binding7 = fragment.binding;
                                    if (binding7 != null) {
                                        binding7.emptyView.setVisibility(View.VISIBLE);
                                        final PackViewBinding binding8 = fragment.binding;
                                        if (binding8 != null) {
                                            binding8.emptyText.setText(
                                                fragment.L().getResources().getString(2131820898));

                                            final PackViewBinding binding9 = fragment.binding;
                                            if (binding9 != null) {
                                                binding9.actionButton.setVisibility(View.INVISIBLE);
                                                return Unit.INSTANCE;
                                            }
                                            else {
                                                Strings.throwUninitializedPropertyAccessException("viewBinding");
                                                throw null;
                                            }
                                        }
                                        else {
                                            Strings.throwUninitializedPropertyAccessException("viewBinding");
                                            throw null;
                                        }
                                    }
                                    else {
                                        Strings.throwUninitializedPropertyAccessException("viewBinding");
                                        throw null;
                                    }
                                }
                                case 0: {
                                    // With status 0 the empty view appears only if items is still
                                    // empty after appending, for example when the first page held
                                    // no packs, since an empty page adds neither rows nor the
                                    // trailing separator.
                                    if (items.isEmpty()) {
                                        final PackViewBinding binding10 = fragment.binding;
                                        if (binding10 != null) {
                                            binding10.emptyView.setVisibility(View.VISIBLE);
                                            final PackViewBinding binding11 = fragment.binding;
                                            if (binding11 != null) {
                                                binding11.actionButton.setVisibility(View.INVISIBLE);
                                                final PackViewBinding binding12 = fragment.binding;
                                                if (binding12 != null) {
                                                    binding12.emptyText.setText(
                                                        fragment.L().getResources()
                                                            .getString(2131820899));
                                                    break;
                                                }
                                                else {
                                                    Strings.throwUninitializedPropertyAccessException("viewBinding");
                                                    throw null;
                                                }
                                            }
                                            else {
                                                Strings.throwUninitializedPropertyAccessException("viewBinding");
                                                throw null;
                                            }
                                        }
                                        else {
                                            Strings.throwUninitializedPropertyAccessException("viewBinding");
                                            throw null;
                                        }
                                    }
                                    else {
                                        break;
                                    }
                                }
                            }
                        }
                        else {
                            Strings.throwUninitializedPropertyAccessException("model");
                            throw null;
                        }

                        return Unit.INSTANCE;
                    }
                }
            }
            case 3: {
                final List<?> icons = (List<?>) arg;
                final GameFragment2 fragment = (GameFragment2) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                Strings.checkNotNullParameter(icons, "icons");
                final CategorySelectedHandler categoryHandler = fragment.categoryHandler;
                // Without a category handler the icons are dropped; the parameter checks above
                // still fail on a null list.
                if (categoryHandler != null) {
                    categoryHandler.dispatch("~USER", icons);
                }

                return Unit.INSTANCE;
            }
            default: {
                // Unboxing the Integer throws NullPointerException if arg is null.
                final int idx = (Integer) arg;
                final TagSlidingUpView view = (TagSlidingUpView) target;
                Strings.checkNotNullParameter(view, "this$0");
                view.loadPage(idx);
                return Unit.INSTANCE;
            }
        }
    }
}
