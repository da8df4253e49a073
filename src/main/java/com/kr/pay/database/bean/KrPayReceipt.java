/*
 * Plain bean that carries one receipt between the pay flow, ReceiptReporter and KrPayReceiptDao.
 * The DAO maps each field to a column of the same name, except reported. purchaseToken is the
 * identity that the DAO matches rows on.
 */
package com.kr.pay.database.bean;

/**
 * A Google Play purchase kept until it is reported to the pay server and consumed. reported is
 * 1 once the server has taken it (stored in the table's consumed column).
 */
public class KrPayReceipt {
    private String cpOrderId;
    private String sdkOrderId;
    private String signature;
    private String originalJson;
    /**
     * An int rather than a boolean because it is copied to and from an integer column as is.
     */
    private int reported;
    private String purchaseToken;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public int getReported() {
        return reported;
    }

    public void setReported(int reported) {
        this.reported = reported;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
