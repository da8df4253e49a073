/*
 * The presenter gets the code and the password in plain form along with the window attach and
 * detach events; the view only has to close its loading state.
 */
package com.kr.sdk.feature.preamblecode;

/**
 * View and presenter of the preamble-code (transfer code) login.
 */
public interface PreambleCodeContract {

    interface View {
        void closeLoading();
    }

    interface Presenter {
        void login(String preambleCode, String plainPassword);

        void onAttachedToWindow();

        void onDetachedFromWindow();
    }
}
