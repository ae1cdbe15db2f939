/*
 * On click, reports the pack id and an absolute image index to the list adapter's image click
 * callback, if one is set.
 */
package app.home.rows;

import android.view.View;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;

import kotlin.jvm.functions.Function2;

public final class PackDataClickListener implements View.OnClickListener {
    public final PackListAdapter owner;
    public final GetPacksResponse.PackData pack;
    public final PackListItem data;
    public final int offset;

    public PackDataClickListener(PackListAdapter owner, GetPacksResponse.PackData pack, PackListItem data, int offset) {
        this.owner = owner;
        this.pack = pack;
        this.data = data;
        this.offset = offset;
    }

    @Override
    public final void onClick(View view) {
        Function2 imageClickListener = owner.getImageClickListener();
        if (imageClickListener != null) {
            // The index is the item's start index plus this cell's offset: a start index of 8 with
            // an offset of 3 sends 11.
            imageClickListener.invoke(pack.getId(), data.startIndex + offset);
        }
    }
}
