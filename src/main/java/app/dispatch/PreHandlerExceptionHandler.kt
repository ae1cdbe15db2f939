/*
 * On API 26 and 27 only, passes each exception given to z to Thread's uncaught-exception
 * pre-handler. The pre-handler is looked up once by reflection and cached. Other API levels do
 * nothing.
 */
package app.dispatch

import B4.a_2
import B4.f_2
import V4.A_2

import android.os.Build

import java.lang.reflect.Method
import java.lang.reflect.Modifier

class PreHandlerExceptionHandler : a_2(A_2.a_2.r), A_2 {

  // holds this until the lookup ran, then the found method or null
  @Volatile private var _preHandler: Any? = this

  override fun z(context: f_2, exception: Throwable) {
    if (Build.VERSION.SDK_INT in 26..27) {
      val cached = _preHandler
      // Comparing by identity against this tells an unrun lookup apart from one that found
      // nothing. A null result is cached too, so a failed lookup is never retried.
      val preHandler = if (cached !== this) cached else run {
          try {
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
              .takeIf { Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) }
          } catch (t: Throwable) {
            null
          }.also {
            _preHandler = it
          }
        }
      (preHandler as? Method)
        ?.invoke(null)
        ?.let { it as? Thread.UncaughtExceptionHandler }
        ?.uncaughtException(Thread.currentThread(), exception)
    }
  }
}
