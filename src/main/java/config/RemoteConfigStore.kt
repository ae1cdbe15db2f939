package config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The app's remote config entries, each read by its key from Firebase Remote Config.
 */
class RemoteConfigStore private constructor() {

    fun get(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)

    /** The values get() gives for keys the fetched config lacks. */
    fun setDefaults(defaults: Map<String, Any>) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults)
    }

    fun fetch() {
        // This returns at once. Fetched values reach get() only after the task finishes and
        // activates them; until then get() gives the defaults.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    companion object {
        val instance = RemoteConfigStore()
    }
}
