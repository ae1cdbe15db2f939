/*
 * Implements four callback interfaces over three Object fields. Each callback casts the fields to
 * the types it needs, so the constructor and arguments chosen decide which callback can run
 * without a ClassCastException. c stores the Ue from engine into a Ve's f field while holding that
 * Ve's a monitor. c_5 queues a Kx on an Mx's executor, and getRoot returns engine as a
 * ConstraintLayout.
 */
package app.ui;

import app.binding.RootViewProvider;
import app.log.AdLog;
import app.script.ScriptSource;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.internal.ads.Bb;
import com.google.android.gms.internal.ads.Fe;
import com.google.android.gms.internal.ads.Fj;
import com.google.android.gms.internal.ads.HF;
import com.google.android.gms.internal.ads.HO;
import com.google.android.gms.internal.ads.Kx;
import com.google.android.gms.internal.ads.Mx;
import com.google.android.gms.internal.ads.NF;
import com.google.android.gms.internal.ads.Ue;
import com.google.android.gms.internal.ads.Ve;
import com.google.android.gms.internal.ads.kP;
import com.google.android.gms.internal.ads.uF;

import java.util.HashMap;

// Shared holder of three values whose meaning depends on the constructor and the callback used.
public final class JsEngineLoadCallback implements RootViewProvider, Fj, NativeAd.c_2, uF {
    /**
     * Holds a Ue for c, an Mx for c_5, or a ConstraintLayout for getRoot, depending on how this
     * object was built.
     */
    public final Object engine;
    public final Object loadTask;
    public final Object lock;

    /**
     * The parameter order (lock, engine, loadTask) differs from the field order, so each argument
     * is named here to land in the right field.
     */
    public JsEngineLoadCallback(Ve lock, Ue engine, HF loadTask) {
        this.engine = engine;
        this.loadTask = loadTask;
        this.lock = lock;
    }

    /**
     * This untyped form is the only one that can supply an Mx and a String for c_5 or a
     * ConstraintLayout for getRoot.
     */
    public JsEngineLoadCallback(Object engine, Object loadTask, Object lock) {
        this.engine = engine;
        this.loadTask = loadTask;
        this.lock = lock;
    }

    public JsEngineLoadCallback(HashMap engine, kP loadTask, HO lock, Class cls) {
        this.engine = engine;
        this.loadTask = loadTask;
        this.lock = lock;
    }

    // Installs the newly loaded JS engine under the Ve lock, marking any previous one destroyable.
    @Override
    public void c(Object jsEngine) {
        // Any argument that is not an Fe throws ClassCastException before the lock is taken.
        Fe javascriptEngine = (Fe) jsEngine;
        AdLog.k("loadNewJavascriptEngine (success): Trying to acquire lock");
        // The monitor is the a field of the Ve held in lock, so every read and write of f, g and e
        // below happens under that one monitor.
        synchronized (((Ve) lock).a) {
            AdLog.k("loadNewJavascriptEngine (success): Lock acquired");
            Ve lockObj = ((Ve) lock);
            // g is reset to 0 on every successful delivery, before f is replaced.
            lockObj.g = 0;
            // The reference check means g() is called only on a different, earlier object. If the
            // same engine arrives twice, it is neither passed to g() nor replaced; it is simply
            // stored again.
            if (lockObj.f != null && (Ue) engine != lockObj.f) {
                AdLog.k("New JS engine is loaded, marking previous one as destroyable.");
                ((Ve) lock).f.g();
            }
            ((Ve) lock).f = (Ue) engine;

            // This step runs only when Bb.d.c() yields true and the Ve's e is set; loadTask must
            // then be an HF.
            if ((Boolean) Bb.d.c()) {
                NF nf = ((Ve) lock).e;
                if (nf != null) {
                    HF task = (HF) loadTask;
                    // e(true) is called on the task before l() is read and passed to nf.b, so b
                    // sees the task's value after that call.
                    task.e(true);
                    nf.b(task.l());
                }
            }
        }
        // Logged after the synchronized block exits, so this message always follows the monitor's
        // release.
        AdLog.k("loadNewJavascriptEngine (success): Lock released");
    }

    // Runs a Kx task for the given database on the Mx executor.
    @Override
    public Object c_5(Object sqliteDatabase) {
        // engine must be an Mx, lock a String and loadTask a ScriptSource, or one of these casts
        // throws. The method queues the Kx and returns null without waiting for it to run.
        SQLiteDatabase database = (SQLiteDatabase) sqliteDatabase;
        Mx mx = (Mx) engine;
        Kx kx = new Kx(database, (String) lock, (ScriptSource) loadTask, 0);
        mx.s.execute(kx);
        return null;
    }

    @Override
    public View getRoot() {
        // Valid only when engine holds a ConstraintLayout; otherwise this cast throws
        // ClassCastException.
        return (ConstraintLayout) engine;
    }

}
