/*
 * The data is nested three levels deep: the reply's data holds a list of PayType entries, and each
 * entry names one pay channel. Each level is null until set, so reaching a channel name means
 * checking getData(), then getPayTypes(), then each entry.
 */
package com.kr.libcommon.model;

import java.util.List;

/**
 * Reply of the pay server's pay type query: the pay channels an order can be paid with.
 */
public class PayTypeResult extends BaseResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private List<PayType> payTypes;

        public List<PayType> getPayTypes() {
            return payTypes;
        }

        public void setPayTypes(List<PayType> payTypes) {
            this.payTypes = payTypes;
        }

        public static class PayType {
            private String channelName;

            public String getChannelName() {
                return channelName;
            }

            public void setChannelName(String channelName) {
                this.channelName = channelName;
            }
        }
    }
}
