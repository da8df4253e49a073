// Stand-in for the SDK server's own endpoints (the paths of com.kr.sdk.constans.ApiUrl and
// getToken.lg): init, the logins, tokens, binds, device bind, GeeGuard, role, real name, region,
// customer-service red dot, the protocol file and the web pages the init reply points at.
// Replies follow from the state kept here and from what each request sends.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the SDK's HTTP endpoints from in-memory accounts and tokens, and clears all of them when
 * the server resets. Every login (email, preamble code, guest device, or a provider token written
 * as provider:name) ends in loginReply. loginReply issues a five-minute one-use code and an
 * auto-login token, and it sets firstLgn only on an account's first login. getToken trades that
 * code for an access token, and the bind, device, role, real-name and red-dot calls find their
 * account from it through session. Expired grants are dropped when they are looked up. After a
 * wrong password, the next try on that key needs a passed captcha whose pass token works only
 * once.
 */
public final class SdkApi {
    public static final int OK = 0;
    public static final int ERR_PARAM = 10000;
    public static final int ERR_AUTO_TOKEN = 10001;
    public static final int ERR_ACCESS_TOKEN = 20000;
    public static final int ERR_BIND = 30001;
    public static final int ERR_PASSWORD = 40001;
    public static final int ERR_NO_ACCOUNT = 40002;
    public static final int ERR_CAPTCHA = 41000;
    public static final int ERR_AGE = 50001;

    public static final String PROTOCOL_PREFIX = "/protocol/";
    public static final String[] PROVIDERS = {"google", "facebook", "twitter", "line", "naver"};
    private static final String[] DEVICE_KEYS = {"did", "devId", "deviceId", "dn", "aid"};
    private static final Map<String, Integer> LOGIN_TYPES = new HashMap<>();

    static {
        LOGIN_TYPES.put("guest", 3);
        LOGIN_TYPES.put("email", 13);
        LOGIN_TYPES.put("line", 14);
        LOGIN_TYPES.put("facebook", 16);
        LOGIN_TYPES.put("twitter", 17);
        LOGIN_TYPES.put("google", 18);
        LOGIN_TYPES.put("naver", 20);
        LOGIN_TYPES.put("preamble", 21);
    }

    /** An account; its fields are for reading. */
    public static final class Account {
        public final int id;
        public final String cuid;
        public final String username;
        public final String email;
        public final String thirdNickName;
        String passwordMd5;
        int logins;
        public final Map<String, String> binds = new LinkedHashMap<>();
        public final Set<String> devices = new HashSet<>();
        public final List<JSONObject> roles = new ArrayList<>();
        public String birthday;

        Account(int id, String username, String email, String thirdNickName) {
            this.id = id;
            this.cuid = "cu" + id;
            this.username = username;
            this.email = email;
            this.thirdNickName = thirdNickName;
        }
    }

    private static final class Grant {
        final Account account;
        final int loginType;
        final long expiresAt;

        Grant(Account account, int loginType, long expiresAt) {
            this.account = account;
            this.loginType = loginType;
            this.expiresAt = expiresAt;
        }
    }

    private final SdkServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Account> byProvider = new HashMap<>();
    private final Map<String, Account> byPreamble = new HashMap<>();
    private final Map<String, String> preamblePasswords = new HashMap<>();
    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Grant> autoTokens = new HashMap<>();
    private final Set<String> captchaNeeded = new HashSet<>();
    private final Set<String> usedPassTokens = new HashSet<>();
    private final Map<String, String> geeGuard = new HashMap<>();

