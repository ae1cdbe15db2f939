/*
 * Implements several callback interfaces with one class. Its instances trim long stack traces,
 * start Worker threads, create concurrent maps and, in read, fetch a value chosen by the kind
 * number given at construction. The companion object adds standalone helpers for compiling a GL
 * shader, mapping primitive classes to boxed types, checking whether the app runs as an instant
 * app and lenient %s formatting. The only shared state is the instant-app cache, which
 * isInstantApp2 guards with @Synchronized.
 */
package app.support2

import common.Reporter
import common.FinishBlitzContinuation
import common.Worker
import app.util.Tracker
import android.content.Context
import android.opengl.GLES20.*
import android.util.Log
import platform.SdkVersion
import com.google.android.gms.internal.measurement.D4_2
import com.google.android.gms.internal.measurement.E4_2
import com.google.android.gms.internal.measurement.L4_2
import com.google.android.gms.internal.measurement.O4_2
import com.google.android.gms.internal.measurement.o5_2
import com.google.android.gms.internal.measurement.p5_2
import com.google.android.gms.internal.measurement.t4_2
import com.google.android.gms.internal.measurement.u5_2
import com.google.android.gms.internal.measurement.v5_2
import com.google.android.gms.internal.measurement.w4_2
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level
import java.util.logging.Logger
import listeners.Listener
import recorders.Recorder
import emitters.Emitter
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

class Analytics(private val kind: Int) : Reporter, Tracker, Listener, Recorder, Emitter {
    /**
     * Builds an instance with kind 1, which read sends to its else branch.
     */
    constructor(e: FinishBlitzContinuation) : this(1)

