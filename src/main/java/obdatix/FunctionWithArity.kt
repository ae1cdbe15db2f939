/*
 * Extends Function with an arity value that implementers supply.
 */
package obdatix

interface FunctionWithArity<out R> : Function<R> {
    val arity: Int
}
