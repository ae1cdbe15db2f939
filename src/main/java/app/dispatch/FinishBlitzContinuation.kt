/*
 * Abstract base that joins o0_2 with K_2 and adds nothing.
 */
package app.dispatch

import V4.K_2
import V4.o0_2

abstract class FinishBlitzContinuation : o0_2(), K_2
