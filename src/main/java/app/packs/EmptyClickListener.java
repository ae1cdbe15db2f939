/*
 * Click listener whose onClick only reads PackListHost.requestCode into a local and changes
 * nothing.
 */
package app.packs;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {

    public final void onClick(View view) {
        int requestCode = PackListHost.requestCode;
    }
}
