/*
 * Groups two ways to run work: mainExecutor posts runnables to the main thread's Handler, while
 * execute hands them to a Y0.j built around the given ExecutorService.
 */
package executor;

import Y0.j;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class TaskExecutor implements a1.a_2 {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each runnable is posted to the main looper's queue, so it runs later on the UI thread even
     * when it is submitted from that thread.
     */
    public final Executor mainExecutor = new Executor() {
        @Override
        public final void execute(Runnable runnable) {
            TaskExecutor.this.mainHandler.post(runnable);
        }
    };
    public final j serialExecutor;

    public TaskExecutor(ExecutorService service) {
        this.serialExecutor = new j(service);
    }

    public final void execute(Runnable runnable) {
        this.serialExecutor.execute(runnable);
    }
}
