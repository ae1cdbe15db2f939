/*
 * Adds nothing to Cj and gives requests a concrete callback type.
 */
package app.log;

import com.google.android.gms.internal.ads.Cj;

public final class ResponseCallback extends Cj {
}
