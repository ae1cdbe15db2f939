/*
 * Serializable function base whose arity is fixed at construction.
 */
package obdatix

import java.io.Serializable

public abstract class ArityFunction<out R>(
    final override val arity: Int
) : FunctionWithArity<R>, Serializable {
    final override fun toString(): String = Reflection.renderLambdaToString(this)
}
