/*
 * Parcelable pair of URLs whose fields are final and are set only by the Parcel constructor, so an
 * instance here is built through CREATOR. writeToParcel and that constructor use the same order:
 * success first, then failed.
 */
package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result pages of a web pay page, carried to the web process in the INTENT_WEB_PAY extra: the
 * page closes when it reaches either URL.
 */
public class WebPayResult implements Parcelable {
    private final String successUrl;
    private final String failedUrl;

    /**
     * Reads successUrl and then failedUrl, the same order writeToParcel uses; reversing the reads
     * would swap the two pages.
     */
    protected WebPayResult(Parcel in) {
        successUrl = in.readString();
        failedUrl = in.readString();
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public String getFailedUrl() {
        return failedUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(successUrl);
        dest.writeString(failedUrl);
    }

    public static final Creator<WebPayResult> CREATOR = new Creator<WebPayResult>() {
        @Override
        public WebPayResult createFromParcel(Parcel in) {
            return new WebPayResult(in);
        }

        @Override
        public WebPayResult[] newArray(int size) {
            return new WebPayResult[size];
        }
    };
}
