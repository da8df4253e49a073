/*
 * Holds the constant that names the payment channel used by the pay flow.
 */
package com.kr.pay;

public class KrPayConstants {
    /** 支付渠道名，与支付服务端的支付方式对应 */
    public static final String CHANNEL_NAME = "google";
}
