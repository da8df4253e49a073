/*
 * Plain bean with a getter and a setter for each int; both stay 0 when unset, and 0 names neither
 * login.
 */
package com.kr.sdk.feature.independentprocess.data;

/**
 * What the captcha task is started with: scene is the login that asked for it (7 email, 8
 * preamble code), what the screen to answer (copied into GeeTestResult).
 */
public class GeeTestParams {
    private int scene;
    private int what;

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }
}
