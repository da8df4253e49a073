/*
 * A lazily created singleton that owns at most one captcha client at a time. Each
 * getGtCaptcha4Client call destroys the previous client before building a new one from the
 * configured captcha id, so listeners must be added to each returned client. Both methods
 * synchronise on the instance, so a release cannot interleave with a rebuild.
 */
package com.kr.sdk.feature.geetest;

import android.app.Activity;
import android.text.TextUtils;

import com.geetest.captcha.GTCaptcha4Client;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.CpLogger;

/**
 * Holds the one GeeTest captcha client of the independent process, made with the captcha id of
 * the SDK config. release destroys it.
 */
public class GeeTestSdk {
    private static final String TAG = "GeeTestSdk";

    private GTCaptcha4Client mClient;

    private GeeTestSdk() {
    }

    public static GeeTestSdk getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final GeeTestSdk instance = new GeeTestSdk();
    }

    /**
     * A new client, initialised and without listeners; null when there is no captcha id.
     */
    public synchronized GTCaptcha4Client getGtCaptcha4Client(Activity activity) {
        ConfingInfo config = CommonUtils.getConfig();
        String captchaId = config == null ? null : config.getKrJiYanCaptchaId();
        // On this early return the previous client is kept, not released.
        if (activity == null || TextUtils.isEmpty(captchaId)) {
            CpLogger.e(TAG, "no captcha id");
            return null;
        }
        // Destroying the old client first means it and its listeners never outlive the new one.
        release();
        mClient = GTCaptcha4Client.getClient(activity).init(captchaId);
        return mClient;
    }

    public synchronized void release() {
        if (mClient != null) {
            mClient.destroy();
            mClient = null;
        }
    }
}
