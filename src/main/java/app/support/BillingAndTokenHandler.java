/*
 * Wraps one owner object and serves two separate callbacks on it. The SKU-details handler treats
 * the owner as a Suspender and resolves it with the subscription's SkuDetails, or with null when
 * the billing call failed or that product is absent. The task continuation turns a registration
 * response Bundle into a token string, or into an IOException whose message names the failure.
 */
package app.support;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;

import puzzle.support.Suspender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class BillingAndTokenHandler implements v2.a_2 {
    public final Object owner;

    public BillingAndTokenHandler(Object obj) {
        this.owner = obj;
    }

    public final void onSkuDetailsResponse(com.android.billingclient.api.a_2 billingResult, ArrayList skuDetailsList) {
        Suspender suspender = (Suspender) this.owner;
        L4.k_2.e(billingResult, "billingResult");
        Object match = null;
        // Response code 0 means success; any other code resolves null without looking at the list.
        if (billingResult.a == 0) {
            if (skuDetailsList != null) {
                Iterator iterator = skuDetailsList.iterator();
                while (iterator.hasNext()) {
                    Object candidate = iterator.next();
                    // Matches on the productId field of each entry's JSON, and the break keeps
                    // only the first match.
                    if (L4.k_2.a(((SkuDetails) candidate).b.optString("productId"), "com.minotec.net.puzzleplus.subscription")) {
                        match = candidate;
                        break;
                    }
                }
            }
            suspender.resolve(match);
            return;
        }
        suspender.resolve(null);
    }

    @Override
    public final Object e(v2.i_2 task) throws IOException {
        Bundle bundle = (Bundle) task.k();
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // Checks run in order: registration_id comes before unregistered, which comes before
        // error, so a bundle that carries several keys yields the first one found.
        String string = bundle.getString("registration_id");
        if (string != null) {
            return string;
        }
        String unregistered = bundle.getString("unregistered");
        if (unregistered != null) {
            return unregistered;
        }
        String error = bundle.getString("error");
        // An "RST" error is renamed to INSTANCE_ID_RESET, and other error strings pass through as
        // the exception message. A bundle with none of the three keys is logged and then reported
        // as SERVICE_NOT_AVAILABLE, the same as a null bundle.
        if ("RST".equals(error)) {
            throw new IOException("INSTANCE_ID_RESET");
        } else if (error != null) {
            throw new IOException(error);
        } else {
            Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }
}
