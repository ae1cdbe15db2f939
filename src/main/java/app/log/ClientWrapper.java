/*
 * Adapts a single wrapped object to many unrelated interfaces, and each method casts wrapped to
 * the type it needs. Which methods work depends on what was passed in: a byte array for writeTo,
 * an EventRecorder for reportError, a billing activity for onResult, a Cj for e, a String for
 * getSql, an UpdateController for hasPendingUpdate, and a MeasurementRuntime for the remaining
 * getters. Calling a method whose cast does not match the wrapped object throws
 * ClassCastException.
 */
package app.log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonWriter;

import androidx.activity.result.ActivityResult;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.internal.ads.Cj;
import com.google.android.gms.internal.ads.j5;
import com.google.android.gms.internal.ads.n5_2;

import java.io.IOException;

import adutil.Hashing;
import adutil.JsonWritable;
import adutil.NetworkTracer;
import analytics.ErrorReporter;
import analytics.EventLogger;
import analytics.EventRecorder;
import analytics.HistoryStore;
import analytics.MeasurementLog;
import analytics.MeasurementRuntime;
import analytics.ServiceProvider;
import analytics.SessionTracker;
import analytics.TaskScheduler;
import callbacks.ResultCallback;
import common.Checks;
import sqlite.SqlProgram;
import sqlite.SqlQuery;
import time.Clock;
import updates.UpdateController;
import updates.Updater;

public class ClientWrapper implements j5, JsonWritable, SqlQuery, ResultCallback, ServiceProvider, ErrorReporter {
    /**
     * Set once by whichever constructor is used and never reassigned.
     */
    public final Object wrapped;

    public ClientWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void reportError(String source, String message, Bundle bundle) {
        boolean isEmpty = TextUtils.isEmpty(source);
        EventRecorder recorder = (EventRecorder) wrapped;
        if (!isEmpty) {
            throw new IllegalStateException("Unexpected call on client side");
        }
        recorder.logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis());
    }

    @Override
    public void writeTo(JsonWriter writer) throws IOException {
        Object sharedState = NetworkTracer.shared;
        writer.name("params").beginObject();
        byte[] body = (byte[]) wrapped;
        int length = body.length;
        String encoded = Base64.encodeToString(body, 0);
        // Bodies under 10000 raw bytes are written in full as Base64, while larger ones are
        // replaced by an MD5 digest of the Base64 text, which is omitted if null; bodylength is
        // always the raw count, e.g. 12000 bytes gives bodydigest plus bodylength 12000.
        if (length < 10000) {
            writer.name("body").value(encoded);
        } else {
            String digest = Hashing.digest(encoded, "MD5");
            if (digest != null) {
                writer.name("bodydigest").value(digest);
            }
        }
        writer.name("bodylength").value(length);
        writer.endObject();
    }

    @Override
    public void onResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        ProxyBillingActivityV2 activity = (ProxyBillingActivityV2) wrapped;
        Intent data = result.s;
        int responseCode = com.google.android.gms.internal.play_billing.t.b(data, "ProxyBillingActivityV2").a;
        ResultReceiver receiver = activity.O;
        // The receiver, when one is set, gets the response code and the intent extras, or null
        // extras when the result has no intent.
        if (receiver != null) {
            Bundle extras;
            if (data == null) {
                extras = null;
            } else {
                extras = data.getExtras();
            }
            receiver.send(responseCode, extras);
        }
        int resultCode = result.r;
        // Every outcome other than result code -1 with response code 0 is logged, and the activity
        // finishes in every case.
        if (resultCode != -1 || responseCode != 0) {
            com.google.android.gms.internal.play_billing.t.e(
                    "ProxyBillingActivityV2",
                    "External offer dialog finished with resultCode: " +
                            resultCode +
                            " and billing's responseCode: " +
                            responseCode
            );
        }
        activity.finish();
    }

    @Override
    public void e(n5_2 error) {
        ((Cj) wrapped).b(error);
    }

    @Override
    public com.google.android.gms.internal.measurement.e0_2 getMeasurementConfig() {
        return ((MeasurementRuntime) wrapped).measurementConfig;
    }

    @Override
    public String getSql() {
        return (String) wrapped;
    }

    @Override
    public MeasurementLog getLog() {
        // getLog, getScheduler, getEventLogger and getHistoryStore validate the component through
        // MeasurementRuntime before returning it, while getSessionTracker, getContext and getClock
        // return the field without a check.
        MeasurementLog log = ((MeasurementRuntime) wrapped).log;
        MeasurementRuntime.checkInitialized(log);
        return log;
    }

    public boolean hasPendingUpdate() {
        Updater updater = ((UpdateController) wrapped).updater;
        // A missing updater counts as no pending update.
        return updater != null && updater.hasPendingUpdate();
    }

    @Override
    public TaskScheduler getScheduler() {
        TaskScheduler scheduler = ((MeasurementRuntime) wrapped).scheduler;
        MeasurementRuntime.checkInitialized(scheduler);
        return scheduler;
    }

    @Override
    public void bindTo(SqlProgram program) {
    }

    public SessionTracker getSessionTracker() {
        return ((MeasurementRuntime) wrapped).sessionTracker;
    }

    public EventLogger getEventLogger() {
        EventLogger logger = ((MeasurementRuntime) wrapped).eventLogger;
        MeasurementRuntime.checkRegistered(logger);
        return logger;
    }

    public HistoryStore getHistoryStore() {
        HistoryStore store = ((MeasurementRuntime) wrapped).historyStore;
        MeasurementRuntime.checkRegistered(store);
        return store;
    }

    public void flushAdapter() {
        TaskScheduler scheduler = ((MeasurementRuntime) wrapped).scheduler;
        MeasurementRuntime.checkInitialized(scheduler);
        // Beyond validating the scheduler, this only calls checkOnThread on it.
        scheduler.checkOnThread();
    }

    @Override
    public Context getContext() {
        return ((MeasurementRuntime) wrapped).context;
    }

    @Override
    public Clock getClock() {
        return ((MeasurementRuntime) wrapped).clock;
    }

    public ClientWrapper(MeasurementRuntime runtime) {
        // Checks the runtime with Checks.checkNotNull before storing it, unlike the Object
        // constructor, which stores any value.
        Checks.checkNotNull(runtime);
        this.wrapped = runtime;
    }

    public ClientWrapper(String query) {
        wrapped = query;
    }

}
