package com.minotec.net.puzzleplus.managers.networking

/**
 * Singleton manager that performs the app's network requests.
 */
object NetworkManager {

    /**
     * Generic wrapper class for API responses containing status and data.
     * @param status HTTP status code from the response
     * @param data The response data of type T
     */
    class GetResponse<out T>(
        val status : Int,
        val data : T
    )

    
    // Flags for emulating server-side conditions during testing
    @JvmField
    var emulateServerDelay = false      // Simulate a delayed server response
    /**
     * JvmField exposes this as a plain static field for Java callers, with no getter or setter; it
     * stays false, so behaviour is normal until code sets it.
     */
    @JvmField
    var emulateTokenExpire = false      // Simulate expired authentication token
    
}
