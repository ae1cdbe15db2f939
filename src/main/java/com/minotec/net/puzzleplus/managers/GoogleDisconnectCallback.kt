package com.minotec.net.puzzleplus.managers

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status

// Disconnects and releases the shared Google API client.
object GoogleDisconnectCallback : ResultCallback<Status> {
    /**
     * Frees the client after sign-out; the next loginGoogle builds a new one.
     */
    override fun onResult(status: Status) {
        AuthManager.googleApiClient?.disconnect()
        AuthManager.googleApiClient = null
    }
}
