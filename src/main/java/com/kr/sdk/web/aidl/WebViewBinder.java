/*
 * Answers the IWebAidlInterface callFunction call by packing its uid and msg into a Pair and
 * starting one handler chain, built once for each binder instance. Each handler shown in this
 * document checks the uid. When the uid is its own, it acts and returns a result string; otherwise
 * it returns null. Anything thrown while the chain runs is logged and reported to the caller as
 * FAIL, so no exception goes back across the binder.
 */
package com.kr.sdk.web.aidl;

import android.util.Log;
import android.util.Pair;

import com.kr.libcommon.IWebAidlInterface;
import com.kr.sdk.web.chain.BindAccountFun;
import com.kr.sdk.web.chain.CancelAccountFun;
import com.kr.sdk.web.chain.EmailReturnFun;
import com.kr.sdk.web.chain.EuropePrivacyAgreeFun;
import com.kr.sdk.web.chain.NewUpdateAnnouncementFun;
import com.kr.sdk.web.chain.SwitchAccountFun;
import com.kr.sdk.web.chain.WebHeartFun;
import com.kr.sdk.web.chain.WebLogoutFun;
import com.kr.sdk.web.chain.WebNewOpenPageFun;
import com.kr.sdk.web.chain.base.BaseChain;
import com.kr.sdk.web.chain.base.Chain;
import com.kr.sdk.web.chain.life.LifeOnDismissFun;
import com.kr.sdk.web.chain.life.LifeOnLoadUrlFun;
import com.kr.sdk.web.chain.life.LifeOnPageFinishedFun;
import com.kr.sdk.web.chain.life.LifeOnShowFailFun;
import com.kr.sdk.web.chain.life.LifeOnShowSuccessFun;

public class WebViewBinder extends IWebAidlInterface.Stub {
    public static String TAG = "krsdk.webBinder";

    /**
     * Handlers are passed to Chain.chain in this order, and the final field means the same chain
     * serves every call made to this binder.
     */
    private final BaseChain<Pair<String, String>, String> chain = Chain.chain(
            new LifeOnLoadUrlFun(),//load url
            new LifeOnDismissFun(),//销毁WebDialog
            new LifeOnPageFinishedFun(),//website onPageFinished
            new LifeOnShowFailFun(),//website onPageShowFail
            new LifeOnShowSuccessFun(),//webDialog onShow
            new NewUpdateAnnouncementFun(),
            new WebLogoutFun(),//登出
            new WebNewOpenPageFun(),//打开其它网页
            new BindAccountFun(),
            new WebHeartFun(),
            new CancelAccountFun(),
            new EuropePrivacyAgreeFun(),//隐私协议同意
            new EmailReturnFun(),
            new SwitchAccountFun()//切换账号
    );


    @Override
    public String callFunction(String uid, String msg) {
        try {
            return chain.start(new Pair<>(uid, msg));
        } catch (Throwable e) {
            Log.e("krsdk", "?? " + Log.getStackTraceString(e));
        }
        return "FAIL";
    }

}
