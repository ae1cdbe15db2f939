/*
 * Uses three untyped fields for two jobs, picked by constructor. Built with a Context,
 * getUnityVersion reads a string resource on the first call and keeps the result, with the boolean
 * marking that the lookup ran. Built with a cache client, a flag and a container, it acts as a
 * success continuation that, when the flag is set, stores the container as the client's cached
 * task, then returns a completed task holding the container.
 */
package androidx.media2.exoplayer.external;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.Map;

public class FormatHolder implements SuccessContinuation {
    public Object drmSession;
    public boolean includesDrmSession;
    public Object format;

    public FormatHolder() {
    }

    /**
     * The flag starts false, so the first getUnityVersion call does the lookup.
     */
    public FormatHolder(Context context) {
        this.includesDrmSession = false;
        this.drmSession = context;
    }

    public String getUnityVersion() {
        // Looked up once; the result is cached in format.
        if (!this.includesDrmSession) {
            Context context = (Context) this.drmSession;
            String version = null;
            int resourcesIdentifier = CommonUtils.getResourcesIdentifier(context, "com.google.firebase.crashlytics.unity_version", "string");
            // A zero identifier means the resource is absent, so null is kept and later calls
            // return null without looking again.
            if (resourcesIdentifier != 0) {
                version = context.getResources().getString(resourcesIdentifier);
                String message = "Unity Editor version is: " + version;
                // Logs only when verbose level (2) is enabled for the tag.
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", message, (Throwable) null);
                }
            }
            this.format = version;
            this.includesDrmSession = true;
        }
        Object obj = this.format;
        if (((String) obj) != null) {
            return (String) obj;
        }
        return null;
    }

    public FormatHolder(ConfigCacheClient configCacheClient, boolean updateInMemory, ConfigContainer configContainer) {
        this.drmSession = configCacheClient;
        this.includesDrmSession = updateInMemory;
        this.format = configContainer;
    }

    @Override
    public Task then(Object obj) throws Exception {
        ConfigCacheClient configCacheClient = (ConfigCacheClient) this.drmSession;
        boolean updateInMemory = this.includesDrmSession;
        ConfigContainer configContainer = (ConfigContainer) this.format;
        Void unused = (Void) obj;
        Map<String, ConfigCacheClient> clientInstances = ConfigCacheClient.clientInstances;
        if (updateInMemory) {
            synchronized (configCacheClient) {
                configCacheClient.cachedContainerTask = Tasks.forResult(configContainer);
            }
        }
        return Tasks.forResult(configContainer);
    }
}
