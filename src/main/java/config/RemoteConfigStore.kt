package config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The app's remote config entries, each read by its key from Firebase Remote Config.
 */
class RemoteConfigStore private constructor() {

    fun get(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)

    companion object {
        val instance = RemoteConfigStore()
    }
}
