/*
 * Open base type that calls the V1_2 constructor with 0; only subclasses can create instances.
 */
package app.util.range

import com.google.android.gms.internal.measurement.V1_2

open class ProtoBaseEvent protected constructor() : V1_2(0)
