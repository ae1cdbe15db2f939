// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), NOT the
// real library: no registry here serves it, so this plain class takes its place. Consent is
// always "not required" and it never shows a consent form.
package com.google.android.ump;

/** An error of a consent request or of the consent form. */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
