/*
 * Creates a TracingConfig builder and discards it without calling build.
 */
package app.log;

import android.webkit.TracingConfig;

public final class TracingConfigHelper {
    public static void createTracingConfig() {
        new TracingConfig.Builder();
    }
}
