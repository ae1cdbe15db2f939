/*
 * Adapter whose target type depends on how it is used. As a success listener the target must be a
 * FirebaseMessaging and the result a CloudMessage. As a continuation the target must be a
 * Runnable, which is run before an already-completed task is returned.
 */
package app.tasks;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import app.messages.MessageReporter;

public final class CallbackAdapter implements Continuation, OnSuccessListener {
    public final Object target;

    public CallbackAdapter(Object target) {
        this.target = target;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object message) {
        CloudMessage cloudMessage = (CloudMessage) message;
        com.google.firebase.messaging.a_2 sharedState = FirebaseMessaging.m;
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) target;
        firebaseMessaging.getClass();
        // A null message ends the callback with nothing reported.
        if (cloudMessage == null) {
            return;
        }
        MessageReporter.report(cloudMessage.r);
        firebaseMessaging.e();
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        ((Runnable) target).run();
        // If run() throws, the exception escapes then(), so the task produced by this continuation
        // fails instead of completing.
        return Tasks.forResult(null);
    }
}
