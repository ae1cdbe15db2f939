/*
 * Holds one of several unrelated states in the shared `field` and `index`, chosen by the
 * constructor: a fixed-size object pool (push/pop), a bit-flagged int slot table
 * (setSlot/getFlags), a byte buffer for readVarLong, a callback target for a(), or a linked GL
 * program for use(). Each method casts `field` to the type it needs, so it only works on an
 * instance built by the matching constructor. All GL instances share the companion's
 * `currentProgram`.
 */
package app.gl

import android.content.Context
import android.opengl.GLES20
import android.util.Log
import app.ads.AdsRuntime
import app.assets.AssetLoader
import app.support2.Analytics
import com.google.android.gms.internal.ads.OE
import com.google.android.gms.internal.ads.Y_2
import com.google.android.gms.internal.ads.bM
import com.google.android.gms.internal.ads.uz

open class GlShader : bM {
    /**
     * Means a pool count, a bit mask of written slots, a total of bytes read, the position passed
     * to OE.b, or a GL program id, depending on the constructor.
     */
    private var index: Int = 0;
    private val field: Any;


    constructor(maxPoolSize: Int) {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        // Pool slots start empty; `index` counts the occupied prefix.
        this.field = arrayOfNulls<Any>(maxPoolSize)
        this.index = 0
    }

    /**
    Set slot at position [i]   to [value]
     */
    fun setSlot(i: Int, value: Int) {
        // Negative and out-of-range positions are ignored without error.
        if (i < 0) return;

        val f = field as IntArray

        if (i < f.size) {
            // Bit i marks slot i as written; for example, setSlot(7, 42) sets bit 128 so that
            // getFlags returns 42.
            index = index or (1 shl i);
            f[i] = value;
        }
    }

    fun getFlags(): Int {
        // 128 is bit 7, so slot 7 is returned only after it was written; otherwise the default
        // 0xFFFF is returned.
        return if ((index and 128) != 0)
            (field as IntArray)[7]
        else
            0xFFFF;
    }

    constructor(kind: Int, flag: Boolean) {
        field = when (kind) {
            // Kind 4 gives the ten-slot table for setSlot/getFlags; any other kind gives the uz
            // buffer that readVarLong needs.
            4 -> IntArray(10)
            else -> uz(8)
        }
    }

    constructor(field: OE, index: Int) {
        //set vals
        this.index = index;
        this.field = field;
    }


    override fun a(o: Any?) {
        // A null or non-String argument makes this cast throw.
        val shader = o as String
        (field as OE).b(index, shader)
    }


    override fun m(e: Throwable) {
        AdsRuntime.instance.errorReporter.report("BufferingUrlPinger.attributionReportingManager", e)
    }

    fun pop(): Any? {
        // Returns the most recently pushed object (LIFO), or null when the pool is empty.
        if (index > 0) {
            val i = index - 1;
            val b = field as Array<Any?>;

            val f = b[i]
            // Clears the slot so the pool no longer holds a reference to the object.
            b[i] = null;

            index--;
            return f;
        }
        return null;
    }

    fun push(instance: Any) {
        val instanceRef = field as Array<Any?>;

        // The identity scan over occupied slots rejects the same object being pushed twice.
        for (i in 0 until index) {
            if (instanceRef[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }

        // When the pool is full, the object is dropped without error.
        if (index < instanceRef.size) {
            instanceRef[index] = instance;
            index++;
        }
    }

    /**
     * Reads a variable-length integer whose byte count is marked by the highest set bit
     * of the first byte. Returns [Long.MIN_VALUE] when the first byte is 0.
     */
    fun readVarLong(input: Y_2): Long {
        // This local counts the buffer position and shadows the field, which is updated only at
        // the end.
        var index = 0
        val input_ = this.field as uz
        input.C(input_.a, 0, 1, false)
        val header = input_.a[index++].toInt() and 0xFF
        // A zero header has no marker bit, so the loop below would never end; the sentinel is
        // returned instead.
        if (header == 0) {
            return Long.MIN_VALUE
        }
        var shiftCount = 0
        var bit = 0x80
        // Walks down from 0x80 to the highest set bit; shiftCount becomes the total byte length,
        // from 1 to 8.
        while (true) {
            shiftCount++
            if ((header and bit) != 0) {
                break
            }
            bit = bit shr 1
        }
        // For example, header 0x41 followed by 0x02 gives shiftCount 2 and value 1, then (1 shl 8)
        // or 2 = 258.
        var value = (header and bit.inv()).toLong()
        input.C(input_.a, index, shiftCount - 1, false)
        while (index < shiftCount) {
            val c = (input_.a[index++].toInt() and 0xFF).toLong()
            value = value shl 8 or c
        }
        // Accumulates the bytes consumed across calls.
        this.index += shiftCount
        return value.toLong()
    }

    companion object {
        /**
         * -1 means that no program has been bound through use().
         */
        private var currentProgram = -1
    }

    constructor(context: Context, vertexShaderResourceId: Int, fragmentShaderResourceId: Int) {
        field = context
        val vertexShaderId = Analytics.compileShader(GLES20.GL_VERTEX_SHADER, AssetLoader.readRawText(context, vertexShaderResourceId))
        val fragmentShaderId = Analytics.compileShader(GLES20.GL_FRAGMENT_SHADER, AssetLoader.readRawText(context, fragmentShaderResourceId))
        var programId = GLES20.glCreateProgram()
        // A return of 0 means creation failed, which leads to the throw below.
        if (programId != 0) {
            GLES20.glAttachShader(programId, vertexShaderId)
            GLES20.glAttachShader(programId, fragmentShaderId)
            GLES20.glLinkProgram(programId)
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0)
            // A failed link logs the info log and deletes the program, so no half-built program is
            // kept.
            if (linkStatus[0] == 0) {
                Log.e("ShaderHelper", "Error compiling program: " + GLES20.glGetProgramInfoLog(programId))
                GLES20.glDeleteProgram(programId)
                programId = 0
            }
        }
        if (programId == 0) {
            throw RuntimeException("Error creating program.")
        }
        this.index = programId
    }

    fun use() {
        // Skips a redundant glUseProgram when this program was the last one bound through use().
        if (currentProgram != index) {
            GLES20.glUseProgram(index)
            currentProgram = index
        }
    }
}
