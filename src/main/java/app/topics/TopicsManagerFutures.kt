/*
 * Wraps a suspending Topics API call as a Guava ListenableFuture, choosing the implementation from
 * the version number that MetaHolder.instance.value reports. createTopicsManager reads that value
 * only on R and later and treats it as 0 otherwise. It wraps the chosen TopicsApi in
 * TopicsApi33Impl, or returns null when no implementation applies. getTopicsAsync then starts
 * getTopics in a coroutine on the main dispatcher and hands back the Deferred as a future.
 */
package app.topics

import adtopics.TopicsApi
import adtopics.TopicsManagerExt4Impl
import adtopics.TopicsManagerExt5Impl
import adtopics.TopicsRequest
import adtopics.TopicsResponse
import android.adservices.topics.TopicsManager
import android.content.Context
import android.os.Build
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import app.meta.MetaHolder
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class TopicsManagerFutures {

    class TopicsApi33Impl internal constructor(internal val topics: TopicsApi) : TopicsManagerFutures() {
        /**
         * Each call builds its own scope that is not kept anywhere, so the returned future is the
         * caller's only handle on the work.
         */
        public fun getTopicsAsync(request: TopicsRequest): ListenableFuture<TopicsResponse> {
            val scope = CoroutineScope(Dispatchers.Main)
            val job = scope.async {
                topics.getTopics(request)
            }
            return job.asListenableFuture()
        }
    }

    companion object {

        fun createTopicsManager(context: Context): TopicsApi33Impl? {
            val sdk = Build.VERSION.SDK_INT
            // Below R the value is forced to 0, which matches neither branch, so the result is
            // null; on R with a reported 4, Ext4 is used.
            val api = if (sdk >= Build.VERSION_CODES.R) MetaHolder.instance.value else 0
            // The implementation is chosen by the reported version: 5 and above, or exactly 4
            val manager0 : TopicsApi? = if (api >= 5) {
                TopicsManagerExt5Impl(context.getSystemService(TopicsManager::class.java))
            } else if ((if (sdk >= Build.VERSION_CODES.R) MetaHolder.instance.value else 0) == 4) {
                TopicsManagerExt4Impl(context.getSystemService(TopicsManager::class.java))
            } else {
                null
            }
            val manager: TopicsApi33Impl? = manager0?.let {
                TopicsApi33Impl(
                    it
                )
            }
            return manager
        }

    }

}
