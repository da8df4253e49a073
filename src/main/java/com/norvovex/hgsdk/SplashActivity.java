/*
 * When the SDK splash ends, starts HgSdkAgent and finishes itself, so the splash leaves the back
 * stack.
 */
package com.norvovex.hgsdk;

import android.content.Intent;

import com.kr.libcommon.SdkSplashActivity;

public class SplashActivity extends SdkSplashActivity {

    @Override
    public void onSplashStop() {
        Intent intent = new Intent(SplashActivity.this, HgSdkAgent.class);
        startActivity(intent);
        finish();
    }

}
