/*
 * Copies a collection into an array while tolerating a reported size that differs from what the
 * iterator yields. If the iterator yields more elements, the array grows by about half again; if
 * it yields fewer, the result is trimmed to the elements read. The second form reuses the caller's
 * array when it is large enough and puts a null right after the last element when there is room.
 */
package obdatix

import java.lang.reflect.Array as ReflectArray

/**
 * This one zero-length array is returned for every empty input, so callers get the same instance.
 */
@JvmField
val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

public fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // The iterator yielded more elements than the reported size: grow the array.
            var newSize = i * 3 + 1 ushr 1
            // If i * 3 + 1 overflows, newSize is no larger than i, so growth is capped at
            // Int.MAX_VALUE - 2; at that cap an OutOfMemoryError is thrown.
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
            continue
        }
        if (!iterator.hasNext()) {
            // The iterator ended before the reported size, so the array is trimmed to the i
            // elements read.
            return result.copyOf(i)
        }
    }
}

public fun <T> toArray(collection: Collection<*>, os: Array<out T>): Array<T> {
    @Suppress("UNCHECKED_CAST")
    val os2 = os as Array<Any?>
    val size = collection.size
    if (size == 0) {
        @Suppress("UNCHECKED_CAST")
        return if (os2.isNotEmpty()) os2.also { it[0] = null } as Array<T> else os2 as Array<T>
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        @Suppress("UNCHECKED_CAST")
        return if (os2.isNotEmpty()) os2.also { it[0] = null } as Array<T> else os2 as Array<T>
    }
    @Suppress("UNCHECKED_CAST")
    var result = if (size <= os2.size) os2 else ReflectArray.newInstance(os2.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            @Suppress("UNCHECKED_CAST")
            if (!iterator.hasNext()) return result as Array<T>
            // The iterator yielded more elements than the reported size: grow the array.
            var newSize = i * 3 + 1 ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            // copyOf keeps the runtime component type, so the grown array still matches the
            // caller's element type.
            result = result.copyOf(newSize)
            continue
        }
        if (!iterator.hasNext()) {
            if (result === os2) {
                // Here i is less than the array length, so os2[i] exists: with an array of 5 and 3
                // elements, os2[3] becomes null and os2[4] is left unchanged.
                os2[i] = null // null-terminate
                @Suppress("UNCHECKED_CAST")
                return os2 as Array<T>
            } else {
                @Suppress("UNCHECKED_CAST")
                return result.copyOf<Any?>(i) as Array<T>
            }
        }
    }
}
