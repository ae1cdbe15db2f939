/*
 * Error listener that logs the failed URL with the error text and then completes the callback with
 * null, so callers see a null result on failure.
 */
package app.log;

import com.google.android.gms.internal.ads.j5;
import com.google.android.gms.internal.ads.n5_2;

import adutil.AdLogger;

public final class UrlLoadErrorListener implements j5 {
    public final ResponseCallback callback;
    public final String url;

    public UrlLoadErrorListener(String url, ResponseCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void e(n5_2 error) {
        String str = error.toString();
        String message = "Failed to load URL: " + url +
                "\n" +
                str;
        AdLogger.warn(message);
        callback.a(null);
    }
}
