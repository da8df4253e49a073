/*
 * Holds the parsed init reply that SDKInit keeps. MarketingReporter reads clientSwitch from it to
 * choose the platforms that receive events. The nested beans mirror the reply's JSON: a block of
 * switches, a block of URLs and a block with one entry per login way.
 */
package com.kr.sdk.entity;

/**
 * Reply of init: code 0 is success; timestamp is the server time; data holds the switches, the
 * web page URLs and the login ways that the server turns on.
 */
public class InitResult {
    public Integer code;
    public String msg;
    /**
     * Primitive, so a reply without a timestamp reads as 0.
     */
    public long timestamp;
    public DataBean data;

    public static class DataBean {
        public ClientSwitch clientSwitch;
        public ClientUrl clientUrl;
        public ThirdLoginBean thirdLogin;
        /**
         * ageCheckBox and regionMinAge are primitives, so a reply without them reads as false and
         * 0.
         */
        public boolean ageCheckBox;
        public int regionMinAge;

        /**
         * These are the only accessors in DataBean; every other field is read and written
         * directly.
         */
        public ClientSwitch getClientSwitch() {
            return clientSwitch;
        }

        public void setClientSwitch(ClientSwitch clientSwitch) {
            this.clientSwitch = clientSwitch;
        }

        /**
         * MarketingReporter sends to AppsFlyer, Firebase or Facebook only while marketAppsFlyer,
         * marketFirebase or marketFacebook is true.
         */
        public static class ClientSwitch {
            public boolean kefu;
            public boolean clientFocus;
            public boolean webAccelerated;
            public boolean td;
            public boolean marketAppsFlyer;
            public boolean marketFirebase;
            public boolean marketFacebook;
            public boolean didGt;
        }

        public static class ClientUrl {
            public String accCenterUrl;
            public String emailSystemUrl;
            public String bizsiren;
        }

        /**
         * One entry per login way; a way is on when its enabled is 1.
         */
        public static class ThirdLoginBean {
            public LoginWay qrLogin;
            public LoginWay emailReg;
            public LoginWay preambleCodeLogin;
            public LoginWay googleLogin;
            public LoginWay fbLogin;
            public LoginWay twitterLogin;
            public LoginWay lineLogin;
            public LoginWay naverLogin;
            public LoginWay tourist;
        }

        /**
         * A login way missing from the reply leaves its ThirdLoginBean field null, so readers
         * check for null before reading enabled.
         */
        public static class LoginWay {
            public int enabled;
        }
    }
}
