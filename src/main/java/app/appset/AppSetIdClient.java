/*
 * Contract for asynchronously obtaining app set ID information as a Task.
 */
package app.appset;

import com.google.android.gms.tasks.Task;

public interface AppSetIdClient {
    Task<AppSetIdInfo> getTask();
}
