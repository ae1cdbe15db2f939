/*
 * Int ring buffer where the power-of-two capacity lets the mask wrap indices, and the array
 * doubles when an add fills it.
 */
package app.collections

internal class IntQueue {
    private var elements = IntArray(8)
    private var head = 0
    private var tail = 0
    private var mask = elements.size - 1

    fun add(value: Int) {
        elements[tail] = value
        tail = (tail + 1) and mask
        if (tail == head) expand()
    }

    private fun expand() {
        val oldSize = elements.size
        val offset = oldSize - head
        val newSize = oldSize shl 1
        if (newSize < 0) throw RuntimeException("Max array capacity exceeded")

        val newArray = IntArray(newSize)
        // Unwrap in order: with size 8 and head 5, slots 5..7 move to 0..2, then 0..4 move to
        // 3..7.
        elements.copyInto(newArray, 0, head, oldSize)
        elements.copyInto(newArray, offset, 0, head)
        elements = newArray

        head = 0
        tail = oldSize
        mask = elements.size - 1
    }
}
