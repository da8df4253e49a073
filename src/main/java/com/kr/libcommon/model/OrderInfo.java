/*
 * Plain bean of one purchase request: the game's order id and product, price and currency, goods
 * name, a callback URL, free-form extra parameters and the player's RoleInfo. Every field has a
 * getter and a setter with no checks, so missing values stay null, or 0.0 for price.
 */
package com.kr.libcommon.model;

/**
 * An order the game asks the SDK to pay: cpOrderId is the game's own order id.
 */
public class OrderInfo {
    private String cpOrderId;
    private String productId;
    private String callbackUrl;
    private String currency;
    private double price;
    private String goodsName;
    /**
     * Kept as one string; this class does not parse it.
     */
    private String extraParams;
    /**
     * Held by reference, so later changes to the same RoleInfo object show through this order.
     */
    private RoleInfo roleInfo;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
