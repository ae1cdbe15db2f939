package app.util.range

class IntRange(start: Int, endInclusive: Int, step: Int) : IntProgression(start, endInclusive, step) {

    /** Checks whether the [other] range is equal to this one */
    override fun equals(other: Any?): Boolean =
            other is IntRange && (isEmpty() && other.isEmpty() ||
                    first == other.first &&
                    last == other.last)

    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its end value is less than start value.
     */
    override fun isEmpty(): Boolean = first > last
    override fun hashCode(): Int = when {
        // All empty ranges share -1 to stay consistent with equals.
        isEmpty() -> -1
        else -> 31 * first + last
    }

    override fun toString(): String = "$first..$last"


    companion object {
        /**
         * The empty range with the intrinsic domain.
         *
         * This range represents an empty set of values, and as such it contains no values.
         */
        val EMPTY = IntRange(1, 0, 1)
    }
}
