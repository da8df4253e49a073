/*
 * Board result: AnnouncementManager sends -1 on failure, and 0 with showRed on close.
 */
package com.kr.libcommon.listener;

public interface IOpenPostWebViewListener {
    void onPostWebViewData(int resultCode, String resultData);
}
