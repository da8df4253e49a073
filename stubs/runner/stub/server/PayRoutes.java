// Stand-in for the pay server the SDK's pay module talks to (KrPayServer): the game's goods, the
// orders it creates, the pay type of an order and the Google Play receipt reports. Every request
// comes in KrPayRequestParamsHelper's envelope (pcode, data, timestamp, sign); the sign is checked
// with the game's product key and data decoded before a handler sees it. Replies follow from the
// goods, orders and receipts kept here and from what each request sends.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PayRoutes {
    public static final String QUERY_GOODS = "/pay/v1/goods/query";
    public static final String CREATE_ORDER = "/pay/v1/order/create";
    public static final String PAY_TYPE = "/pay/v1/payType/query";
    public static final String REPORT_RECEIPT = "/pay/v1/receipt/google/report";

    public static final int ERR_SIGN = 60001;
    public static final int ERR_GOODS = 60002;
    public static final int ERR_ORDER = 60003;
    public static final int ERR_RECEIPT = 60004;

    /** The only pay channel this server offers. */
    public static final String CHANNEL_GOOGLE = "google";

    /** Product key of each game (pcode), as the app is configured (HG_GAME_ID, HG_PRODUCT_KEY). */
    private static final Map<String, String> PRODUCT_KEYS = Map.of("1001", "pk1001");
    /** The character pairs KrPayRequestParamsHelper.markDataFlag swaps in data, in its order. */
    private static final int[] SWAPS = {1, 33, 10, 42, 18, 50, 19, 51};

    private static final class Goods {
        final String goodsId;
        final String channelGoodsId;
        final int price;
        final String currency;

        Goods(String goodsId, String channelGoodsId, int price, String currency) {
            this.goodsId = goodsId;
            this.channelGoodsId = channelGoodsId;
            this.price = price;
            this.currency = currency;
        }
    }

    private static final class Order {
        final String orderNum;
        final int accountId;
        final Goods goods;

        Order(String orderNum, int accountId, Goods goods) {
            this.orderNum = orderNum;
            this.accountId = accountId;
            this.goods = goods;
        }
    }

    private interface Body {
        Object handle(JSONObject data);
    }

    private final SdkServer server;
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Reported receipts (their originalJson) by purchase token. */
    private final Map<String, JSONObject> receipts = new LinkedHashMap<>();
    private int orderCount;
    private boolean receiptsUp = true;

    PayRoutes(SdkServer server) {
        this.server = server;
        // The channel goods are the billing stand-in's catalogue products, at its prices.
        addGoods(new Goods("g1", "gp.g1", 160, "JPY"));
        addGoods(new Goods("g2", "gp.g2", 800, "JPY"));
        addGoods(new Goods("g3", "gp.g3", 1600, "JPY"));
        server.onReset(this::clear);
        server.route(QUERY_GOODS, signed(this::queryGoods));
        server.route(CREATE_ORDER, signed(this::createOrder));
        server.route(PAY_TYPE, signed(this::payType));
        server.route(REPORT_RECEIPT, signed(this::reportReceipt));
    }

    private void addGoods(Goods g) {
        goods.put(g.goodsId, g);
    }

    private void clear() {
        orders.clear();
        receipts.clear();
        receiptsUp = true;
    }

    // ---- for tests and the runner ----

    /** The receipts reported so far (each the purchase's originalJson), oldest first. */
    public List<JSONObject> receipts() {
        synchronized (server.lock) {
            return new ArrayList<>(receipts.values());
        }
    }

    /**
     * Down, the receipt service is out: receipt reports get HTTP 503 and are not kept; the other
     * pay calls still work. reset() brings it up.
     */
    public void setReceiptsUp(boolean up) {
        synchronized (server.lock) {
            receiptsUp = up;
        }
    }

    // ---- handlers ----

    private Object queryGoods(JSONObject data) {
        JSONArray ids = data.getJSONArray("goodsIds");
        if (ids == null || ids.isEmpty()) {
            return reply(SdkApi.ERR_PARAM, "goodsIds is missing.", null);
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Goods g = goods.get(ids.getString(i));
            if (g == null) {
                return reply(ERR_GOODS, "Unknown goods id: " + ids.getString(i), null);
            }
            JSONObject item = new JSONObject();
            item.put("goodsId", g.goodsId);
            item.put("channelGoodsId", g.channelGoodsId);
            item.put("price", String.valueOf(g.price));
            item.put("currencyCode", g.currency);
            list.add(item);
        }
        return reply(SdkApi.OK, "", list);
    }

    private Object createOrder(JSONObject data) {
        SdkApi.Account account = server.sdk().accountOf(data.getString("access_token"));
        if (account == null) {
            return tokenError();
        }
        Goods g = goods.get(data.getString("goodsId"));
        if (g == null) {
            return reply(ERR_GOODS, "Unknown goods id: " + data.getString("goodsId"), null);
        }
        if (empty(data.getString("cpOrderId"))) {
            return reply(SdkApi.ERR_PARAM, "cpOrderId is missing.", null);
        }
        if (!CHANNEL_GOOGLE.equals(data.getString("channel"))) {
            return reply(SdkApi.ERR_PARAM, "Pay channel " + data.getString("channel") + " is not offered.", null);
        }
        orderCount++;
        Order order = new Order("SO" + System.currentTimeMillis() + orderCount, account.id, g);
        orders.put(order.orderNum, order);
        JSONObject result = new JSONObject();
        result.put("orderNum", order.orderNum);
        result.put("channelGoodsId", g.channelGoodsId);
        return reply(SdkApi.OK, "", result);
    }

    private Object payType(JSONObject data) {
        SdkApi.Account account = server.sdk().accountOf(data.getString("access_token"));
        if (account == null) {
            return tokenError();
        }
        Order order = orders.get(data.getString("orderNum"));
        if (order == null || order.accountId != account.id) {
            return reply(ERR_ORDER, "Unknown order: " + data.getString("orderNum"), null);
        }
        JSONObject google = new JSONObject();
        google.put("channelName", CHANNEL_GOOGLE);
        JSONObject result = new JSONObject();
        result.put("payTypes", List.of(google));
        return reply(SdkApi.OK, "", result);
    }

    /**
     * A receipt names its order in obfuscatedProfileId; one without it is a points receipt and
     * needs a signed-in user. Play's signature stands in as Base64 of the SHA-256 of originalJson,
     * as the billing stand-in signs.
     */
    private Object reportReceipt(JSONObject data) {
        if (!receiptsUp) {
            return new SdkServer.Reply(503, "application/json", SdkServer.error(503, "The receipt service is unavailable."));
        }
        String originalJson = data.getString("originalJson");
        String signature = data.getString("signature");
        if (empty(originalJson) || empty(signature)) {
            return reply(SdkApi.ERR_PARAM, "signature or originalJson is missing.", null);
        }
        if (!signature.equals(Base64.getEncoder().encodeToString(sha256(originalJson)))) {
            return reply(ERR_RECEIPT, "The receipt's signature does not match.", null);
        }
        JSONObject purchase = JSON.parseObject(originalJson);
        String orderNum = purchase.getString("obfuscatedProfileId");
        if (empty(orderNum)) {
            if (server.sdk().accountOf(data.getString("access_token")) == null) {
                return tokenError();
            }
        } else {
            Order order = orders.get(orderNum);
            if (order == null) {
                return reply(ERR_ORDER, "The receipt is for an order this server did not create: " + orderNum, null);
            }
            if (!order.goods.channelGoodsId.equals(purchase.getString("productId"))) {
                return reply(ERR_RECEIPT, "The receipt's product " + purchase.getString("productId")
                        + " is not the product of order " + orderNum, null);
            }
        }
        receipts.put(purchase.getString("purchaseToken"), purchase);
        return reply(SdkApi.OK, "", null);
    }

    // ---- envelope ----

    /**
     * Checks the envelope: sign = MD5 of "data=..&pcode=..&timestamp=..&" + product key (keys
     * sorted), then decodes data: the swaps undone in reverse order, Base64, JSON.
     */
    private SdkServer.Handler signed(Body body) {
        return r -> {
            String pcode = r.param("pcode");
            String data = r.param("data");
            String timestamp = r.param("timestamp");
            String sign = r.param("sign");
            if (empty(pcode) || empty(data) || empty(timestamp) || empty(sign)) {
                return reply(SdkApi.ERR_PARAM, "pcode, data, timestamp and sign are required.", null);
            }
            String productKey = PRODUCT_KEYS.get(pcode);
            if (productKey == null) {
                return reply(SdkApi.ERR_PARAM, "Unknown pcode: " + pcode, null);
            }
            String expected = SdkApi.md5("data=" + data + "&pcode=" + pcode + "&timestamp=" + timestamp + "&" + productKey);
            if (!expected.equalsIgnoreCase(sign)) {
                return reply(ERR_SIGN, "The sign does not match.", null);
            }
            JSONObject json;
            try {
                json = JSON.parseObject(new String(Base64.getDecoder().decode(unswap(data)), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                json = null;
            }
            if (json == null) {
                return reply(SdkApi.ERR_PARAM, "data cannot be decoded.", null);
            }
            return body.handle(json);
        };
    }

    private static String unswap(String data) {
        char[] chars = data.toCharArray();
        if (chars.length > 42) {
            for (int i = SWAPS.length - 1; i > 0; i -= 2) {
                char temp = chars[SWAPS[i - 1]];
                chars[SWAPS[i - 1]] = chars[SWAPS[i]];
                chars[SWAPS[i]] = temp;
            }
        }
        return new String(chars);
    }

    // ---- helpers ----

    private static JSONObject tokenError() {
        return reply(SdkApi.ERR_ACCESS_TOKEN, "Your sign-in has expired. Please sign in again.", null);
    }

    private static JSONObject reply(int code, String msg, Object data) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
