/*
 * Parcelable carrier of two ints and two strings across the process boundary. writeToParcel and
 * the Parcel constructor must keep the same order (isLogin, from, roleId, serverId), because
 * Parcel reads are positional. Android uses CREATOR to rebuild the object on the receiving side.
 */
package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The customer-service request as the web process gets it (INTENT_WEB_CUSTOM): login state, where
 * the user came from (CustomerServiceParams.From) and the role. It goes back to the main process as
 * JSON with the page's show success.
 */
public class WebCustomerServiceParams implements Parcelable {
    /**
     * An int flag written with writeInt; this class places no range on it.
     */
    private int mIsLogin;
    private int mFrom;
    private String mRoleId;
    private String mServerId;

    public WebCustomerServiceParams(int isLogin, int from, String roleId, String serverId) {
        mIsLogin = isLogin;
        mFrom = from;
        mRoleId = roleId;
        mServerId = serverId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping two reads would
     * silently exchange the two ints or the two strings.
     */
    protected WebCustomerServiceParams(Parcel in) {
        mIsLogin = in.readInt();
        mFrom = in.readInt();
        mRoleId = in.readString();
        mServerId = in.readString();
    }

    public int getmIsLogin() {
        return mIsLogin;
    }

    public int getmFrom() {
        return mFrom;
    }

    public String getmRoleId() {
        return mRoleId;
    }

    public String getmServerId() {
        return mServerId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIsLogin);
        dest.writeInt(mFrom);
        // writeString accepts null, so a missing role id or server id arrives as null on the other
        // side.
        dest.writeString(mRoleId);
        dest.writeString(mServerId);
    }

    public static final Creator<WebCustomerServiceParams> CREATOR = new Creator<WebCustomerServiceParams>() {
        @Override
        public WebCustomerServiceParams createFromParcel(Parcel in) {
            return new WebCustomerServiceParams(in);
        }

        @Override
        public WebCustomerServiceParams[] newArray(int size) {
            return new WebCustomerServiceParams[size];
        }
    };
}
