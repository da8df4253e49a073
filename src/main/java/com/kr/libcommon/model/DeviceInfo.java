/*
 * Plain bean that pairs the two device ids; both are null until their setters are called.
 */
package com.kr.libcommon.model;

/**
 * Device ids: did is the SDK's device id, jyDid the GeeGuard device id.
 */
public class DeviceInfo {
    private String did;
    private String jyDid;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getJyDid() {
        return jyDid;
    }

    public void setJyDid(String jyDid) {
        this.jyDid = jyDid;
    }
}
