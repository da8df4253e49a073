/*
 * Links a WebView file request to an image picker activity and back. mUploadMessageAboveL holds
 * the single callback awaiting an answer; deliver answers it and clears it, so each callback hears
 * at most one value. The hosting activity must call setUploadMessageAboveL, then uploadPicture,
 * and later pass its onActivityResult here.
 */
package com.kr.libcommon.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.kr.libcommon.tools.LogUtil;

/**
 * Lets a page's file input pick images: uploadPicture opens the system picker, and the activity's
 * result hands the chosen files (or null when cancelled) to the page's callback. The page always
 * gets an answer, since a WebView opens no second chooser before the first one is answered.
 */
public class FileChooser {
    private static final String TAG = "FileChooser";
    /**
     * Differs from the login request codes (10011, 140, 10086) that share the activity's results.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 10210;

    private final Activity mActivity;
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    public FileChooser(Activity activity) {
        mActivity = activity;
    }

    /**
     * A callback still waiting is answered with null first.
     */
    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        // Answering the old callback keeps the WebView from waiting on it forever.
        deliver(null);
        mUploadMessageAboveL = uploadMessageAboveL;
    }

    public void uploadPicture() {
        // Without an activity, the page is told at once that no file was chosen.
        if (mActivity == null) {
            deliver(null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Lets the user choose several images in one pick.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            // The chooser has no title; startActivityForResult can throw, for example
            // ActivityNotFoundException when no app handles GET_CONTENT.
            mActivity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_CHOOSER);
        } catch (Exception e) {
            LogUtil.e(TAG, "no picker: " + e);
            deliver(null);
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Other request codes leave the waiting callback untouched.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Several picks arrive in ClipData, and a single pick may arrive only in getData; a
            // cancel or an empty result stays null, which the page reads as no file.
            if (clipData != null && clipData.getItemCount() > 0) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    result[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        deliver(result);
    }

    private void deliver(Uri[] result) {
        if (mUploadMessageAboveL != null) {
            ValueCallback<Uri[]> callback = mUploadMessageAboveL;
            // The field is cleared before the call, so a callback that registers a new one from
            // inside onReceiveValue does not have it wiped out.
            mUploadMessageAboveL = null;
            callback.onReceiveValue(result);
        }
    }
}
