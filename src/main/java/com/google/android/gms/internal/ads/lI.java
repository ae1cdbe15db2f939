/*
 * Wraps a task in a new kI, stores the task in it, and registers a Qp listener built with code 18.
 */
package com.google.android.gms.internal.ads;

public final class lI {
   public static kI a(v2.i_2 task) {
      kI result = new kI();
      result.y = task;
      task.b(WL.INSTANCE, new Qp(18, result));
      return result;
   }
}
