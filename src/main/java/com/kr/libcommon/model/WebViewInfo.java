/*
 * Carries six values for opening a web page: header visibility, orientation, title, URL, extra
 * parameters as a JSON string and a logged-in flag. As a Parcelable it can pass between Android
 * components. writeToParcel, the Parcel constructor and readFromParcel all use the same field
 * order, which lets CREATOR rebuild the object on the receiving side.
 */
package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebViewInfo implements Parcelable {
    private int headVisibility;
    private int orientation;
    /**
     * Both constructors overwrite this empty default, so the title can still be null when null was
     * passed in or parcelled.
     */
    private String webViewTitle = "";
    private String url;
    private String otherParamsJson;
    private boolean isLogined;

    /**
     * Reads in the order writeToParcel writes; changing one side alone mixes up fields or misreads
     * their types.
     */
    protected WebViewInfo(Parcel in) {
        headVisibility = in.readInt();
        orientation = in.readInt();
        webViewTitle = in.readString();
        url = in.readString();
        otherParamsJson = in.readString();
        // The flag travels as one byte, and any non-zero byte reads back as true.
        isLogined = in.readByte() != 0;
    }
    public WebViewInfo(int headVisibility, int orientation, String webViewTitle, String url, String otherParamsJson, boolean isLogined) {
        this.headVisibility = headVisibility;
        this.orientation = orientation;
        this.webViewTitle = webViewTitle;
        this.url = url;
        this.otherParamsJson = otherParamsJson;
        this.isLogined = isLogined;
    }

    public int getHeadVisibility() {
        return headVisibility;
    }

    public void setHeadVisibility(int headVisibility) {
        this.headVisibility = headVisibility;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getWebViewTitle() {
        return webViewTitle;
    }

    public void setWebViewTitle(String webViewTitle) {
        this.webViewTitle = webViewTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOtherParamsJson() {
        return otherParamsJson;
    }

    public void setOtherParamsJson(String otherParamsJson) {
        this.otherParamsJson = otherParamsJson;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(headVisibility);
        dest.writeInt(orientation);
        dest.writeString(webViewTitle);
        dest.writeString(url);
        dest.writeString(otherParamsJson);
        dest.writeByte((byte) (isLogined ? 1 : 0));
    }
    /**
     * Refills an existing instance in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        headVisibility = in.readInt();
        orientation = in.readInt();
        webViewTitle = in.readString();
        url = in.readString();
        otherParamsJson = in.readString();
        isLogined = in.readByte() != 0;
    }
    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild instances when
     * unparcelling.
     */
    public static final Creator<WebViewInfo> CREATOR = new Creator<WebViewInfo>() {
        @Override
        public WebViewInfo createFromParcel(Parcel in) {
            return new WebViewInfo(in);
        }

        @Override
        public WebViewInfo[] newArray(int size) {
            return new WebViewInfo[size];
        }
    };
}
