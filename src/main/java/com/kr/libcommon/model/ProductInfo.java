/*
 * Plain bean of one store product, with getters and setters for id, name, price and currency. desc
 * has a setter but no getter, so it can only be seen through toString.
 */
package com.kr.libcommon.model;

/**
 * One product of the store, with its price in the store's currency.
 */
public class ProductInfo {
    private String goodsId;
    private String name;
    private String desc;
    private double price;
    private String currency;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // Lists all five fields and prints unset ones as null; a bean with only goodsId "g1" gives
        // name='null', desc='null', price=0.0, currency='null'.
        return "ProductInfo{goodsId='" + goodsId + "', name='" + name + "', desc='" + desc + "', price=" + price
                + ", currency='" + currency + "'}";
    }
}
