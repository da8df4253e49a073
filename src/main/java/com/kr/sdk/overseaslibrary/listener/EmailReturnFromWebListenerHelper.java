package com.kr.sdk.overseaslibrary.listener;

/**
 * Hands the email that the register / forgot-password web page returns to the login dialog that
 * opened the page. The dialog sets the listener before opening the page and clears it when it
 * closes; the page's result arrives from the web process on a binder thread.
 */
public class EmailReturnFromWebListenerHelper {
    private static volatile EmailReturnFromWebListener sListener;

    public interface EmailReturnFromWebListener {
        void onEmailReturn(String email);
    }

    public static void setEmailReturnFromWebListener(EmailReturnFromWebListener listener) {
        sListener = listener;
    }

    /**
     * Passes the email to the listener, if one is set; false when none is.
     */
    public static boolean notifyEmailReturn(String email) {
        EmailReturnFromWebListener listener = sListener;
        if (listener == null) {
            return false;
        }
        listener.onEmailReturn(email);
        return true;
    }
}
