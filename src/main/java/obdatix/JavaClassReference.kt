/*
 * Wraps a Java Class as a KClassContainer; equality and hash code follow the wrapped class, so two
 * wrappers of one class are equal.
 */
package obdatix

class JavaClassReference(val jClass: Class<out Any?>) : KClassContainer {
    override fun javaClass(): Class<out Any?> {
        return jClass
    }

    override fun equals(other: Any?): Boolean =
        other is JavaClassReference && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
