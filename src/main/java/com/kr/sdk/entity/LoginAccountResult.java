/*
 * Carries the reply of every login path. SDKLogin.saveDB copies data into an SdkUser row keyed by
 * the account id and skips replies whose data is null. All fields are private with accessors
 * except firstLgn, which is public and also has them.
 */
package com.kr.sdk.entity;

/**
 * Reply of every login and of the auto login. code 0 is success; 41000 asks for the captcha;
 * 10001 and 20000 mean the auto-login token is no longer valid.
 */
public class LoginAccountResult {
    /**
     * Boxed, so a reply without a code gives null; compare with equals, or unbox only after a null
     * check.
     */
    private Integer code;
    private String msg;
    private DataDTO data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * code is the one-time code traded for an access token at getToken.lg; token is the
     * long-lived auto-login token; firstLgn is 1 on the account's first login.
     */
    public static class DataDTO {
        /**
         * Shares its name with the outer status code but is a String; the two are unrelated.
         */
        private String code;
        private String username;
        private String cuid;
        /**
         * SDKLogin.saveDB turns this id into the puid string that keys the saved-account table;
         * for example, 12345 becomes "12345".
         */
        private int id;
        /**
         * SDKLogin auto-logins a saved account of loginType 3 even without a token; every other
         * type needs one.
         */
        private int loginType;
        private String thirdNickName;
        private String email;
        /**
         * May be empty; SDKLogin.saveDB then keeps the token already saved for the same account
         * instead of overwriting it.
         */
        private String token;
        private String realNameWay;
        /**
         * Public as well as exposed through getFirstLgn, so both paths read the same value.
         */
        public int firstLgn;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getCuid() {
            return cuid;
        }

        public void setCuid(String cuid) {
            this.cuid = cuid;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public String getThirdNickName() {
            return thirdNickName;
        }

        public void setThirdNickName(String thirdNickName) {
            this.thirdNickName = thirdNickName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * The age check this account still needs after login: "SDK", "bizsiren" or empty.
         */
        public String getRealNameWay() {
            return realNameWay;
        }

        public void setRealNameWay(String realNameWay) {
            this.realNameWay = realNameWay;
        }

        public int getFirstLgn() {
            return firstLgn;
        }

        public void setFirstLgn(int firstLgn) {
            this.firstLgn = firstLgn;
        }
    }
}
