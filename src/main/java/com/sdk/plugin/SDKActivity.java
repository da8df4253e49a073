/*
 * Activity built on the Unity player that calls super and then the matching GameService method in
 * each overridden callback. onCreate calls GameService.Init with this activity and the saved
 * state. Two static methods log a string message and pass it to GameService; one of them returns
 * GameService's reply. Key events and generic motion events go first to an optional
 * IActivityControlListener. When the listener reports an event as handled, the default dispatch is
 * skipped.
 */
package com.sdk.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sdk.base.GameService;
import com.sdk.base.MsgService;
import com.unity3d.player.UnityPlayerActivity;

public class SDKActivity extends UnityPlayerActivity {
    private IActivityControlListener mControlListener;


    /**
     * Only logs and forwards; nothing is returned to the caller.
     */
    public static void GameSendMessageToSDK(String message) {

        Log.i(MsgService.LOG_TAG,"Android 收到来自 Unity 的消息："+message);
        GameService.gameSendMsgToSDKBy(message);
    }
    public static String GameSendMessageToSDKBackString(String message) {

        Log.i(MsgService.LOG_TAG,"Android 收到来自 Unity 的消息："+message);
        String backValue =  GameService.gameSendMsgToSDKBackString(message);
        // A null reply is replaced, so callers always receive a non-null string.
        if( null == backValue  ){
            backValue = "";
        }
        return backValue;
    }

    public void CallHomeKey()
    {
        // An ACTION_MAIN intent with CATEGORY_HOME opens the home screen. FLAG_ACTIVITY_NEW_TASK
        // starts it in its own task. This activity is not finished, only moved to the background.
        Intent backHome = new Intent(Intent.ACTION_MAIN);
        backHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backHome.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(backHome);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first, so the base activity is set up before Init receives it.
        super.onCreate(savedInstanceState);
        GameService.Init(this, savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameService.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameService.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        GameService.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameService.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GameService.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameService.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameService.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The base onResume and focus-gain handlers also run here directly. The system still calls
        // onStart and onResume after onRestart, so the base onResume runs twice on a restart.
        // GameService.onResume is not called at this point.
        super.onResume();
        super.onWindowFocusChanged(true);
        GameService.onRestart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameService.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameService.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameService.onWindowFocusChanged(hasFocus);
    }

    /**
     * 设置控制监听器
     *
     * @param listener IActivityControlListener
     */
    public void setControlListener(IActivityControlListener listener) {
        // Only one listener is held; a new one replaces the old, and null clears it.
        this.mControlListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean handled = false;
        if (this.mControlListener != null) {
            handled = this.mControlListener.dispatchKeyEvent(keyEvent);
        }
        // The || short-circuits: when the listener returns true, super.dispatchKeyEvent is not
        // called, so the event never reaches the default handling.
        return handled || super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent genericMotionEvent) {
        boolean handled = false;
        if (this.mControlListener != null) {
            handled = this.mControlListener.dispatchGenericMotionEvent(genericMotionEvent);
        }
        // Uses the same rule as key events: a true result from the listener skips the default
        // dispatch.
        return handled || super.dispatchGenericMotionEvent(genericMotionEvent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GameService.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameService.onConfigurationChanged(newConfig);
    }


}
