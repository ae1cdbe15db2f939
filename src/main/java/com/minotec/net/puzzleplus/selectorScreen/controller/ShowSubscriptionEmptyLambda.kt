/*
 * A shared no-op () -> Unit action that does nothing.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

object ShowSubscriptionEmptyLambda: () -> Unit {
    override fun invoke() {}
}