    SdkApi(SdkServer server) {
        this.server = server;
        server.onReset(this::clear);
        server.route("/sdk/init", this::init);
        server.route("/sdkcom/v2/auth/getToken.lg", this::getToken);
        server.route("/sdk/login/email", this::emailLogin);
        server.route("/sdk/login/preamble", this::preambleLogin);
        server.route("/sdk/login/guest", this::guestLogin);
        server.route("/sdk/login/auto", this::autoLogin);
        server.route("/sdk/login/google", r -> providerLogin(r, "google", r.param("idToken")));
        server.route("/sdk/login/facebook", r -> providerLogin(r, "facebook", r.param("token")));
        server.route("/sdk/login/twitter", r -> providerLogin(r, "twitter", r.param("oauthToken")));
        server.route("/sdk/login/line", r -> providerLogin(r, "line", r.param("accessToken")));
        server.route("/sdk/login/naver", r -> providerLogin(r, "naver", r.param("token")));
        server.route("/sdk/bind/google", r -> bind(r, "google", r.param("idToken")));
        server.route("/sdk/bind/facebook", r -> bind(r, "facebook", r.param("token")));
        server.route("/sdk/bind/twitter", r -> bind(r, "twitter", r.param("oauthToken")));
        server.route("/sdk/bind/line", r -> bind(r, "line", r.param("accessToken")));
        server.route("/sdk/bind/naver", r -> bind(r, "naver", r.param("token")));
        server.route("/sdk/bind/status", this::bindStatus);
        server.route("/sdk/device/bind", this::bindDevice);
        server.route("/sdk/device/status", this::bindDeviceStatus);
        server.route("/sdk/geeguard/device", this::geeGuardDevice);
        server.route("/sdk/geeguard/account", this::geeGuardAccount);
        server.route("/sdk/token/check", this::tokenCheck);
        server.route("/sdk/role", this::roleInfo);
        server.route("/sdk/realname", this::realName);
        server.route("/sdk/region/europe", this::europeUser);
        server.route("/sdk/kefu/reddot", this::redDot);
        server.route(PROTOCOL_PREFIX, this::protocol);
        server.route("/page/", r -> SdkServer.Reply.html(r.path.substring(r.path.lastIndexOf('/') + 1)
                .replace(".html", "")));
    }

    private void clear() {
        for (Map<?, ?> map : List.of(byEmail, byDevice, byProvider, byPreamble, preamblePasswords,
                codes, accessTokens, autoTokens, geeGuard)) {
            map.clear();
        }
        accounts.clear();
        captchaNeeded.clear();
        usedPassTokens.clear();
    }

    // ---- for tests and the runner ----

    /** Registers an email account; the server keeps the lower-case MD5 hex of the password. */
    public Account registerEmail(String email, String plainPassword) {
        synchronized (server.lock) {
            Account account = byEmail.get(email.toLowerCase());
            if (account == null) {
                account = newAccount(email, email, null);
                account.passwordMd5 = md5(plainPassword);
                byEmail.put(email.toLowerCase(), account);
            }
            return account;
        }
    }

    /**
     * Gives a preamble code and its password to the account with this id, or to a new account
     * when no account has it.
     */
    public Account registerPreambleCode(String code, String plainPassword, int accountId) {
        synchronized (server.lock) {
            Account account = account(accountId);
            if (account == null) {
                account = newAccount(code, null, null);
            }
            byPreamble.put(code, account);
            preamblePasswords.put(code, md5(plainPassword));
            return account;
        }
    }

    public Account account(int id) {
        synchronized (server.lock) {
            for (Account account : accounts) {
                if (account.id == id) {
                    return account;
                }
            }
            return null;
        }
    }

    public List<Account> accounts() {
        synchronized (server.lock) {
            return new ArrayList<>(accounts);
        }
    }

    /** The account an access token belongs to, or null when the token is unknown or expired. */
    public Account accountOf(String accessToken) {
        synchronized (server.lock) {
            Grant grant = live(accessTokens, accessToken);
            return grant == null ? null : grant.account;
        }
    }

    /** Ends every access token and auto-login token issued so far. */
    public void expireTokens() {
        synchronized (server.lock) {
            accessTokens.clear();
            autoTokens.clear();
        }
    }

    // ---- init, region, pages ----

    private Object init(SdkServer.Req r) {
        JSONObject settings = server.settings();
        JSONObject thirdLogin = new JSONObject();
        JSONObject ways = settings.getJSONObject("thirdLogin");
        for (String way : ways.keySet()) {
            JSONObject enabled = new JSONObject();
            enabled.put("enabled", ways.getIntValue(way));
            thirdLogin.put(way, enabled);
        }
        JSONObject data = new JSONObject();
        data.put("clientSwitch", settings.getJSONObject("clientSwitch"));
        data.put("clientUrl", settings.getJSONObject("clientUrl"));
        data.put("thirdLogin", thirdLogin);
        data.put("ageCheckBox", settings.getBooleanValue("ageCheckBox"));
        data.put("regionMinAge", settings.getIntValue("regionMinAge"));
        JSONObject reply = reply(settings.getIntValue("initCode"), settings.getString("initMsg"), data);
        reply.put("timestamp", System.currentTimeMillis());
        return reply;
    }

