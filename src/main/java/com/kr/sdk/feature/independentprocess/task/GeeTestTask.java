/*
 * Runs the slider captcha in an activity of a separate process and reports the outcome through a
 * broadcast limited to this app's package, which IndependentProcessBroadcastReceiver picks up.
 * execute parses the JSON parameters, gets a captcha client from GeeTestSdk, registers success,
 * show and failure listeners, and then starts verification. Either outcome builds a GeeTestResult,
 * broadcasts it, and then releases the SDK and finishes the activity on the UI thread. A parse or
 * setup failure only finishes the activity, and no result is broadcast.
 */
package com.kr.sdk.feature.independentprocess.task;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.geetest.captcha.GTCaptcha4Client;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.sdk.feature.geetest.GeeTestSdk;
import com.kr.sdk.feature.independentprocess.IndependentProcessBroadcastReceiver;
import com.kr.sdk.feature.independentprocess.data.GeeTestParams;
import com.kr.sdk.feature.independentprocess.data.GeeTestResult;

/**
 * Description: 在独立进程中执行滑块的验证码步骤
 */
public class GeeTestTask extends BaseTask {

    private final static String TAG = "GeeTestTask";

    @Override
    public void execute(final Activity activity, String extraParams) {
        try {
            // Malformed JSON makes this throw, and the catch below logs the message and closes the
            // activity.
            final GeeTestParams params = JSON.parseObject(extraParams).toJavaObject(GeeTestParams.class);
            GTCaptcha4Client gtCaptcha4Client = GeeTestSdk.getInstance().getGtCaptcha4Client(activity);
            if (gtCaptcha4Client != null) {
                gtCaptcha4Client.addOnSuccessListener((isSuccess, result) -> {
                    // A callback with isSuccess false sends nothing and leaves the activity open;
                    // only a later success or the failure listener ends it.
                    if (!isSuccess) {
                        return;
                    }

                    GeeTestResult testResult = new GeeTestResult();
                    testResult.setResult(result);
                    testResult.setWhat(params.getWhat());
                    sendResultBroadcast(activity, testResult);
                    releaseGeeTest(activity);
                    EventsReportedUtil.getInstance().slideCaptchaPass(params.getScene());
                })
                        .addOnWebViewShowListener(() -> EventsReportedUtil.getInstance().slideCaptchaShow(params.getScene()))

                        .addOnFailureListener(errorJson -> {
                            GeeTestResult testResult = new GeeTestResult();
                            testResult.setWhat(params.getWhat());
                            testResult.setErrorJson(errorJson);
                            sendResultBroadcast(activity, testResult);
                            releaseGeeTest(activity);
                            EventsReportedUtil.getInstance().slideCaptchaShowFail(errorJson);
                        })
                        .verifyWithCaptcha();
            } else {
                // Without a client no captcha runs and no result is broadcast; the activity is
                // simply closed.
                activity.finish();
            }
        } catch (Exception e) {
            CpLogger.e(TAG, e.getMessage());
            activity.finish();
        }
    }

    /**
     * 发送滑块执行结果
     */
    private void sendResultBroadcast(Activity activity, GeeTestResult result) {
        Intent intent = new Intent(IndependentProcessBroadcastReceiver.ACTION);
        // Limiting the broadcast to this app's package keeps other apps from receiving the token.
        // The task name tells the receiving side which task the JSON result belongs to.
        intent.setPackage(activity.getPackageName());
        intent.putExtra(IndependentProcessBroadcastReceiver.EXTRA_TASK_NAME, "TASK_SHOW_GEE_TEST");
        intent.putExtra(IndependentProcessBroadcastReceiver.EXTRA_PARAMS, JSON.toJSONString(result));
        activity.sendBroadcast(intent);
    }

    /**
     * 销毁滑块并关闭界面
     */
    private void releaseGeeTest(final Activity activity) {
        // Both steps are posted to the UI thread, whatever thread the listener ran on. The SDK is
        // released before the activity finishes.
        activity.runOnUiThread(() -> {
            GeeTestSdk.getInstance().release();
            activity.finish();
        });
    }
}
