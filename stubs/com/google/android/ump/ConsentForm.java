// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), NOT the
// real library: no registry here serves it, so this plain class takes its place. Consent is
// always "not required" and it never shows a consent form.
package com.google.android.ump;

import android.app.Activity;

/**
 * A consent form. The stand-in never has one (UserMessagingPlatform.loadConsentForm always
 * fails), so nothing implements this and no form is ever shown.
 */
public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
