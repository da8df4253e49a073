/*
 * At application start, registers the protocol-agreement listener and sets the SDK language to
 * "ja".
 */
package com.norvovex.hgsdk;

import com.kr.libcommon.api.KrApplication;

public class SDKApplication extends KrApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        HgSdkAgent.SetProtocolListener();
        HgSdkAgent.SetLanguage("ja");
    }

}
