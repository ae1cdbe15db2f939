// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), NOT the real library:
// no registry here serves it, so this plain class takes its place. Nothing is fetched; each key
// reads as the default set in code, and the app sets none, so every string is empty.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfig {
    /** The value of a key that has no default, as the real library gives it. */
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }
}
