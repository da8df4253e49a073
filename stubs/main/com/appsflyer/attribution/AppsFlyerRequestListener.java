/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener.
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDescription);
}
