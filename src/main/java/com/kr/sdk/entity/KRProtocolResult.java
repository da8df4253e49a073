/*
 * Parsed form of agreement.json, with one list for each place the links appear. The three bean
 * types have the same title and link shape but stay separate types.
 */
package com.kr.sdk.entity;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * agreement.json: the protocol links shown at first launch (init), at login (login: terms of
 * service first, then the privacy policy) and in the privacy list.
 */
public class KRProtocolResult {
    public List<InitBean> init;
    public List<LoginBean> login;
    public List<PrivacyBean> privacy;

    public static class InitBean {
        public String title;
        public String link;
    }

    public static class LoginBean {
        public String title;
        public String link;
    }

    public static class PrivacyBean {
        public String title;
        public String link;
    }

    /**
     * The JSON of this result: ProtocolManager caches it and parses it back.
     */
    @Override
    public String toString() {
        // fastjson writes the public lists, so the text parses back into the same lists; a null
        // list is left out of the output.
        return JSON.toJSONString(this);
    }
}
