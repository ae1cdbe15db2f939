/*
 * Single-method contract for handing back an underlying Java Class.
 */
package obdatix

interface KClassContainer {
    fun javaClass(): java.lang.Class<out Any?>
}
