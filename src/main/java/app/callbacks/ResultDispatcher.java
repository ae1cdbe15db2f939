/*
 * Dispatches seven kinds of results as a Callback. They cover a float sent to the UI thread for
 * GameActivity, a step of a tray gap animation, a game-over popup message relayed to its listener,
 * and gallery data turned into a centred gallery list. They also cover a category list forwarded
 * to GameFragment2, an update of the "~history" carousel in a SelectorFragment's HomeRowAdapter,
 * and game data passed to an image picker's cropper with the current dialog state. Each
 * ResultDispatcher must be built with a target of the type its kind expects, or the cast throws.
 * The gallery branch holds most of the logic: it matches images against history and completion
 * data to compute progress, then builds and attaches the adapter with spacing taken from measured
 * sizes.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import androidx.lifecycle.S_2;

import app.home.rows.GalleryRepository;
import app.home.rows.HomeRowAdapter;
import app.layout.SpacingItemDecoration;
import app.packs.DialogHelper;
import app.selector.GalleryFragment;
import app.selector.GalleryImageSelector;
import app.selector.GameFragment2;
import app.selector.ImagePickerFragment;
import app.selector.SelectorFragment;
import app.selector.actions.CategorySelectedHandler;
import app.selector.actions.SelectionResultHandler;
import app.selector.model.GalleryViewModel;
import app.ui.SelectorBinding;
import app.util.Callback;
import puzzle.support.PuzzleUtils;
import app.util.Strings;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;
import com.minotec.net.puzzleplus.gameScreen.view.popup.GameOverPopup;
import com.minotec.net.puzzleplus.managers.DownloadModels;
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GalleryResponse;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public final class ResultDispatcher implements Callback {

    /**
     * Values outside 0 to 5 go to the image picker branch, which expects GameData.
     */
    public final int kind;
    public final Object target;

    public ResultDispatcher(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(final Object arg) {
        switch (kind) {
            case 0: {
                final float it = (Float) arg;
                final Activity activity = (GameActivity) target;
                // Passing the value through runOnUiThread lets this callback be invoked from any
                // thread; UiValueTask then runs on the main thread.
                activity.runOnUiThread(new UiValueTask(activity, it, 0));
                return Unit.INSTANCE;
            }
            case 1: {
                final float progress = (Float) arg;
                final Tray tray = (Tray) target;
                Strings.checkNotNullParameter(tray, "this$0");
                final Tray.Gap gap = tray.gap;
                if (gap != null) {
                    // The gap offset is progress times one slot width, spacing + pieceSize *
                    // density. With spacing 8, pieceSize 40 and density 2, progress 0.5 gives (8 +
                    // 80) * 0.5 = 44. Without a gap only the rebuild and redraw happen.
                    gap.offset =
                        (tray.spacing + tray.pieceSize * tray.density) * progress;
                }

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
                final String message = (String) arg;
                final GameOverPopup popup = (GameOverPopup) target;
                Strings.checkNotNullParameter(popup, "this$0");
                Strings.checkNotNullParameter(message, "it");
                final Callback callback = popup.listener;
                // Without a listener the message is dropped.
                if (callback != null) {
                    callback.invoke(message);
                }

                return Unit.INSTANCE;
            }
            case 3: {
                final GalleryViewModel.GalleryData data = (GalleryViewModel.GalleryData) arg;
                final GalleryFragment fragment = (GalleryFragment) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                final SelectorBinding binding = fragment.binding;
                if (binding == null) {
                    Strings.throwUninitializedPropertyAccessException("viewBinding");
                    throw null;
                } else {
                    // The loader is hidden whether or not data arrived. Null data switches to the
                    // error state in the else branch further down.
                    binding.loader.setVisibility(View.INVISIBLE);
                    if (data != null) {
                        final SelectorBinding binding2 = fragment.binding;
                        if (binding2 == null) {
                            Strings.throwUninitializedPropertyAccessException("viewBinding");
                            throw null;
                        } else {
                            binding2.emptyView.setVisibility(View.INVISIBLE);
                            final ArrayList<GalleryRepository.GalleryItem> list = new ArrayList<GalleryRepository.GalleryItem>();

                            GalleryResponse.GalleryPack pack = null;
                            // Only the pack whose id equals "spec/gal_base" is used. If none
                            // matches, the list stays empty and an adapter with no items is still
                            // created and attached.
                            for (final Object candidate : (Iterable<?>) data.packs) {
                                if (Strings.areEqual(((GalleryResponse.GalleryPack) candidate).getId(), "spec/gal_base")) {
                                    pack = (GalleryResponse.GalleryPack) candidate;
                                    break;
                                }
                            }

                            if (pack != null) {
                                for (int index = 0, size = pack.getImgs().size(); index < size; ++index) {
                                    final GalleryResponse.GalleryPack.GalleryImage image =
                                        (GalleryResponse.GalleryPack.GalleryImage) pack.getImgs().get(index);

                                    SaveHeader header = null;
                                    // For each image these are linear scans taking the first
                                    // history SaveHeader with the same image id and the first
                                    // equal completed uid. With n images, h saves and c completed
                                    // uids that is up to n*(h+c) comparisons.
                                    for (final Object candidate : (Iterable<?>) data.history) {
                                        if (Strings.areEqual(image.getUid(), ((SaveHeader) candidate).getImgId())) {
                                            header = (SaveHeader) candidate;
                                            break;
                                        }
                                    }

                                    String completedUid = null;
                                    for (final Object candidate : (Iterable<?>) data.completed) {
                                        if (Strings.areEqual((String) candidate, image.getUid())) {
                                            completedUid = (String) candidate;
                                            break;
                                        }
                                    }

                                    float progress;
                                    // A completed image gets 1.0, one with only a save reporting
                                    // 0.4 gets 0.4, and one with neither gets 0.0.
                                    if (completedUid != null) {
                                        progress = 1.0f;
                                    }
                                    else if (header != null) {
                                        progress = header.getCompleted();
                                    }
                                    else {
                                        progress = 0.0f;
                                    }

                                    // a saved game's own progress takes precedence unless completed
                                    if (header != null && completedUid == null) {
                                        progress = header.getCompleted();
                                    }

                                    // Each item also carries a hint count computed by
                                    // PuzzleUtils.hintCount from the image's difficulty, and the
                                    // matched header or null.
                                    list.add(
                                        new GalleryRepository.GalleryItem(image, progress,
                                                        PuzzleUtils.hintCount(image.getDiff()),
                                                        header));
                                }
                            }

                            final Context context = fragment.L();
                            final SelectorBinding binding3 = fragment.binding;
                            if (binding3 == null) {
                                Strings.throwUninitializedPropertyAccessException("viewBinding");
                                throw null;
                            } else {
                                // Measured sizes are read here and below, so the recycler view
                                // must already have been measured; before that both read as 0 and
                                // the spacing is computed from zeros.
                                final int measuredHeight = binding3.recyclerView.getMeasuredHeight();
                                final GalleryViewModel model = fragment.viewModel;
                                if (model != null) {
                                    // A new adapter is built on every call, replacing
                                    // fragment.adapter; the view model is required and its absence
                                    // throws.
                                    final GalleryRepository galleryAdapter = new GalleryRepository(context, measuredHeight, list, S_2.a(model));
                                    fragment.adapter = galleryAdapter;
                                    // The click listener receives the same list that was just
                                    // passed to the adapter.
                                    galleryAdapter.clickListener = new GalleryImageSelector(
                                        fragment, list);

                                    final float density = context.getResources().getDisplayMetrics().density;
                                    final GalleryRepository adapter = fragment.adapter;
                                    int width;
                                    if (adapter != null) {
                                        // The adapter was assigned just above, so the 0 fallback
                                        // is reached only if that assignment produced null.
                                        width = adapter.getWidth();
                                    }
                                    else {
                                        width = 0;
                                    }

                                    final SelectorBinding binding4 = fragment.binding;
                                    if (binding4 == null) {
                                        Strings.throwUninitializedPropertyAccessException("viewBinding");
                                        throw null;
                                    }
                                    else {
                                        // centers the first item horizontally
                                        final SpacingItemDecoration itemDecoration =
                                            new SpacingItemDecoration(
                                                binding4.recyclerView.getMeasuredWidth()
                                                    / 2
                                                    - width
                                                    / 2,
                                                (int)(44.0f * density), (int)(44.0f * density),
                                                0);

                                        // Example for the decoration above: a recycler view 1080
                                        // pixels wide with an item width of 400 gives a first
                                        // argument of 540 - 200 = 340. At density 2.5 the two
                                        // 44-unit values become (int) 110.0 = 110 pixels each. The
                                        // divisions are integer, so an odd width of 1081 still
                                        // halves to 540.
                                        final SelectorBinding binding5 = fragment.binding;
                                        if (binding5 == null) {
                                            Strings.throwUninitializedPropertyAccessException("viewBinding");
                                            throw null;
                                        }
                                        else {
                                            binding5.recyclerView.h(itemDecoration);
                                            final SelectorBinding binding6 = fragment.binding;
                                            if (binding6 != null) {
                                                // The adapter is attached last, after the decoration
                                                // has been set up.
                                                binding6.recyclerView.setAdapter(fragment.adapter);
                                                return Unit.INSTANCE;
                                            }
                                            else {
                                                Strings.throwUninitializedPropertyAccessException("viewBinding");
                                                throw null;
                                            }
                                        }
                                    }
                                }
                                else {
                                    Strings.throwUninitializedPropertyAccessException("model");
                                    throw null;
                                }
                            }
                        }
                    }
                    else {
                        final SelectorBinding binding7 = fragment.binding;
                        if (binding7 == null) {
                            Strings.throwUninitializedPropertyAccessException("viewBinding");
                            throw null;
                        } else {
                            // On null data no adapter is built or attached. The empty view, error
                            // text and retry button become visible, and extraView is removed from
                            // layout with GONE.
                            binding7.emptyView.setVisibility(View.VISIBLE);
                            final SelectorBinding binding8 = fragment.binding;
                            if (binding8 == null) {
                                Strings.throwUninitializedPropertyAccessException("viewBinding");
                                throw null;
                            }
                            else {
                                final String string = fragment.m().getString(
                                    R.string.there_was_an_error_loading_your_data);

                                binding8.emptyText.setText(string);
                                final SelectorBinding binding9 = fragment.binding;
                                if (binding9 == null) {
                                    Strings.throwUninitializedPropertyAccessException("viewBinding");
                                    throw null;
                                }
                                else {
                                    binding9.retryButton.setVisibility(View.VISIBLE);
                                    final SelectorBinding binding10 = fragment.binding;
                                    if (binding10 != null) {
                                        binding10.extraView.setVisibility(View.GONE);
                                        return Unit.INSTANCE;
                                    }
                                    Strings.throwUninitializedPropertyAccessException("viewBinding");
                                    throw null;
                                }
                            }
                        }
                    }
                }
            }
            case 4: {
                final List<?> icons = (List<?>) arg;
                final GameFragment2 fragment = (GameFragment2) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                Strings.checkNotNullParameter(icons, "icons");
                final CategorySelectedHandler categoryHandler = fragment.categoryHandler;
                if (categoryHandler != null) {
                    categoryHandler.dispatch("~USER", icons);
                }

                return Unit.INSTANCE;
            }
            case 5: {
                final GetNewCatsResponse.Cat cat = (GetNewCatsResponse.Cat) arg;
                final SelectorFragment fragment = (SelectorFragment) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                // A non-null category refills the "~history" carousel in place; a null one removes
                // that row from the adapter entirely.
                if (cat != null) {
                    final HomeRowAdapter adapter2 = fragment.adapter;
                    if (adapter2 != null) {
                        final ArrayList rows = adapter2.rows;
                        for (int rowIndex = 0, rowCount = rows.size(); rowIndex < rowCount; ++rowIndex) {
                            final HomeRowAdapter.KeyedRow row = (HomeRowAdapter.KeyedRow) rows.get(rowIndex);
                            // Only the first CarouselRow keyed "~history" is updated; the loop
                            // breaks after it, and nothing happens if there is no such row.
                            if (row instanceof HomeRowAdapter.CarouselRow && row.key.equals("~history")) {
                                final HomeRowAdapter.CarouselRow carouselRow = (HomeRowAdapter.CarouselRow) row;
                                final ArrayList items = carouselRow.items;
                                // The items are cleared first, so the row ends with exactly one
                                // SaveRow per category item that has a save. For example, 5 items
                                // of which 2 lack saves leave 3 rows.
                                items.clear();
                                for (int itemIndex = 0, itemCount = cat.getItems().size(); itemIndex < itemCount; ++itemIndex) {
                                    final SaveHeader save = ((GetNewCatsResponse.CatItem) cat.getItems().get(itemIndex)).getSave();
                                    if (save != null) {
                                        items.add(new HomeRowAdapter.SaveRow(save));
                                    }
                                }

                                // Only this row's index is reported, rather than the whole
                                // adapter.
                                adapter2.notifyRowChanged(rowIndex);
                                break;
                            }
                        }
                    }
                }
                else {
                    final HomeRowAdapter adapter3 = fragment.adapter;
                    if (adapter3 != null) {
                        adapter3.removeRow("~history");
                    }
                }

                return Unit.INSTANCE;
            }
            default: {
                final DownloadModels.GameData gameData = (DownloadModels.GameData) arg;
                final ImagePickerFragment fragment = (ImagePickerFragment) target;
                Strings.checkNotNullParameter(fragment, "this$0");
                Strings.checkNotNullParameter(gameData, "gameData");
                final DialogHelper dialog = fragment.dialog;
                DialogHelper.PackPreviewState state;
                // Without a dialog, previewParams is set to null, overwriting any earlier state.
                if (dialog != null) {
                    state = dialog.getState();
                }
                else {
                    state = null;
                }

                fragment.previewParams = state;
                // previewParams is updated before the cropper is invoked with the game data. A
                // missing cropper leaves only that update.
                final SelectionResultHandler cropper = fragment.cropper;
                if (cropper != null) {
                    cropper.invoke(gameData);
                }

                return Unit.INSTANCE;
            }
        }
    }
}
