/*
 * Continuation shared by two racing tasks that settles one TaskCompletionSource with the first
 * result or exception to arrive. Cancelled tasks are tracked with a shared flag, and only the
 * second cancellation reaches into the result holder.
 */
package app.tasks;

import app.ads.ResultHolder;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.atomic.AtomicBoolean;

import v2.x_2;

public final class TaskCompletionHandler implements Continuation {

    public final TaskCompletionSource completer;
    public final AtomicBoolean handled;
    public final ResultHolder resultHolder;

    public TaskCompletionHandler(TaskCompletionSource completer, AtomicBoolean atomicBoolean, ResultHolder resultHolder) {
        this.completer = completer;
        this.handled = atomicBoolean;
        this.resultHolder = resultHolder;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        boolean success = task.isSuccessful();
        TaskCompletionSource completer = this.completer;
        if (success) {
            // trySetResult and trySetException leave an already-settled source unchanged, so
            // whichever task finishes first decides the outcome.
            completer.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            // getAndSet returns false on the first cancellation and true on the second, so nothing
            // happens until both tasks have been cancelled.
            completer.trySetException(task.getException());
        } else if (this.handled.getAndSet(true)) {
            // both tasks were cancelled
            ((x_2) ((CompletionSource) this.resultHolder.completionSource).task).t(null);
        }
        return Tasks.forResult(null);
    }
}
