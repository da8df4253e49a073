/*
 * Drives the preamble-code login for its dialog view: the password goes through
 * Md5Code.encodePassword once, is sent with the code through SDKHttpApi, and the view's loading
 * state is closed on success and on error. The code and hashed password are kept in fields so
 * that, when a result arrives on the TASK_SHOW_GEE_TEST channel, the same request can be sent
 * again with the returned value. The view must forward its attach and detach hooks so the
 * presenter listens on that channel only while the dialog is on screen.
 */
package com.kr.sdk.feature.preamblecode.presenter;

import com.alibaba.fastjson.JSON;
import com.kr.sdk.feature.independentprocess.IndependentProcessEventListener;
import com.kr.sdk.feature.independentprocess.IndependentProcessEventManager;
import com.kr.sdk.feature.independentprocess.data.GeeTestResult;
import com.kr.sdk.feature.preamblecode.PreambleCodeContract;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.tools.Md5Code;

public class PreambleCodePresenter implements IndependentProcessEventListener, PreambleCodeContract.Presenter {
    private final PreambleCodeContract.View mView;
    /**
     * Last code and hashed password sent; onIndependentProcessResult reuses them to repeat the
     * request.
     */
    private String mPreambleCode;
    private String mEncryptPassword;

    public PreambleCodePresenter(PreambleCodeContract.View view) {
        mView = view;
    }

    @Override
    public void login(String preambleCode, String plainPassword) {
        String encryptPassword = Md5Code.encodePassword(plainPassword);

        // The first attempt carries an empty verification result; a retry later supplies the value
        // from onIndependentProcessResult.
        doLogin(preambleCode, encryptPassword, "");
    }

    private void doLogin(String preambleCode, String encryptPassword, String geeTestResult) {
        // Stored before the request goes out, so a verification result that arrives afterwards can
        // resend the same credentials.
        mPreambleCode = preambleCode;
        mEncryptPassword = encryptPassword;

        SDKHttpApi.preambleCodeLogin(preambleCode, encryptPassword, geeTestResult, new SDKHttpApi.CallBack() {
            @Override
            public void onSuccess(Object data) {
                if (mView != null) {
                    mView.closeLoading();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (mView != null) {
                    mView.closeLoading();
                }

                // Failures are passed to the login listener through KuroLoginManger; success only
                // closes the loading view here.
                KuroLoginManger.ILoginListenerOnFail(errorMsg);
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        IndependentProcessEventManager.getInstance().register("TASK_SHOW_GEE_TEST", this);
    }

    @Override
    public void onDetachedFromWindow() {
        IndependentProcessEventManager.getInstance().unregister("TASK_SHOW_GEE_TEST", this);
    }

    @Override
    public void onIndependentProcessResult(String result) {
        GeeTestResult geeTestResult = JSON.parseObject(result, GeeTestResult.class);
        // On success the value is also kept in KRSDKManager before the stored credentials are sent
        // again; otherwise only the loading view is closed.
        if (geeTestResult.isSuccess()) {
            String geeTestValue = geeTestResult.getResult();
            KRSDKManager.getInstance().setGeeTestResult(geeTestValue);
            doLogin(mPreambleCode, mEncryptPassword, geeTestValue);
        } else {
            if (mView != null) {
                mView.closeLoading();
            }
        }
    }
}
