/*
 * Bundles many small deferred jobs into one Runnable. kind picks the job, and target and payload
 * are its two arguments, cast to the types that job expects. Callers such as BlurBackgroundTask
 * build an instance and post it to a handler, so run executes on that handler's thread. The jobs
 * cover a window background, JavaScript engine loading, overlay service binding, analytics
 * conditional properties, service reconnects, completion callbacks and initialization. A kind
 * paired with arguments of the wrong types fails with ClassCastException only when run executes.
 */
package app.ads;

import app.log.AdLog;
import app.log.UiHandler;

import callbacks.IndexedRunnable;

import actions.FlaggedRunnable;

import analytics.AnalyticsEngine;
import analytics.AnalyticsService;
import analytics.ConditionalPropertyWriter;
import analytics.ConnectionCallbacks;
import analytics.EngineBinder;
import analytics.EventFactory;
import analytics.ServiceConnector;

import bridge.DynamiteBridge;

import checks.Checks;

import client.Flags;
import client.Initializer;

import completion.CompletionListener;
import completion.CompletionRelay;
import completion.PendingTask;

import logging.ClientLog;

import services.ServiceRegistry;

import work.ConnectorTask;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.Ge;
import com.google.android.gms.internal.ads.Je;
import com.google.android.gms.internal.ads.LL;
import com.google.android.gms.internal.ads.Me;
import com.google.android.gms.internal.ads.Ne;
import com.google.android.gms.internal.ads.Oe;
import com.google.android.gms.internal.ads.PI;
import com.google.android.gms.internal.ads.Pe;
import com.google.android.gms.internal.ads.QI;
import com.google.android.gms.internal.ads.Ta;
import com.google.android.gms.internal.ads.Ue;
import com.google.android.gms.internal.ads.Ve;
import com.google.android.gms.internal.ads.bK;
import com.google.android.gms.internal.ads.hv;
import com.google.android.gms.internal.ads.oI;
import com.google.android.gms.internal.ads.pI;
import com.google.android.gms.internal.ads.qI;
import com.google.android.gms.internal.ads.up;
import com.google.android.gms.internal.measurement.l0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzae;
import com.google.android.gms.measurement.internal.zzbf;
import com.google.android.gms.measurement.internal.zzo;
import com.google.android.gms.measurement.internal.zzon;

import java.util.ArrayList;

// Runs one of several deferred tasks, selected by kind.
public final class TaskRunner implements Runnable {
    /**
     * Chooses the case in run: 0 to 9 have their own cases, and any other value runs the
     * initializer case.
     */
    public final int kind;

    public final Object target;

    public final Object payload;