    private Object europeUser(SdkServer.Req r) {
        if (empty(r.param("gameId"))) {
            return reply(ERR_PARAM, "gameId is missing", null);
        }
        return reply(OK, "", server.settings().getBooleanValue("europeUser"));
    }

    private Object protocol(SdkServer.Req r) {
        // /protocol/<gameId>/<channelId>/agreement.json
        String[] parts = r.path.substring(PROTOCOL_PREFIX.length()).split("/");
        if (parts.length != 3 || !parts[2].equals("agreement.json")) {
            return null;
        }
        String pages = r.base() + "/page/" + parts[0] + "/" + parts[1] + "/";
        JSONObject terms = link("Terms of Service", pages + "terms_of_service.html");
        JSONObject privacy = link("Privacy Policy", pages + "privacy_policy.html");
        JSONObject reply = new JSONObject();
        reply.put("init", List.of(terms, privacy));
        reply.put("login", List.of(terms, privacy));
        reply.put("privacy", List.of(privacy));
        return reply;
    }

    private static JSONObject link(String title, String link) {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("link", link);
        return json;
    }

    // ---- logins and tokens ----

    private Object emailLogin(SdkServer.Req r) {
        String email = r.param("email");
        String password = r.param("password");
        if (empty(email) || empty(password)) {
            return reply(ERR_PARAM, "Please enter your email and password.", null);
        }
        Account account = byEmail.get(email.toLowerCase());
        if (account == null) {
            return reply(ERR_NO_ACCOUNT, "This email is not registered.", null);
        }
        return passwordLogin(r, "email:" + email.toLowerCase(), account.passwordMd5, password,
                account, LOGIN_TYPES.get("email"));
    }

    private Object preambleLogin(SdkServer.Req r) {
        String code = r.param("preambleCode");
        String password = r.param("password");
        if (empty(code) || empty(password)) {
            return reply(ERR_PARAM, "Please enter the code and its password.", null);
        }
        Account account = byPreamble.get(code);
        if (account == null) {
            return reply(ERR_NO_ACCOUNT, "This code is not valid.", null);
        }
        return passwordLogin(r, "preamble:" + code, preamblePasswords.get(code), password,
                account, LOGIN_TYPES.get("preamble"));
    }

    /** After a wrong password the key needs a passed captcha before its next try. */
    private Object passwordLogin(SdkServer.Req r, String key, String expected, String password,
                                 Account account, int loginType) {
        if (captchaNeeded.contains(key)) {
            if (!captchaPassed(r)) {
                return reply(ERR_CAPTCHA, "Please complete the verification.", null);
            }
            captchaNeeded.remove(key);
        }
        if (!password.equals(expected)) {
            captchaNeeded.add(key);
            return reply(ERR_PASSWORD, "Incorrect password.", null);
        }
        return loginReply(account, loginType);
    }

    private boolean captchaPassed(SdkServer.Req r) {
        String lot = r.param("geetestLotNumber");
        String pass = r.param("geetestPassToken");
        if (empty(lot) || empty(pass) || empty(r.param("geetestCaptchaOutput"))
                || empty(r.param("geetestGenTime"))) {
            return false;
        }
        if (!pass.equals(sha256("geetest-standin:" + lot)) || usedPassTokens.contains(pass)) {
            return false;
        }
        usedPassTokens.add(pass);
        return true;
    }

    private Object guestLogin(SdkServer.Req r) {
        String device = device(r);
        if (empty(device) || empty(r.param("client_id"))) {
            return reply(ERR_PARAM, "The device id or client id is missing.", null);
        }
        Account account = byDevice.get(device);
        if (account == null) {
            account = newAccount(null, null, null);
            byDevice.put(device, account);
        }
        return loginReply(account, LOGIN_TYPES.get("guest"));
    }

    /** Sign-in stand-in tokens read "<provider>:<account name>". */
    private Object providerLogin(SdkServer.Req r, String provider, String token) {
        String name = providerName(provider, token);
        if (name == null) {
            return reply(ERR_PARAM, "The " + provider + " sign-in is not valid.", null);
        }
        Account account = byProvider.get(provider + ":" + name);
        if (account == null) {
            account = newAccount(name, null, name);
            account.binds.put(provider, name);
            byProvider.put(provider + ":" + name, account);
        }
        return loginReply(account, LOGIN_TYPES.get(provider));
    }

