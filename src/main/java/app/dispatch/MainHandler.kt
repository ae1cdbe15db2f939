/*
 * Builds a Handler on a Looper that posts asynchronous messages where the platform allows it. At
 * class load it wraps one such Handler for the main looper in d_2.
 */
package app.dispatch

import W4.d_2

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

/**
 * runCatching turns any failure during reflection or construction into null, so loading this file
 * does not throw.
 */
private val continuation: FinishBlitzContinuation? = runCatching { d_2(Looper.getMainLooper().createMainHandler()) }.getOrNull()

/**
 * Uses the public Handler.createAsync on API 28 and above. Older versions use the hidden async
 * constructor, or a plain synchronous Handler if that constructor does not exist.
 */
fun Looper.createMainHandler(): Handler = if (Build.VERSION.SDK_INT >= 28) {
  Handler::class.java.getDeclaredMethod(
      "createAsync",
      Looper::class.java
  ).invoke(null, this) as Handler
} else {
  try {
    Handler::class.java.getDeclaredConstructor(
        Looper::class.java,
        Handler.Callback::class.java,
        Boolean::class.javaPrimitiveType
    ).newInstance(this, null, true)
  } catch (_: NoSuchMethodException) {
    Handler(this)
  }
}
