/*
 * Extends BaseResult with a list of Data entries, one for each of the game's goods ids. Here price
 * is a String, not a double as in ProductInfo, and it is kept exactly as it was set, beside
 * currencyCode.
 */
package com.kr.libcommon.model;

import java.util.List;

/**
 * Reply of the pay server's goods query: for each goods id of the game, the product id it has in the
 * pay channel (channelGoodsId) and the server's price.
 */
public class QueryProductResult extends BaseResult {
    /**
     * A list, unlike OrderResult's single object; it is null until setData is called.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String goodsId;
        private String channelGoodsId;
        /**
         * Text such as "4.99", held as given; this class neither parses nor rounds it.
         */
        private String price;
        private String currencyCode;

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getChannelGoodsId() {
            return channelGoodsId;
        }

        public void setChannelGoodsId(String channelGoodsId) {
            this.channelGoodsId = channelGoodsId;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }
    }
}
