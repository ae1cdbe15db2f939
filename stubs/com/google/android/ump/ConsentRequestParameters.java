// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), NOT the
// real library: no registry here serves it, so this plain class takes its place. Consent is
// always "not required" and it never shows a consent form.
package com.google.android.ump;

/** Parameters of a consent information update; the stand-in reads none of them. */
public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        /**
         * Ignored here; the library sends this flag with the request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
