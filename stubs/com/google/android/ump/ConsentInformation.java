// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), NOT the
// real library: no registry here serves it, so this plain class takes its place. Consent is
// "not required" unless a test's own call sets another status, and it never shows a consent form.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent state: consent is not required (status NOT_REQUIRED), ads may be requested and no
 * form is available. requestConsentInfoUpdate always succeeds, posted on the main looper.
 */
public final class ConsentInformation {
    private int consentStatus = ConsentStatus.NOT_REQUIRED;

    ConsentInformation() {
    }

    /** Test hook: the status reported from now on; nothing in the app calls it. */
    public void setConsentStatusForTest(int status) {
        consentStatus = status;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Params and onFailure are ignored; the library contacts its server and can fail.
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public boolean canRequestAds() {
        // Fixed; the library derives this from the consent status.
        return true;
    }

    /** Values of getConsentStatus() (GdprManager's callers compare it with 2 and 3). */
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
