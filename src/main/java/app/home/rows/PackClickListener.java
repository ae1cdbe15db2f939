/*
 * Captures a pack and its position at bind time; on click it hands both to the pack adapter's
 * current listener, boxing the position. With no listener set, the click is dropped.
 */
package app.home.rows;

import android.view.View;

import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;

import K4.p_2;

public final class PackClickListener implements View.OnClickListener {
    public final PackAdapter owner;
    public final GetPacksResponse.PackData pack;
    public final int position;

    public PackClickListener(PackAdapter owner, GetPacksResponse.PackData pack, int position) {
        this.owner = owner;
        this.pack = pack;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PackAdapter adapter = this.owner;
        // Read on each click, so a listener set on the adapter later still applies.
        p_2 listener = adapter.packClickListener;
        if (listener != null) {
            listener.h(pack, Integer.valueOf(position));
        }
    }
}
