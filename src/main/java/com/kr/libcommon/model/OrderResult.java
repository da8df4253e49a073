/*
 * Adds a nested Data, holding orderNum and channelGoodsId, to BaseResult's code and msg. Nothing
 * sets data by default, so it is null until setData is called.
 */
package com.kr.libcommon.model;

/**
 * Reply of the pay server's order creation: the SDK order number and the channel product to buy.
 */
public class OrderResult extends BaseResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String orderNum;
        /**
         * The product id in the pay channel, as opposed to the game's own productId in OrderInfo.
         */
        private String channelGoodsId;

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public String getChannelGoodsId() {
            return channelGoodsId;
        }

        public void setChannelGoodsId(String channelGoodsId) {
            this.channelGoodsId = channelGoodsId;
        }
    }
}
