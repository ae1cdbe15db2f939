/*
 * Applies the result of a pack removal to a GameFragment. On success it dismisses the dialog,
 * deletes the pack's rows from the fragment's row list, sends the rows to the list adapter and
 * asks the dispatch callback to refresh according to the category. On failure it shows the
 * result's error message in a long toast. The scan casts every element of rows to
 * PackAdapter.PackItem.
 */
package app.selector;

import android.widget.Toast;

import app.home.rows.PackAdapter;
import app.selector.model.PacksViewModel;
import app.ui.callbacks.DispatchCallback;
import app.ui2.DialogView;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;
import K4.l_2;
import L4.k_2;
import settings.AppSettings;
import x4.i_2;

import java.util.ArrayList;

public final class PackRemovalCallback implements l_2 {

    public final DialogView holder;
    public final GameFragment owner;
    public final String packId;

    public PackRemovalCallback(DialogView holder, GameFragment owner, String packId) {
        this.holder = holder;
        this.owner = owner;
        this.packId = packId;
    }

    @Override
    public final Object i(Object obj) {
        PacksViewModel.RemoveResult res = (PacksViewModel.RemoveResult) obj;
        DialogView holder = this.holder;
        GameFragment owner = this.owner;
        k_2.e(owner, "this$0");
        String packId = this.packId;
        k_2.e(packId, "$packId");
        k_2.e(res, "res");
        if (res.success) {
            DialogView.dismiss(holder);
            ArrayList rows = owner.rows;
            // index stays at -1 when no row matches. Nothing is then removed, but the adapter
            // update and the refresh still run.
            int index = -1;
            int len = rows.size();
            for (int i = 0; i < len; i++) {
                GetPacksResponse.PackData pData = ((PackAdapter.PackItem) rows.get(i)).pack;
                // A row with a null pack compares as null and so never matches a non-null packId.
                if (k_2.a(pData != null ? pData.getId() : null, packId)) {
                    index = i;
                    break;
                }
            }
            // the pack's rows follow each other, remove the whole run
            if (index >= 0) {
                // Removing at index moves the next row into that slot, so index is not advanced.
                // For example, with rows A,P,P,B and P first at 1, position 1 is removed twice and
                // the loop stops at B. Only the first contiguous run is removed.
                while (index < rows.size()) {
                    PackAdapter.PackItem item = (PackAdapter.PackItem) rows.get(index);
                    GetPacksResponse.PackData pData2 = item.pack;
                    if (!k_2.a(pData2 != null ? pData2.getId() : null, packId)) {
                        break;
                    }
                    rows.remove(index);
                }
            }
            androidx.recyclerview.widget.s_2 listAdapter = owner.listAdapter;
            if (listAdapter != null) {
                // This runs after the removal, so the adapter gets a value built from the
                // shortened rows.
                listAdapter.i(y4.n_2.x(rows));
            }
            // ~USER refreshes with the result's favIcons. ~downloaded refreshes with null, using
            // "*" instead of the category when offline. Any other category gets no refresh.
            if (k_2.a(owner.category, "~USER")) {
                DispatchCallback dispatchCallback = owner.dispatchCallback;
                if (dispatchCallback != null) {
                    dispatchCallback.refresh(owner.category, res.favIcons);
                }
            } else if (k_2.a(owner.category, "~downloaded")) {
                AppSettings settings = AppSettings.instance;
                if (settings == null) {
                    k_2.i("instance");
                    throw null;
                }
                if (settings.online) {
                    DispatchCallback dispatchCallback2 = owner.dispatchCallback;
                    if (dispatchCallback2 != null) {
                        dispatchCallback2.refresh(owner.category, null);
                    }
                } else {
                    DispatchCallback dispatchCallback3 = owner.dispatchCallback;
                    if (dispatchCallback3 != null) {
                        dispatchCallback3.refresh("*", null);
                    }
                }
            }
        } else {
            // The dialog is not dismissed on failure.
            Toast.makeText(owner.h(), res.errorMsg, Toast.LENGTH_LONG).show();
        }
        return i_2.a;
    }
}
