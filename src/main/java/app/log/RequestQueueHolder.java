/*
 * Holds one process-wide request queue and submits byte-body requests to it. The constructor
 * lazily creates the queue under queueLock and uses a config flag to choose between
 * RequestQueues.newQueue and a queue built by hand. newRequest builds a ByteBodyRequest wired to a
 * fresh ResponseCallback, submits it, and returns that callback, which later receives the response
 * String, or null on failure. A constructor must run before newRequest, because newRequest uses
 * requestQueue without a null check.
 */
package app.log;

import android.content.Context;

import com.google.android.gms.internal.ads.D5;
import com.google.android.gms.internal.ads.Ia;
import com.google.android.gms.internal.ads.S4_2;
import com.google.android.gms.internal.ads.Ta;
import com.google.android.gms.internal.ads.i5_2;
import com.google.android.gms.internal.ads.y5_2;

import java.util.HashMap;
import java.util.Map;

import adclient.AdConfig;
import adutil.AdLogger;
import adutil.NetworkTracer;
import adutil.RequestRecord;
import common.ContextSupplier;
import network.HttpNetwork;

public final class RequestQueueHolder {
    public static i5_2 requestQueue;
    public static final Object queueLock = new Object();

    public RequestQueueHolder(Context context) {
        // The application context is used when available, so the static queue keeps no reference
        // to a shorter-lived context.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        // The null check inside the lock ensures only one queue is ever created, and later
        // constructors do nothing.
        synchronized (queueLock) {
            if (requestQueue == null) {
                Ta.a(context);
                Ia ja = Ta.o4;
                AdConfig config = AdConfig.instance;
                if ((Boolean) config.flags.a(ja)) {
                    requestQueue = RequestQueues.newQueue(context);
                } else {
                    HttpNetwork network = new HttpNetwork(new D5(0));
                    Context applicationContext = context.getApplicationContext();
                    ContextSupplier supplier = new ContextSupplier(applicationContext, 3);
                    y5_2 cache = new y5_2(supplier);
                    i5_2 queue = new i5_2(cache, network);
                    queue.c();
                    requestQueue = queue;
                }
            }
        }
    }

    public static ResponseCallback newRequest(int method, String url, HashMap headers, byte[] body) {
        ResponseCallback callback = new ResponseCallback();
        UrlLoadErrorListener errorListener = new UrlLoadErrorListener(url, callback);
        NetworkTracer tracer = new NetworkTracer();
        ByteBodyRequest request = new ByteBodyRequest(method, url, callback, errorListener, body, headers, tracer);
        // Tracing reads the headers through e, which returns an empty map when none were given.
        if (NetworkTracer.isEnabled()) {
            try {
                if (false) {
                    throw (S4_2) null;
                }
                Map requestHeaders = request.e();
                if (body == null) {
                    body = null;
                }
                if (NetworkTracer.isEnabled()) {
                    tracer.record("onNetworkRequest", new RequestRecord(url, "GET", requestHeaders, body));
                }
            } catch (S4_2 exception) {
                AdLogger.warn(exception.getMessage());
            }
        }
        requestQueue.a(request);
        return callback;
    }
}