    private Object loginReply(Account account, int loginType) {
        JSONObject settings = server.settings();
        String code = newToken("code");
        codes.put(code, new Grant(account, loginType, System.currentTimeMillis() + 300_000L));
        String autoToken = newToken("auto");
        autoTokens.put(autoToken, new Grant(account, loginType,
                System.currentTimeMillis() + settings.getLongValue("autoTokenTtlSeconds") * 1000L));
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("username", account.username);
        data.put("cuid", account.cuid);
        data.put("id", account.id);
        data.put("loginType", loginType);
        data.put("thirdNickName", account.thirdNickName);
        data.put("email", account.email);
        data.put("firstLgn", account.logins == 0 ? 1 : 0);
        data.put("token", autoToken);
        // Until the account has given a birthday, the login asks for the age check the settings name.
        data.put("realNameWay", account.birthday == null ? settings.getString("realNameWay") : "");
        account.logins++;
        return reply(OK, "", data);
    }

    private Object autoLogin(SdkServer.Req r) {
        Grant grant = live(autoTokens, r.param("token"));
        if (grant == null) {
            return reply(ERR_AUTO_TOKEN, "Your sign-in has expired. Please sign in again.", null);
        }
        return loginReply(grant.account, grant.loginType);
    }

    private Object getToken(SdkServer.Req r) {
        JSONObject reply = new JSONObject();
        Grant grant = codes.remove(String.valueOf(r.param("code")));
        if (!"authorization_code".equals(r.param("grant_type"))
                || empty(r.param("client_id")) || empty(r.param("client_secret"))) {
            reply.put("codes", 1);
            reply.put("error_description", "invalid client or grant type");
        } else if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
            reply.put("codes", 2);
            reply.put("error_description", "the code is unknown, used or expired");
        } else {
            String token = newToken("at");
            accessTokens.put(token, new Grant(grant.account, grant.loginType, System.currentTimeMillis()
                    + server.settings().getLongValue("accessTokenTtlSeconds") * 1000L));
            reply.put("codes", 0);
            reply.put("access_token", token);
            reply.put("error_description", "");
        }
        return reply;
    }

    private Object tokenCheck(SdkServer.Req r) {
        JSONObject data = new JSONObject();
        data.put("valid", session(r) != null);
        return data.getBooleanValue("valid") ? reply(OK, "", data)
                : reply(ERR_ACCESS_TOKEN, "Your sign-in has expired.", data);
    }

    // ---- calls made with an access token ----

    private Object bind(SdkServer.Req r, String provider, String token) {
        Account account = session(r);
        if (account == null) {
            return tokenError();
        }
        String name = providerName(provider, token);
        if (name == null) {
            return reply(ERR_PARAM, "The " + provider + " sign-in is not valid.", null);
        }
        Account owner = byProvider.get(provider + ":" + name);
        if (owner != null && owner != account) {
            return reply(ERR_BIND, "This " + provider + " account is already linked to another account.", null);
        }
        String bound = account.binds.get(provider);
        if (bound != null && !bound.equals(name)) {
            return reply(ERR_BIND, "Another " + provider + " account is already linked.", null);
        }
        account.binds.put(provider, name);
        byProvider.put(provider + ":" + name, account);
        return reply(OK, "", null);
    }

    private Object bindStatus(SdkServer.Req r) {
        Account account = session(r);
        if (account == null) {
            return tokenError();
        }
        JSONObject data = new JSONObject();
        for (String provider : PROVIDERS) {
            data.put(provider, account.binds.containsKey(provider));
        }
        return reply(OK, "", data);
    }

    private Object bindDevice(SdkServer.Req r) {
        Account account = session(r);
        if (account == null) {
            return tokenError();
        }
        if (empty(device(r))) {
            return reply(ERR_PARAM, "The device id is missing.", null);
        }
        account.devices.add(device(r));
        return reply(OK, "", null);
    }

    private Object bindDeviceStatus(SdkServer.Req r) {
        Account account = session(r);
        if (account == null) {
            return tokenError();
        }
        JSONObject data = new JSONObject();
        data.put("bound", account.devices.contains(device(r)));
        return reply(OK, "", data);
    }

    private Object roleInfo(SdkServer.Req r) {
        Account account = session(r);
        if (account == null) {
            return tokenError();
        }
        String json;
        try {
            json = new String(Base64.getMimeDecoder().decode(String.valueOf(r.param("r_role"))),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return reply(ERR_PARAM, "r_role is not Base64.", null);
        }
        if (!md5("rOLe" + json + "jar").toUpperCase().equals(r.param("r_sign"))) {
            return reply(ERR_PARAM, "The role signature does not match.", null);
        }
        account.roles.add(com.alibaba.fastjson.JSON.parseObject(json));
        return reply(OK, "", null);
    }

    private Object realName(SdkServer.Req r) {
        Account account = session(r);
        if (account == null) {
            return tokenError();
        }
        String text = String.valueOf(r.param("birthday"));
        LocalDate birthday = null;
        for (String pattern : new String[]{"yyyy-MM-dd", "yyyyMMdd"}) {
            try {
                birthday = LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern));
                break;
            } catch (RuntimeException ignored) {
                // try the next form
            }
        }
        if (birthday == null || birthday.isAfter(LocalDate.now())) {
            return reply(ERR_PARAM, "Please enter a valid date of birth.", null);
        }
        int minAge = server.settings().getIntValue("regionMinAge");
        if (Period.between(birthday, LocalDate.now()).getYears() < minAge) {
            return reply(ERR_AGE, "You must be at least " + minAge + " years old.", null);
        }
        account.birthday = birthday.toString();
        return reply(OK, "", null);
    }

    private Object redDot(SdkServer.Req r) {
        if (session(r) == null) {
            return tokenError();
        }
        if (empty(r.param("gameId"))) {
            return reply(ERR_PARAM, "gameId is missing", null);
        }
        JSONObject data = new JSONObject();
        data.put("red", server.settings().getBooleanValue("customerServiceRed"));
        return reply(OK, "", data);
    }

    // ---- GeeGuard ----

    private Object geeGuardDevice(SdkServer.Req r) {
        String geeToken = r.param("geeToken");
        if (empty(geeToken)) {
            return reply(ERR_PARAM, "geeToken is missing", null);
        }
        return localId(geeToken);
    }

    private Object geeGuardAccount(SdkServer.Req r) {
        String geeToken = r.param("geeToken");
        Account account = null;
        for (Account a : accounts) {
            if (a.cuid.equals(r.param("uid"))) {
                account = a;
            }
        }
        if (empty(geeToken) || account == null || account.email == null
                || !"1".equals(r.param("userIdType")) || !account.email.equals(r.param("userId"))) {
            return reply(ERR_PARAM, "geeToken, uid or userId does not match an account", null);
        }
        geeGuard.put(geeToken, account.cuid);
        return localId(geeToken);
    }

    private JSONObject localId(String geeToken) {
        JSONObject data = new JSONObject();
        data.put("localId", "gd" + sha256(geeToken).substring(0, 24));
        return reply(OK, "", data);
    }

    // ---- helpers ----

    private Account newAccount(String username, String email, String thirdNickName) {
        int id = 1001 + accounts.size();
        Account account = new Account(id, username == null ? "guest" + id : username, email, thirdNickName);
        accounts.add(account);
        return account;
    }

    /** The account of the request's access token (access_token, or accessToken as header or param). */
    private Account session(SdkServer.Req r) {
        String token = r.param("access_token");
        if (empty(token)) {
            token = r.param("accessToken");
        }
        if (empty(token)) {
            token = r.header("accessToken");
        }
        Grant grant = live(accessTokens, token);
        return grant == null ? null : grant.account;
    }

    private static Grant live(Map<String, Grant> grants, String token) {
        Grant grant = token == null ? null : grants.get(token);
        if (grant != null && grant.expiresAt < System.currentTimeMillis()) {
            grants.remove(token);
            return null;
        }
        return grant;
    }

    private static String device(SdkServer.Req r) {
        for (String key : DEVICE_KEYS) {
            if (!empty(r.param(key))) {
                return r.param(key);
            }
        }
        return null;
    }

    private static String providerName(String provider, String token) {
        String prefix = provider + ":";
        return token != null && token.startsWith(prefix) && token.length() > prefix.length()
                ? token.substring(prefix.length()) : null;
    }

    private static JSONObject tokenError() {
        return reply(ERR_ACCESS_TOKEN, "Your sign-in has expired. Please sign in again.", null);
    }

    private static JSONObject reply(int code, String msg, Object data) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg == null ? "" : msg);
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }

    private String newToken(String kind) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(kind).append('-');
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Lower-case MD5 hex of the UTF-8 bytes. */
    public static String md5(String text) {
        return hex("MD5", text);
    }

    /** Lower-case SHA-256 hex of the UTF-8 bytes. */
    public static String sha256(String text) {
        return hex("SHA-256", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
