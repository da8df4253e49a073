package com.sdk.testchannel;

/**
 * 资源索引类文件
 */

public final class R {

    private R() {
    }

    /**
     * 定义默认资源引用类：字符串
     */
    public static final class string {
        private string() {
        }

        /**  FaceBook的 APP Id */
        public static final int facebook_app_id = 0x7f100052;
        /**  FaceBook的 FaceBook客户端 Token */
        public static final int facebook_client_token = 0x7f100053;
        /**  Google 的 Token */
        public static final int google_token = 0x7f10005d;
        /**  line_id */
        public static final int line_channel_id = 0x7f1000d5;

        public static final int app_flyers_app_id = 0x7f100026;

        public static final int twitter_appKey = 0x7f10010d;

        public static final int twitter_appSecret = 0x7f10010e;

        public static final int fb_login_protocol_scheme = 0x7f100054;

    }

}