    companion object {
        private var appContext: Context? = null
        private var instantAppCache: Boolean? = null

        fun box(value: Int) {
            // allocates a boxed value and discards it
            Integer(value)
        }

        @JvmStatic
        fun getJavaClass(d: ClassBasedDeclarationContainer): Class<*> =
            d.jClass

        // Returns a nonzero shader handle or throws RuntimeException. It must run on a thread with
        // a current GL context.
        fun compileShader(type: Int, source: String): Int {
            var shaderHandle = glCreateShader(type)

            if (shaderHandle != 0) {
                // Pass in the shader source.
                glShaderSource(shaderHandle, source)

                // Compile the shader.
                glCompileShader(shaderHandle)

                // Get the compilation status.
                val compileStatus = IntArray(1)
                glGetShaderiv(shaderHandle, GL_COMPILE_STATUS, compileStatus, 0)
                // A failed compile logs the info log and deletes the shader, then the zero handle
                // makes the check below throw.
                if (compileStatus[0] == 0) {
                    Log.e("ShaderHelper", "Error compiling shader: " + glGetShaderInfoLog(shaderHandle))
                    glDeleteShader(shaderHandle)
                    shaderHandle = 0
                }
            } else {
                // glCreateShader returned 0, so the GL error is logged before the same exception
                // is thrown.
                Log.d("gl error", glGetError().toString())
            }

            if (shaderHandle == 0) throw RuntimeException("Error creating shader.")

            return shaderHandle
        }

        @Suppress("UNCHECKED_CAST")
        fun <T : Any> KClass<T>.toBoxedClass(): Class<T> {
            val clazz = java
            // Non-primitive classes come back unchanged. A primitive is matched by its Java name:
            // Int::class.java is named "int" and maps to java.lang.Integer.
            if (!clazz.isPrimitive) return clazz

            return when (clazz.name) {
                "boolean" -> Boolean::class.javaObjectType
                "byte" -> Byte::class.javaObjectType
                "char" -> Char::class.javaObjectType
                "short" -> Short::class.javaObjectType
                "int" -> Int::class.javaObjectType
                "long" -> Long::class.javaObjectType
                "float" -> Float::class.javaObjectType
                "double" -> Double::class.javaObjectType
                "void" -> Void::class.java
                else -> clazz
            } as Class<T>
        }

        @Synchronized
        fun isInstantApp2(context: Context): Boolean {
            val applicationContext = context.applicationContext
            // The cached answer is reused only for the very same application context object; any
            // other context triggers a fresh lookup.
            if (appContext != null && instantAppCache != null && appContext === applicationContext) {
                return instantAppCache!!
            }
            // If a lookup below throws, the cache stays null and the next call tries again.
            instantAppCache = null
            // From Android O the package manager answers directly. Earlier versions check whether
            // the instant-apps runtime class can be loaded.
            if (SdkVersion.isAtLeastO()) {
                instantAppCache = applicationContext.packageManager.isInstantApp
            } else {
                try {
                    context.classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime")
                    instantAppCache = true
                } catch (ex: ClassNotFoundException) {
                    instantAppCache = false
                }
            }
            appContext = applicationContext
            return instantAppCache!!
        }

        // Replaces each %s in template with the next argument and appends leftover arguments in
        // brackets, so "a %s b" with (1, 2) gives "a 1 b [2]". Extra %s stay literal.
        @Suppress("UNCHECKED_CAST")
        fun formatMessage(template: String, vararg args: Any?): String {
            var builder: StringBuilder? = null

            var i = 0
            // Turns every argument into a string in place in args. A toString that throws is
            // replaced by a marker naming the class, identity hash and exception, and it is logged
            // as a warning.
            while (i < args.size) {
                var `object` = args[i]
                val string: String
                string = when (`object`) {
                    null -> "null"
                    else -> try {
                        `object`.toString()
                    } catch (e: Exception) {
                        val objectToString =
                            `object`.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(`object`))
                        Logger.getLogger("com.google.common.base.Strings").log(
                            Level.WARNING, "Exception during lenientFormat for $objectToString", e
                        )
                        "<" + objectToString + " threw " + e.javaClass.name + ">"
                    }
                }

                (args as Array<Any?>)[i] = string
                i++
            }

            builder = StringBuilder(template.length + 16 * args.size)
            var templateStart = 0
            i = 0
            while (i < args.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(args[i])
                // Skips the two placeholder characters; scanning stops early when no %s is left.
                templateStart = placeholderStart + 2
                i++
            }
            builder.append(template, templateStart, template.length)

            // Arguments without a placeholder are listed after the template, comma separated.
            if (i < args.size) {
                builder.append(" [").append(args[i++])
                while (i < args.size) {
                    builder.append(", ").append(args[i++])
                }
                builder.append(']')
            }

            return builder.toString()
        }
    }

    /**
     * A trace of up to 1024 frames is returned as the same array. A longer one keeps its first and
     * last 512 frames, so a trace of 3000 frames keeps indices 0–511 and 2488–2999.
     */
    @Suppress("UNCHECKED_CAST")
    override fun trimStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        if (elements.size <= 1024) {
            return elements
        }

        val newStraceArray = Array<StackTraceElement?>(1024) { null }
        System.arraycopy(elements, 0, newStraceArray, 0, 512)
        System.arraycopy(elements, elements.size - 512, newStraceArray, 512, 512)
        return newStraceArray as Array<StackTraceElement>
    }

    /**
     * Always returns true once start() has been called.
     */
    override fun startThread(s: String): Boolean {
        Worker(s).start()
        return true
    }

    /**
     * ConcurrentHashMap allows concurrent access but rejects null keys and values.
     */
    override fun createMap(): Any {
        return ConcurrentHashMap<Any, Any>()
    }

    /**
     * kind picks which holder's s.get() result is cast and which accessor runs. Kinds 10, 11 and
     * 13 convert the result to Int, and any kind outside 8 to 17 falls to the else branch.
     */
    override fun read(): Any? {
        return when (kind) {
            8 -> {
                (t4_2.s.get() as w4_2).zza()
            }
            9 -> {
                (E4_2.s.get() as D4_2).f()
            }
            10 -> {
                (t4_2.s.get() as w4_2).Q().toInt()
            }
            11 -> {
                (t4_2.s.get() as w4_2).R().toInt()
            }
            12 -> {
                (t4_2.s.get() as w4_2).w()
            }
            13 -> {
                (t4_2.s.get() as w4_2).l().toInt()
            }
            14 -> {
                (v5_2.s.get() as u5_2).zza()
            }
            15 -> {
                (t4_2.s.get() as w4_2).A()
            }
            16 -> {
                (t4_2.s.get() as w4_2).M()
            }
            17 -> {
                (L4_2.s.get() as O4_2).b()
            }
            else -> (p5_2.s.get() as o5_2).zzb()
        }
    }
}
