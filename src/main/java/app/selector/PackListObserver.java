/*
 * Turns each search result list into adapter rows for the pack selector and keeps the fragment's
 * screen in step with the search model. The full accumulated list arrives on every emission, and
 * only its newest tail, sized by the model's loaded count, is converted into rows. A first page
 * (page 0) clears the fragment's items and drops its adapter, so the next adapter is built fresh.
 * The new rows are then appended after removing any trailing preloader, and the whole list is
 * pushed to the adapter. Finally the status message is set, and any pack update waiting in the
 * model is applied to the open preview dialog.
 */
package app.selector;

import android.content.Context;

import app.callbacks.ClickHandler;
import app.home.rows.PackAdapter;
import app.home.rows.PackAdapter.PackItem;
import app.packs.DialogHelper;
import app.selector.model.SearchModel;
import app.ui.SearchBinding;
import app.ui.callbacks.PackListCallback;
import androidx.recyclerview.widget.s_2;
import com.minotec.net.puzzleplus.managers.PremiumManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.SearchPacksResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import L4.k_2;
import y4.n_2;

public final class PackListObserver implements androidx.lifecycle.y_2 {
    public final SelectorFragment fragment;

    public PackListObserver(SelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.y_2
    public final void b(Object obj) {
        List newPacks = (List) obj;
        SelectorFragment selectorFragment = this.fragment;
        SearchBinding searchBinding = selectorFragment.viewBinding;
        if (searchBinding == null) {
            k_2.i("viewBinding");
            throw null;
        }
        searchBinding.loadingView.setVisibility(4);
        SearchModel model = selectorFragment.model;
        if (model == null) {
            k_2.i("model");
            throw null;
        }
        SearchModel.Request request = model.request;
        // With no request the page is -1, so the list is only extended and never reset.
        int page = request != null ? request.page : -1;
        ArrayList items = selectorFragment.items;
        if (page == 0) {
            items.clear();
            selectorFragment.adapter = null;
            SearchBinding searchBinding2 = selectorFragment.viewBinding;
            if (searchBinding2 == null) {
                k_2.i("viewBinding");
                throw null;
            }
            searchBinding2.packList.setAdapter(null);
        }
        int size = newPacks.size();
        SearchModel model2 = selectorFragment.model;
        if (model2 == null) {
            k_2.i("model");
            throw null;
        }
        // Takes the last loadedCount packs. For example, 30 packs with loadedCount 10 gives
        // indices 20 to 29. loadedCount must lie between 0 and the list size, or subList throws
        // IndexOutOfBoundsException.
        List loadedPacks = newPacks.subList(size - model2.loadedCount, newPacks.size());
        ArrayList rows = new ArrayList<>();
        Iterator iterator = loadedPacks.iterator();
        while (iterator.hasNext()) {
            GetPacksResponse.PackData pack = (GetPacksResponse.PackData) iterator.next();
            // Each pack contributes one header row, then its body rows.
            rows.add(new PackItem(PackItem.Type.HEADER, pack, 12));
            // Five images per body row
            int rowCount = pack.getImgs().size() / 5 + (pack.getImgs().size() % 5 != 0 ? 1 : 0);
            // rowCount is the ceiling of the image count over five. For example, 12 images gives 2
            // + 1 = 3 rows, and 0 images gives no body rows, only the header.
            for (int row = 0; row < rowCount; row++) {
                rows.add(new PackItem(PackItem.Type.BODY, pack, null, row));
                // Separators go between body rows but not after the last one, so 3 rows yield
                // body, separator, body, separator, body.
                if (rowCount > 1 && row != rowCount - 1) {
                    rows.add(new PackItem(PackItem.Type.SEPARATOR, pack, 8));
                }
            }
        }
        SearchModel model3 = selectorFragment.model;
        if (model3 == null) {
            k_2.i("model");
            throw null;
        }
        // Every batch ends with a preloader when more pages exist and with a separator otherwise.
        // As a result, rows is never empty at the adapter check below.
        if (model3.hasMore) {
            rows.add(new PackItem(PackItem.Type.PRELOADER, null, 14));
        } else {
            rows.add(new PackItem(PackItem.Type.SEPARATOR, null, 8));
        }
        Context context = selectorFragment.h();
        // An adapter is built only when none exists, so in practice only after a page-0 reset or
        // on the first emission. Without a context the items are still updated, but no adapter is
        // attached.
        if (context != null && selectorFragment.adapter == null && !rows.isEmpty()) {
            PremiumManager.PremiumData premiumData = PremiumManager.premiumData;
            // The adapter is told the user is not premium when premium data is missing or reports
            // non-premium.
            boolean notPremium = !(premiumData != null && premiumData.isPremium());
            PackAdapter packAdapter = new PackAdapter(context, selectorFragment.imageLoader, notPremium, false);
            packAdapter.packClickListener = new ClickHandler(2, selectorFragment);
            packAdapter.loadMoreListener = new PackListCallback(2, selectorFragment);
            packAdapter.h();
            SearchBinding searchBinding3 = selectorFragment.viewBinding;
            if (searchBinding3 == null) {
                k_2.i("viewBinding");
                throw null;
            }
            searchBinding3.packList.h(packAdapter.scrollListener);
            // The fragment's adapter field is set before the list is attached, so later emissions
            // reuse this adapter instead of building another.
            selectorFragment.adapter = packAdapter;
            SearchBinding searchBinding4 = selectorFragment.viewBinding;
            if (searchBinding4 == null) {
                k_2.i("viewBinding");
                throw null;
            }
            searchBinding4.packList.setAdapter(packAdapter);
        }
        // The previous page's trailing preloader is replaced by the new rows
        if (!items.isEmpty() && ((PackItem) items.get(items.size() - 1)).type == PackItem.Type.PRELOADER) {
            items.remove(items.size() - 1);
        }
        // items always holds every row loaded so far for the current search. The adapter receives
        // the full list each time, not just the new rows.
        items.addAll(rows);
        s_2 adapter = selectorFragment.adapter;
        if (adapter != null) {
            adapter.i(n_2.y(items));
        }
        SearchModel model4 = selectorFragment.model;
        if (model4 == null) {
            k_2.i("model");
            throw null;
        }
        SearchModel.Status status = model4.status;
        // A null status leaves the message area untouched. This method only ever shows the message
        // layout and never hides it.
        if (status != null) {
            switch (status) {
                case SUCCESS:
                    // A successful search with no packs shows a message without the retry button.
                    // Non-empty success changes nothing here.
                    if (newPacks.isEmpty()) {
                        SearchBinding searchBinding5 = selectorFragment.viewBinding;
                        if (searchBinding5 == null) {
                            k_2.i("viewBinding");
                            throw null;
                        }
                        searchBinding5.messageLayout.setVisibility(0);
                        SearchBinding searchBinding6 = selectorFragment.viewBinding;
                        if (searchBinding6 == null) {
                            k_2.i("viewBinding");
                            throw null;
                        }
                        searchBinding6.retryButton.setVisibility(8);
                        SearchBinding searchBinding7 = selectorFragment.viewBinding;
                        if (searchBinding7 == null) {
                            k_2.i("viewBinding");
                            throw null;
                        }
                        String string = selectorFragment.L().getResources().getString(2131821022);
                        searchBinding7.messageText.setText(string);
                    }
                    break;
                // Both error statuses show a message with the retry button visible; only the text
                // resource differs.
                case ERROR: {
                    SearchBinding searchBinding5 = selectorFragment.viewBinding;
                    if (searchBinding5 == null) {
                        k_2.i("viewBinding");
                        throw null;
                    }
                    searchBinding5.messageLayout.setVisibility(0);
                    SearchBinding searchBinding6 = selectorFragment.viewBinding;
                    if (searchBinding6 == null) {
                        k_2.i("viewBinding");
                        throw null;
                    }
                    String string = selectorFragment.L().getResources().getString(2131821056);
                    searchBinding6.messageText.setText(string);
                    SearchBinding searchBinding7 = selectorFragment.viewBinding;
                    if (searchBinding7 == null) {
                        k_2.i("viewBinding");
                        throw null;
                    }
                    searchBinding7.retryButton.setVisibility(0);
                    break;
                }
                case NETWORK_ERROR: {
                    SearchBinding searchBinding5 = selectorFragment.viewBinding;
                    if (searchBinding5 == null) {
                        k_2.i("viewBinding");
                        throw null;
                    }
                    searchBinding5.messageLayout.setVisibility(0);
                    SearchBinding searchBinding6 = selectorFragment.viewBinding;
                    if (searchBinding6 == null) {
                        k_2.i("viewBinding");
                        throw null;
                    }
                    String string = selectorFragment.L().getResources().getString(2131821024);
                    searchBinding6.messageText.setText(string);
                    SearchBinding searchBinding7 = selectorFragment.viewBinding;
                    if (searchBinding7 == null) {
                        k_2.i("viewBinding");
                        throw null;
                    }
                    searchBinding7.retryButton.setVisibility(0);
                    break;
                }
                default:
                    break;
            }
        }
        SearchModel model5 = selectorFragment.model;
        if (model5 == null) {
            k_2.i("model");
            throw null;
        }
        SearchPacksResponse.PackData updatedPack = model5.updatedPack;
        // The pending update is cleared before it is used, so it is applied once and a later
        // emission will not reapply it.
        model5.updatedPack = null;
        // When a preview dialog has state, its current pack takes the updated status and the
        // dialog is redrawn with that same state.
        if (updatedPack != null) {
            DialogHelper dialogHelper = selectorFragment.dialogHelper;
            if (dialogHelper != null) {
                DialogHelper.PackPreviewState state = dialogHelper.getState();
                if (state != null) {
                    GetPacksResponse.PackData currentPack = state.pack;
                    if (currentPack != null) {
                        currentPack.setStatus(updatedPack.getStatus());
                    }
                    DialogHelper dialogHelper2 = selectorFragment.dialogHelper;
                    if (dialogHelper2 != null) {
                        dialogHelper2.showState(state);
                    }
                }
            }
        }
    }
}
