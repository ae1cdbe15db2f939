/*
 * Dispatches a two-argument Kotlin function call to one of four UI reactions, chosen by kind: a
 * color and zoom update sent to an OptionsFragment's menu, a category event on a SelectorActivity,
 * a pack preview on a GameFragment2, or a tap on a grid cell in an ImagePickerFragment. The grid
 * branch turns a row and column into a flat index. In single-select mode it wraps the user's
 * downloaded images in a free pack built on the spot and previews the tapped one. In multi-select
 * mode it toggles the cell's selection in the adapter, redraws the visible cell, and enables the
 * confirm button only while something is selected.
 */
package app.ui.callbacks;

import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import app.picker.DownloadPickerAdapter;
import app.picker.GridRowHolder;
import app.selector.GameFragment2;
import app.selector.ImagePickerFragment;
import app.ui.CropBinding;
import app.ui.ViewBindingHolder;
import com.minotec.net.puzzleplus.gameScreen.controller.GameMenuListener;
import com.minotec.net.puzzleplus.managers.DownloadManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import puzzle.support.GalleryCatalog;

import java.util.ArrayList;
import java.util.List;

public final class PackListCallback implements Function2 {

    /**
     * 0 is the options color and zoom, 1 is the selector category, 2 is the GameFragment2 preview,
     * and any other value is the image picker grid tap.
     */
    public final int kind;

    public final Object target;

    public PackListCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                final int color = (int) first;
                final float zoom = (float) second;
                final OptionsFragment frag = (OptionsFragment) target;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                frag.curColor = color;
                frag.brightness = zoom;
                ((GameMenuListener) frag.getMenu()).applyZoom(zoom, color);
                return Unit.INSTANCE;
            }
            case 1: {
                final String id = (String) first;
                final List tags = (List) second;
                final SelectorActivity act = (SelectorActivity) target;

                Intrinsics.checkNotNullParameter(act, "this$0");
                Intrinsics.checkNotNullParameter(id, "id");
                // Only the downloaded and user categories react here; any other id, including "*",
                // is ignored.
                switch (id) {
                    case "~downloaded": {
                        final ViewBindingHolder binding = act.viewBinding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        }
                        binding.panels
                                .getCategoriesTab()
                                .refreshDownloaded();
                        break;
                    }
                    case "~USER": {
                        final ViewBindingHolder binding = act.viewBinding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        }
                        // A null or empty list clears the user tag with null. Otherwise only the
                        // first entry is used and cast to String, so a non-string first element
                        // throws ClassCastException.
                        if (tags == null || tags.isEmpty()) {
                            binding.panels.getCategoriesTab()
                                    .updateUserTag(null);
                        } else {
                            binding.panels
                                    .getCategoriesTab()
                                    .updateUserTag(GalleryCatalog.extractImageId(
                                            (String) tags.get(0)));
                        }
                        break;
                    }
                    default:
                        break;
                }

                return Unit.INSTANCE;
            }
            case 2: {
                final GetPacksResponse.PackData pack = (GetPacksResponse.PackData) first;
                final int index = (int) second;
                final GameFragment2 frag = (GameFragment2) target;

                Intrinsics.checkNotNullParameter(frag, "this$0");
                Intrinsics.checkNotNullParameter(pack, "pack");
                // Pack and index are passed through unchanged to the fragment's preview.
                frag.showPackPreview(pack, index);
                return Unit.INSTANCE;
            }
            default: {
                final int row = (int) first;
                final int col = (int) second;
                final ImagePickerFragment frag = (ImagePickerFragment) target;

                Intrinsics.checkNotNullParameter(frag, "this$0");

                // In single-select mode, a tap previews the image instead of selecting it, and the
                // rest of this branch is skipped.
                if (!frag.multiSelect) {
                    final List<DownloadManager.UserImage> userImages = DownloadManager.getUserImages();
                    final List<GetPacksResponse.ImgData> imgs = new ArrayList<>();

                    // The pack is rebuilt on every tap from the current user images, with a fixed
                    // id and name, playable status and a free cost of zero.
                    final GetPacksResponse.PackData allData = new GetPacksResponse.PackData();
                    allData.setId("my_images");
                    allData.setName("My Images");
                    allData.setStatus(GetPacksResponse.PackData.Companion.getSTATUS_PLAYABLE());
                    allData.setCost(new GetPacksResponse.PackCost(0,
                            GetPacksResponse.PackCost.Companion.getTYPE_FREE()));

                    for (DownloadManager.UserImage it : userImages) {
                        final GetPacksResponse.ImgData imgData = new GetPacksResponse.ImgData(it.id,
                                "file://" + it.icon, "file://" + it.image, "file://" + it.imageX2,
                                null, 16, null);
                        imgs.add(imgData);
                    }

                    allData.setImgs(CollectionsKt.toList(imgs));
                    // the grid shows five images per row
                    frag.showPackPreview(allData, (row * 5) + col);
                    return Unit.INSTANCE;
                }

                // In multi-select mode, the tap is ignored when no adapter is set yet.
                final DownloadPickerAdapter adapter = frag.adapter;

                if (adapter != null) {
                    // Row 2, column 3 gives 2 * 5 + 3 = 13; an index outside selectables throws
                    // IndexOutOfBoundsException.
                    final int index = (row * 5) + col;
                    // The old state is read first, and both the new flag and the cell's drawable
                    // state below are derived from it.
                    boolean isSelected = adapter.selectables.get(index).selected;

                    final boolean invert = !isSelected;

                    final DownloadPickerAdapter dpa = frag.adapter;

                    if (dpa == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    }

                    // Updates the adapter's model for that cell; the println after it writes, for
                    // example, "checkbox:13=true" to standard output.
                    dpa.selectables.get(index).selected = invert;
                    final String text = "checkbox:" + index + "=" + invert;
                    System.out.println(text);

                    final CropBinding bd = frag.binding;

                    if (bd == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                    }

                    // If a holder comes back for this row, the cell is redrawn directly; if not,
                    // only the model changed.
                    RecyclerView.ViewHolder holder = bd.list
                            .G(row);

                    if (holder != null) {
                        GridRowHolder rowHolder = (GridRowHolder) holder;

                        ImageView cell = rowHolder.cells.get(col).image;
                        // A cell that was unselected gets state_selected; one that was selected
                        // gets an array holding 0, which contains no selected state.
                        int[] state = !isSelected
                                ? new int[]{android.R.attr.state_selected}
                                : new int[]{0};

                        // With merge set to false, the given array is used as the image's extra
                        // state as is, not merged with the view's own state.
                        cell.setImageState(state, false);
                    }

                    final DownloadPickerAdapter dpa2 = frag.adapter;

                    if (dpa2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    }

                    // The confirm button follows the selection count: disabled and half
                    // transparent at zero, clickable and opaque otherwise.
                    if (dpa2.getSelectedItems().isEmpty()) {
                        final CropBinding bd2 = frag.binding;

                        if (bd2 == null) {
                            // A missing binding here or in the other branch ends the call with
                            // UninitializedPropertyAccessException after the selection has already
                            // been toggled.
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        }

                        bd2.confirmButton.setClickable(false);

                        final CropBinding bd3 = frag.binding;

                        if (bd3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        }

                        bd3.confirmButton.setAlpha(0.5F);
                    } else {
                        final CropBinding bd2 = frag.binding;

                        if (bd2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        }

                        bd2.confirmButton.setClickable(true);

                        final CropBinding bd3 = frag.binding;

                        if (bd3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        }

                        bd3.confirmButton.setAlpha(1.0F);
                    }
                }

                return Unit.INSTANCE;
            }
        }
    }
}
