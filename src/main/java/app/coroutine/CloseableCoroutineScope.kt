/*
 * Wraps a coroutine context as an AutoCloseable scope; closing it cancels the context's Job and,
 * through it, that Job's children.
 */
package app.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class CloseableCoroutineScope(override val coroutineContext: CoroutineContext): AutoCloseable, CoroutineScope {
    override fun close() {
        coroutineContext.cancel(null)
    }
}
