package com.sdk.hgsdk;

/**
 * 资源索引类文件
 */

public final class R {

    private R() {
    }

    /**
     * 定义默认资源引用类：图片
     */
    public static final class drawable {
        private drawable() {
        }

        /**
         * 通知消息图标
         */
        public static final int pushicon = 0x7f0800db;

        public static final int sdk_logo=0x7f0800de;
    }

}
