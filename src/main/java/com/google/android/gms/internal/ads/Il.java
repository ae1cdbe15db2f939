/*
 * Declares a single method, Q, which returns an L6.
 */
package com.google.android.gms.internal.ads;

public interface Il {
   L6 Q();
}
