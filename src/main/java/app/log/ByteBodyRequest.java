/*
 * A request that sends a fixed byte body with optional headers, decodes the response bytes to a
 * String using the charset from the Content-Type header, and hands that String to a callback. The
 * base class receives the method, URL and error listener. c turns a raw response into the String
 * result, and j later delivers it, first recording the body to the tracer when tracing is enabled.
 * p supplies the body and e supplies the headers, with an empty map returned when no headers were
 * given.
 */
package app.log;

import com.google.android.gms.internal.ads.Cj;
import com.google.android.gms.internal.ads.T4_2;
import com.google.android.gms.internal.ads.c5_2;
import com.google.android.gms.internal.ads.f5_2;
import com.google.android.gms.internal.ads.k5_2;
import com.google.android.gms.internal.ads.z5_2;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import adutil.NetworkTracer;

public final class ByteBodyRequest extends f5_2 {
    public final ResponseCallback listener;
    public final NetworkTracer tracer;
    /**
     * Guards the read of listener in j.
     */
    public final Object lock = new Object();
    public final byte[] body;
    public final HashMap headers;

    public ByteBodyRequest(int method, String url, ResponseCallback listener, UrlLoadErrorListener errorListener, byte[] body, HashMap headers, NetworkTracer tracer) {
        super(method, url, errorListener);
        this.body = body;
        this.headers = headers;
        this.tracer = tracer;
        this.listener = listener;
    }

    @Override
    public final k5_2 c(c5_2 response) {
        byte[] buffer = response.b;
        String jstr;
        try {
            Map headers = response.c;
            // ISO-8859-1 is used when the header or its charset parameter is missing.
            String charset = "ISO-8859-1";
            String encoding = charset;
            if (headers != null) {
                String contentType = (String) headers.get("Content-Type");
                if (contentType != null) {
                    // Index 0 is the media type itself, so parameters are scanned from index 1 and
                    // the first charset pair wins; e.g. "text/html; charset=UTF-8" splits into
                    // "text/html" and " charset=UTF-8", the trimmed second part splits into
                    // "charset" and "UTF-8", and UTF-8 is used.
                    String[] splitContentType = contentType.split(";", 0);
                    int i = 1;
                    while (true) {
                        int length = splitContentType.length;
                        if (i >= length) {
                            break;
                        }
                        String entry = splitContentType[i];
                        String[] kvArr = entry.trim().split("=", 0);
                        // Parts without exactly one '=' are skipped, and the key match is
                        // case-sensitive.
                        if (kvArr.length == 2) {
                            String key = kvArr[0];
                            if (key.equals("charset")) {
                                encoding = kvArr[1];
                                break;
                            }
                        }
                        i += 1;
                    }
                }
            }
            jstr = new String(buffer, encoding);
        } catch (UnsupportedEncodingException e) {
            jstr = new String(buffer);
        }
        T4_2 b = z5_2.b(response);
        return new k5_2(jstr, b);
    }

    @Override
    public final void j(Object obj) {
        String text = (String) obj;
        // The traced bytes come from re-encoding the String with the platform default charset, not
        // from the raw response.
        if (NetworkTracer.isEnabled()) {
            if (text != null) {
                byte[] bodyBytes = text.getBytes();
                tracer.record("onNetworkResponseBody", new ClientWrapper(bodyBytes));
            }
        }

        Cj callback;
        synchronized (this.lock) {
            callback = this.listener;
        }

        // A null text still reaches the callback; only tracing is skipped.
        callback.a(text);
    }

    @Override
    public final byte[] p() {
        if (body == null) {
            return null;
        }
        return this.body;
    }

    @Override
    public final Map e() {
        Map headerMap;
        if (headers == null) {
            headerMap = Collections.emptyMap();
        } else {
            headerMap = headers;
        }
        return headerMap;
    }
}
