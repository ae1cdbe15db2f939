package app.callback;

import android.os.Bundle;

// Receives a Bundle.
public interface BundleCallback {
    /**
     * The Bundle passed in is the implementer's to read; no null check is done here.
     */
    void onBundleReady(Bundle bundle);
}
