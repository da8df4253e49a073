/*
 * Red-dot query result; AnnouncementManager always answers 0 with showRed.
 */
package com.kr.libcommon.listener;

public interface IinitializePostWebViewListener {
    void onPostWebViewData(int resultCode, String resultData);
}
