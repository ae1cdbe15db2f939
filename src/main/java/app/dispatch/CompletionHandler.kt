/*
 * Handles a job's completion cause in one of two ways, chosen by mode. With mode 0 it casts target
 * to d_2 and removes the Runnable payload from its t. With any other mode it casts target to b_2
 * and forwards the outcome through works. A cancellation calls cancel(true) on the current b. Any
 * other failure passes the cause to p. On success it reads the state of the J_2 payload, unwraps
 * it with i_2.a and passes it to o.
 */
package app.dispatch

import V4.J_2
import V4.b0
import V4.i_2
import V4.r_2
import W4.d_2
import x.b_2

import java.util.concurrent.CancellationException

class CompletionHandler(
  val target: Any,
  val mode: Int,
  val payload: Any?,
) : (Throwable?) -> Unit {
  override operator fun invoke(cause: Throwable?) {
    when (mode) {
      0     /* drop the pending runnable from the handler */  -> (target as d_2).t.removeCallbacks(payload as Runnable)
      else      /* pass the job's outcome on to the completer */   -> (target as b_2)
        .let { continuation ->
          when {
            // Failed
            cause != null -> {
              // A CancellationException is forwarded as cancel(true) and not as a failure, so only
              // other throwables reach p.
              when (cause) {
                is CancellationException ->
                  continuation.works(cancelled = true, cause = { it.s.cancel(true) })
                else -> continuation.works(cancelled = true, cause = { it.s.p(cause) })
              }
            }
            // Succeeded
            else -> {
              // A b0 state or an r_2 state throws here, so works is never called for them. Only
              // other states are unwrapped and delivered.
              val state = (payload as J_2).F().let {
                if (it is b0) {
                  throw IllegalStateException("This job has not completed yet")
                }
                if (it is r_2) {
                  throw it.a
                }
                i_2.a(it)
              }
              continuation.works(cancelled = true, cause = { it.s.o(state) })
            }
          }
        }
    }
  }

  /**
   * Sets d first, whatever happens next. The predicate runs only when b is non-null, so the
   * forwarding call inside it runs at most once per invoke. Only a true result clears a, b and c.
   * A false result or a null b leaves all three references in place.
   */
  private inline fun b_2.works(
      cancelled: Boolean,
      cause: (x.d_2) -> Boolean
  ){
    d = cancelled
    b?.takeIf(cause)?.let {
      a = null
      b = null
      c = null
    }
  }
}
