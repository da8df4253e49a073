/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so the two stay in step. Any field added later must be written and read in the same
 * order in both.
 */
package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common settings of a web page, carried to the web process in the INTENT_WEB_CONFIG extra. It has
 * no settings yet.
 */
public class KRWebViewConfig implements Parcelable {

    public KRWebViewConfig() {
    }

    protected KRWebViewConfig(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * CREATOR is what Android uses to rebuild the object from the Parcel when the extra is read.
     */
    public static final Creator<KRWebViewConfig> CREATOR = new Creator<KRWebViewConfig>() {
        @Override
        public KRWebViewConfig createFromParcel(Parcel in) {
            return new KRWebViewConfig(in);
        }

        @Override
        public KRWebViewConfig[] newArray(int size) {
            return new KRWebViewConfig[size];
        }
    };
}
