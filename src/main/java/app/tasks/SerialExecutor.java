/*
 * Runs enqueued runnables one at a time, in submission order, on the delegate by chaining each
 * onto the task of the one before it.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialExecutor implements Executor {

    public final ExecutorService delegate;
    public final Object lock = new Object();

    /**
     * End of the chain; it starts as a completed task, so the first runnable can run at once.
     */
    public Task<?> tail = Tasks.forResult(null);

    public SerialExecutor(ExecutorService executorService) {
        this.delegate = executorService;
    }

    public final Task<Void> enqueue(Runnable runnable) {
        Task task;
        synchronized (lock) {
            // The lock makes reading and replacing tail one step, so two callers cannot chain onto
            // the same task; continueWithTask runs even after a failed predecessor, so one failing
            // runnable does not stall later ones.
            task = tail.continueWithTask(delegate, new CallbackAdapter(runnable));
            tail = task;
        }
        return task;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable command) {
        // Bypasses the chain: commands given here are not ordered against enqueued ones.
        delegate.execute(command);
    }
}
