/*
 * Holds an empty static method and a setter that writes colorMode on a Configuration.
 */
package app.log;

import android.content.res.Configuration;

public final class ConfigurationHelper {
    public static void doNothing() {
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }
}