    public TaskRunner(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Posted by BlurBackgroundTask to the UI handler. The payload is the blurred or
            // original bitmap drawable.
            case 0:
                ((BlurBackgroundTask) this.target).overlay.activity.getWindow().setBackgroundDrawable((BitmapDrawable) this.payload);
                return;
            case 1: {
                Ue ue = (Ue) this.payload;
                Ve ve = (Ve) this.target;
                // The start time is taken before the engine exists and is shared with Me, Ne and
                // Pe, so their timing includes engine creation and loading.
                long startTime = System.currentTimeMillis();
                ArrayList list = new ArrayList<>();
                Je je;
                try {
                    AdLog.trace("loadJavascriptEngine > Before createJavascriptEngine");
                    je = new Je(ve.b, ve.d);
                    AdLog.trace("loadJavascriptEngine > After createJavascriptEngine");
                } catch (Throwable th) {
                    // A creation failure never continues. With flag o7 set, the error goes to
                    // ue.c. Otherwise it is reported when q7 is set, or recorded when it is not,
                    // and then ue.a is called.
                    ClientLog.error("Error creating webview.", th);
                    Flags flags = Flags.INSTANCE;
                    if ((Boolean) flags.values.get(Ta.o7)) {
                        ue.c("SdkJavascriptFactory.loadJavascriptEngine.createJavascriptEngine", th);
                        return;
                    }
                    if ((Boolean) flags.values.get(Ta.q7)) {
                        ServiceRegistry.INSTANCE.errorReporter.report("SdkJavascriptFactory.loadJavascriptEngine", th);
                        ue.a();
                        return;
                    }
                    ServiceRegistry.INSTANCE.errorReporter.record("SdkJavascriptFactory.loadJavascriptEngine", th);
                    ue.a();
                    return;
                }
                AdLog.trace("loadJavascriptEngine > Before setting new engine loaded listener");
                Me me = new Me(startTime, je, ue, ve, list);
                je.r.V().y = new up(3, me);
                AdLog.trace("loadJavascriptEngine > Before registering GmsgHandler for /jsLoaded");
                je.I("/jsLoaded", new Ne(ve, startTime, ue, je));
                // The ref is built empty, handed to Oe, and then set to that same Oe, so the
                // handler and its ref point at each other.
                HandlerRef handlerRef = new HandlerRef(1);
                Oe oe = new Oe(ve, je, handlerRef);
                handlerRef.value = oe;
                AdLog.trace("loadJavascriptEngine > Before registering GmsgHandler for /requestReload");
                je.I("/requestReload", oe);
                String javascriptPath = ve.c;
                AdLog.trace("loadJavascriptEngine > javascriptPath: ".concat(String.valueOf(javascriptPath)));
                // The path decides how content loads. A .js path is wrapped in a minimal HTML page
                // whose head holds a script tag, and engine.js, for example, becomes script
                // src="engine.js". A string starting with <html> is loaded as markup. Anything
                // else goes through the wrapper loader.
                if (javascriptPath.endsWith(".js")) {
                    AdLog.trace("loadJavascriptEngine > Before newEngine.loadJavascript");
                    AdLog.trace("loadJavascript on adWebView from path: ".concat(javascriptPath));
                    String html = "<!DOCTYPE html><html><head><script src=\"" + javascriptPath
                            + "\"></script></head><body></body></html>";
                    Je.r(new IndexedRunnable(je, 2, html));
                    AdLog.trace("loadJavascriptEngine > After newEngine.loadJavascript");
                } else if (javascriptPath.startsWith("<html>")) {
                    AdLog.trace("loadJavascriptEngine > Before newEngine.loadHtml");
                    AdLog.trace("loadHtml on adWebView from html");
                    Je.r(new FlaggedRunnable(je, javascriptPath, 2, false));
                    AdLog.trace("loadJavascriptEngine > After newEngine.loadHtml");
                } else {
                    AdLog.trace("loadJavascriptEngine > Before newEngine.loadHtmlWrapper");
                    AdLog.trace("loadHtmlWrapper on adWebView from path: ".concat(javascriptPath));
                    Je.r(new Ge(je, 0, javascriptPath));
                    AdLog.trace("loadJavascriptEngine > After newEngine.loadHtmlWrapper");
                }
                AdLog.trace("loadJavascriptEngine > Before calling ADMOB_UI_HANDLER.postDelayed");
                // Pe runs after the delay read from flag c, and shares the start time, engine and
                // list with Me.
                UiHandler.uiHandler.postDelayed(new Pe(startTime, je, ue, ve, list), ((Integer) Flags.INSTANCE.values.get(Ta.c)).intValue());
                return;
            }
            case 2:
                ((hv) this.target).d.j((String) this.payload);
                return;
            case 3: {
                // A null binder stores a null service. A local interface of the expected type is
                // used directly. Any other binder is wrapped in a proxy for the named interface.
                IBinder binder = (IBinder) this.payload;
                int ignored = pI.r;
                qI service;
                if (binder == null) {
                    service = null;
                } else {
                    IInterface local = binder.queryLocalInterface("com.google.android.play.core.lmd.protocol.ILmdOverlayService");
                    service = local instanceof qI ? (qI) local
                            : new oI(binder, "com.google.android.play.core.lmd.protocol.ILmdOverlayService", 0);
                }
                PI pi = (PI) this.target;
                QI owner = pi.a;
                owner.j = service;
                owner.c.c("linkToDeath");
                try {
                    IInterface current = pi.a.j;
                    if (current == null) {
                        throw null;
                    }
                    // Links the death recipient h to the new service's binder. A RemoteException
                    // here is only logged, and the queued work below still runs.
                    current.asBinder().linkToDeath(pi.a.h, 0);
                } catch (RemoteException e) {
                    pi.a.c.b(e, "linkToDeath failed");
                }
                QI connection = pi.a;
                // After binding, f is cleared, and each runnable queued in e runs in order while
                // e's lock is held. The queue is then emptied, so queued work is not run again.
                connection.f = false;
                synchronized (connection.e) {
                    for (Runnable runnable : (ArrayList<Runnable>) pi.a.e) {
                        runnable.run();
                    }
                    pi.a.e.clear();
                }
                return;
            }
            case 4:
                ((LL) this.target).r((bK) this.payload);
                return;
            case 5: {
                // Builds app info with a false argument, then posts a ConnectorTask of kind 1 to
                // the connector with that app info and the l0_2 target.
                ServiceConnector connector = DynamiteBridge.connector(((AppMeasurementDynamiteService) this.payload).r);
                zzo appInfo = connector.createAppInfo(false);
                connector.post(new ConnectorTask(connector, appInfo, (l0_2) this.target, 1));
                return;
            }
            case 6: {
                EngineBinder binder = (EngineBinder) this.payload;
                // The engine is readied before zza is read. A null value clears the conditional
                // property and a non-null value applies it. Either happens only when app info can
                // be built for the app id.
                binder.engine.ensureReady();
                zzae zzaeVar = (zzae) this.target;
                Object value = zzaeVar.t.zza();
                AnalyticsEngine engine = binder.engine;
                if (value == null) {
                    String appId = zzaeVar.r;
                    Checks.notNull(appId);
                    zzo zzoVarN = engine.buildAppInfo(appId);
                    if (zzoVarN != null) {
                        engine.clearConditionalProperty(zzaeVar, zzoVarN);
                    }
                } else {
                    String appId = zzaeVar.r;
                    Checks.notNull(appId);
                    zzo zzoVarN2 = engine.buildAppInfo(appId);
                    if (zzoVarN2 != null) {
                        engine.applyConditionalProperty(zzaeVar, zzoVarN2);
                    }
                }
                return;
            }
            case 7: {
                ConditionalPropertyWriter writer = (ConditionalPropertyWriter) this.payload;
                // Worker and initialization checks run before the bundle is read. Name and origin
                // are then checked as non-empty and value as non-null before anything is built.
                writer.ensureWorker();
                writer.ensureInitialized();
                Bundle bundle = (Bundle) this.target;
                String string = bundle.getString("name");
                String string2 = bundle.getString("origin");
                Checks.notEmpty(string);
                Checks.notEmpty(string2);
                Checks.notNull(bundle.get("value"));
                AnalyticsService service = (AnalyticsService) writer.owner;
                // With measurement disabled, only an info message is logged and no property is
                // sent.
                if (!service.isEnabled()) {
                    writer.logger().info.log("Conditional property not set since app measurement is disabled");
                } else {
                    zzon zzonVar = new zzon(bundle.getLong("triggered_timestamp"), bundle.get("value"), string, string2);
                    zzbf triggeredEvent;
                    zzbf timedOutEvent;
                    zzbf expiredEvent;
                    // All three events use the origin, 0 and true. If any factory call throws
                    // IllegalArgumentException, the whole property is dropped without sending.
                    try {
                        EventFactory triggeredFactory = writer.eventFactory();
                        bundle.getString("app_id");
                        triggeredEvent = triggeredFactory.createEvent(bundle.getString("triggered_event_name"), bundle.getBundle("triggered_event_params"),
                                string2, 0L, true);
                        EventFactory timedOutFactory = writer.eventFactory();
                        bundle.getString("app_id");
                        timedOutEvent = timedOutFactory.createEvent(bundle.getString("timed_out_event_name"), bundle.getBundle("timed_out_event_params"),
                                string2, 0L, true);
                        EventFactory expiredFactory = writer.eventFactory();
                        bundle.getString("app_id");
                        expiredEvent = expiredFactory.createEvent(bundle.getString("expired_event_name"), bundle.getBundle("expired_event_params"),
                                string2, 0L, true);
                    } catch (IllegalArgumentException unused) {
                        return;
                    }
                    // Keep the argument order: timed-out event, trigger timeout, triggered event,
                    // time to live, expired event. Swapping the two event arguments still compiles
                    // but mixes up the events.
                    zzae zzaeVar2 = new zzae(bundle.getString("app_id"), string2, zzonVar, bundle.getLong("creation_timestamp"),
                            false, bundle.getString("trigger_event_name"), timedOutEvent, bundle.getLong("trigger_timeout"), triggeredEvent,
                            bundle.getLong("time_to_live"), expiredEvent);
                    service.client().sendConditionalProperty(zzaeVar2);
                }
                return;
            }
            case 8: {
                ServiceConnector connector = ((ConnectionCallbacks) this.payload).connector;
                connector.ensureWorker();
                // Acts only while a service is held. It drops the reference, logs the component
                // name and reconnects, so a repeated disconnect callback does nothing.
                if (connector.service != null) {
                    connector.service = null;
                    connector.logger().info.logWith((ComponentName) this.target, "Disconnected from device MeasurementService");
                    connector.ensureWorker();
                    connector.reconnect();
                }
                return;
            }
            case 9:
                // The listener is read and called while the relay lock is held. A null listener
                // skips delivery, and the result is not fetched.
                synchronized (((CompletionRelay) this.payload).lock) {
                    CompletionListener listener = ((CompletionRelay) this.payload).listener;
                    if (listener != null) {
                        listener.onComplete(((PendingTask) this.target).getResult());
                    }
                }
                return;
            // Any kind not listed above lands here. Initialization runs under the initializer's
            // lock, so two runs on the same initializer do not overlap.
            default: {
                Initializer initializer = (Initializer) this.target;
                Context context = (Context) this.payload;
                synchronized (initializer.lock) {
                    initializer.initialize(context);
                }
                return;
            }
        }
    }

    // Same as the other constructor, with target and payload passed in reverse order.
    public TaskRunner(Object payload, Object target, int kind, boolean swapped) {
        // The boolean only selects this overload and is not stored.
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
