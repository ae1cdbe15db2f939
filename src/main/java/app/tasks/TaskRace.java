/*
 * Races two tasks: both get the same completion handler on a shared callback executor, and the
 * returned task takes the outcome of whichever finishes first.
 */
package app.tasks;

import app.ads.ResultHolder;
import app.executor.CallbackExecutor;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicBoolean;

import v2.x_2;

public final class TaskRace {


    public static final CallbackExecutor CALLBACK_EXECUTOR = new CallbackExecutor();


    public static x_2 race(Task first, Task second) {
        ResultHolder resultHolder = new ResultHolder();
        // The completion source is put into the holder before the TaskCompletionSource is built
        // from it, because the handler reaches through the holder when both tasks are cancelled.
        CompletionSource completionSource = new CompletionSource();
        completionSource.task = new x_2();
        resultHolder.completionSource = completionSource;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource((CompletionSource) resultHolder.completionSource);

        // Starts false and flips on the first cancellation, so the handler can recognise the
        // second.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        TaskCompletionHandler taskCompletionHandler = new TaskCompletionHandler(taskCompletionSource, atomicBoolean, resultHolder);
        CallbackExecutor executor = CALLBACK_EXECUTOR;
        // Continuations are attached to both tasks before the combined task is returned.
        first.continueWithTask(executor, taskCompletionHandler);
        second.continueWithTask(executor, taskCompletionHandler);
        return (x_2) taskCompletionSource.getTask();
    }

}
