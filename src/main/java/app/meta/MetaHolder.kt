/*
 * Exposes an Int read from ValueSource on each call.
 */
package app.meta

import app.support.ValueSource

object MetaHolder {
    fun getValue(): Int = ValueSource.read()
}
