// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), NOT the
// real library: no registry here serves it, so this plain class takes its place. Consent is
// always "not required" and it never shows a consent form.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of the consent platform. getConsentInformation answers "not required";
 * loadConsentForm always reports a failure (posted on the main looper), as no form is available.
 */
public final class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadConsentForm(Context context,
                                       OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        final FormError error = new FormError(0, "No consent form: consent is not required");
        // Always fails and ignores onSuccess; the library loads the configured form.
        new Handler(Looper.getMainLooper()).post(() -> onFailure.onConsentFormLoadFailure(error));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
