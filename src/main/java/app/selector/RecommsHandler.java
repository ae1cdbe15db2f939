/*
 * Handles callbacks chosen by mode. Mode 0 opens the fragment's tag panel for a Tag, and mode 1
 * sends icons to the pack list callback under "~USER". Any other mode takes a fresh "~recommend"
 * category and either rewrites that carousel in the current adapter in place, or removes it when
 * the category is null.
 */
package app.selector;

import app.function.Callback;
import app.home.rows.HomeRowAdapter;
import app.home.rows.HomeRowAdapter.CarouselRow;
import app.home.rows.HomeRowAdapter.KeyedRow;
import app.home.rows.HomeRowAdapter.TagRow;
import app.lang.Unit;
import app.ui.callbacks.PackListCallback;
import app.util.Strings;

import com.minotec.net.puzzleplus.managers.db.entities.Tag;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse;

import java.util.ArrayList;
import java.util.List;

public final class RecommsHandler implements Callback {
    public final int mode;
    public final SelectorFragment owner;

    public RecommsHandler(SelectorFragment owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override // app.function.Callback
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                Tag tag = (Tag) obj;
                Strings.checkNotNullParameter(this.owner, "this$0");
                Strings.checkNotNullParameter(tag, "tag");
                this.owner.showTagPanel(tag);
                return Unit.INSTANCE;
            case 1:
                List icons = (List) obj;
                Strings.checkNotNullParameter(this.owner, "this$0");
                Strings.checkNotNullParameter(icons, "icons");
                PackListCallback packListCallback = this.owner.packListCallback;
                if (packListCallback != null) {
                    packListCallback.updateIcons("~USER", icons);
                }
                return Unit.INSTANCE;
            default:
                GetNewCatsResponse.Cat recommends = (GetNewCatsResponse.Cat) obj;
                Strings.checkNotNullParameter(this.owner, "this$0");
                // A non-null category replaces the carousel's items and redraws just that row. A
                // null category removes the row by its key.
                if (recommends != null) {
                    HomeRowAdapter homeRowAdapter = this.owner.adapter;
                    if (homeRowAdapter != null) {
                        ArrayList rows = homeRowAdapter.rows;
                        int size = rows.size();
                        // Only the first CarouselRow keyed "~recommend" is updated. If there is
                        // none, for example because the category was absent when CatsHandler built
                        // the rows, nothing changes. Every row is cast to KeyedRow.
                        for (int i = 0; i < size; i++) {
                            KeyedRow keyedRow = (KeyedRow) rows.get(i);
                            if ((keyedRow instanceof CarouselRow) && keyedRow.key.equals("~recommend")) {
                                ArrayList arrayList = ((CarouselRow) keyedRow).items;
                                arrayList.clear();
                                int size2 = recommends.getItems().size();
                                for (int i2 = 0; i2 < size2; i2++) {
                                    GetNewCatsResponse.CatItem catItem = recommends.getItems().get(i2);
                                    String uid = catItem.getUid();
                                    String name = catItem.getName();
                                    if (name == null) {
                                        name = "noname";
                                    }
                                    // Refreshed items are given a null tag, while CatsHandler's
                                    // first build passes each item's tag.
                                    arrayList.add(new TagRow(uid, name, null));
                                }
                                // i is the row's position in rows. It tells the adapter which
                                // single row to refresh.
                                homeRowAdapter.updateRow(i);
                                break;
                            }
                        }
                    }
                } else {
                    // Without an adapter nothing is removed and the call just returns Unit.
                    HomeRowAdapter homeRowAdapter2 = this.owner.adapter;
                    if (homeRowAdapter2 != null) {
                        homeRowAdapter2.removeRow("~recommend");
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
