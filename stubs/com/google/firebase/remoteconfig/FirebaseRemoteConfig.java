// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), NOT the real library:
// no registry here serves it, so this plain class takes its place. Nothing is fetched; each key
// reads as the default set in code, or empty where none is set.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    /** The value of a key that has no default, as the real library gives it. */
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? DEFAULT_VALUE_FOR_STRING : String.valueOf(value);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    /** No server here: nothing is fetched, so nothing new is activated. */
    public Task<Boolean> fetchAndActivate() {
        // Never fetches; the library fetches and reports true when new values were activated.
        return Tasks.forResult(false);
    }
}
