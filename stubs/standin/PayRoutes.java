// Stand-in for the pay server (user and VIP state, latest order, product config and list, orders,
// unsubscribe, the credential check, the message centre), whose host the app's code does not hold.
// It serves its own data file (stubs/standin/pay.json) through the content server stand-in. Nobody
// has paid: an order becomes paid only through markPaid, which stands for the payment notice the
// real server gets from WeChat or Alipay and which only a test calls.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PayRoutes {
    /** Messages per page of the message list. */
    public static final int MESSAGE_PAGE = 10;
    private static final long DAY = 24L * 3600 * 1000;

    private static JsonObject data;
    private static final Map<String, JsonObject> orders = new HashMap<>();
    private static final Set<String> readIds = new HashSet<>();
    private static JsonObject lastOrder;
    /** The paid order that makes the user VIP, or null. */
    private static JsonObject current;

    private PayRoutes() {
    }

    public static void install(ContentServer server) throws IOException {
        String text = new String(Files.readAllBytes(new File(server.root(), "pay.json").toPath()), StandardCharsets.UTF_8);
        synchronized (PayRoutes.class) {
            data = JsonParser.parseString(text).getAsJsonObject();
            orders.clear();
            readIds.clear();
            lastOrder = null;
            current = null;
        }
        server.route("/api/v1/user/info", (q, b) -> ok(user()));
        server.route("/api/v1/user/subscribe/info", (q, b) -> ok(currentOrder()));
        server.route("/api/v1/sku/config", (q, b) -> ok(data.get("skuConfig")));
        server.route("/api/v1/sku/skuAll", (q, b) -> ok(data.get("skus")));
        server.route("/api/v1/sku/payment/order", (q, b) -> ok(order(field(b, "skuId"))));
        server.route("/api/v1/sku/payment/unsubscribe", (q, b) -> ok(unsubscribe()));
        server.route("/api/v1/user/credential", (q, b) -> ok(new JsonPrimitive(credentialOk(field(b, "account"), field(b, "credential")))));
        server.route("/api/v1/message/list", (q, b) -> ok(messages(q.getOrDefault("page", "0"))));
        server.route("/api/v1/message/detail", (q, b) -> ok(message(q.get("id"))));
        server.route("/api/v1/message/read", (q, b) -> ok(new JsonPrimitive(markRead(field(b, "id")))));
    }

    /**
     * The payment notice: the last order made for skuId (a new one if there is none) is paid, and
     * the user is VIP for the product's period.
     */
    public static synchronized void markPaid(String skuId) {
        JsonObject order = lastOrder != null && skuId.equals(lastOrder.get("skuId").getAsString()) ? lastOrder : null;
        if (order == null) {
            order = orders.get(order(skuId).get("payOrderId").getAsString());
        }
        JsonObject sku = sku(skuId);
        long now = System.currentTimeMillis();
        int period = sku.get("subsPeriod").getAsInt();
        long expire = period == 4 ? now + 100 * 365 * DAY : now + periodDays(period) * DAY;
        boolean renewing = sku.get("type").getAsInt() == 2;
        order.addProperty("status", renewing ? 1 : 2);
        order.addProperty("payTime", now);
        order.addProperty("expireTime", expire);
        if (renewing) order.addProperty("nextTime", expire);
        current = order;
    }

    private static long periodDays(int subsPeriod) {
        switch (subsPeriod) {
            case 0: return 365;
            case 1: return 90;
            case 2: return 30;
            case 5: return 7;
            default: return 1;
        }
    }

    private static JsonObject ok(JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.add("data", value == null ? JsonNull.INSTANCE : value);
        return o;
    }

    private static String field(String body, String key) {
        try {
            JsonElement e = JsonParser.parseString(body).getAsJsonObject().get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static JsonObject sku(String skuId) {
        for (JsonElement e : data.getAsJsonArray("skus")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("skuId").getAsString().equals(skuId) && s.get("status").getAsInt() == 1) return s;
        }
        return null;
    }

    private static synchronized JsonObject user() {
        JsonObject u = data.getAsJsonObject("user").deepCopy();
        long now = System.currentTimeMillis();
        boolean vip = current != null && current.get("expireTime").getAsLong() > now;
        u.addProperty("isVip", vip);
        u.addProperty("expireTimestamp", vip ? current.get("expireTime").getAsLong() : 0);
        u.addProperty("isForever", vip && sku(current.get("skuId").getAsString()).get("subsPeriod").getAsInt() == 4);
        u.addProperty("subscribeStatus", vip && current.get("status").getAsInt() == 1 ? 1 : 0);
        return u;
    }

    private static synchronized JsonObject currentOrder() {
        if (current == null) return null;
        JsonObject o = new JsonObject();
        for (String key : new String[]{"status", "payTime", "nextTime", "expireTime", "price", "amount", "channel"}) {
            if (current.has(key)) o.add(key, current.get(key));
        }
        o.add("orderNo", current.get("payOrderId"));
        return o;
    }

    /** Makes an order for a product on sale: WeChat pay fields, or an Alipay order string / signing URL. */
    private static synchronized JsonObject order(String skuId) {
        JsonObject sku = sku(skuId);
        if (sku == null) return null;
        String orderNo = "PO" + System.currentTimeMillis() + orders.size();
        long price = sku.get("listPrice").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("payOrderId", orderNo);
        o.addProperty("skuId", skuId);
        o.addProperty("status", 0);
        o.addProperty("price", price);
        o.addProperty("amount", price);
        o.addProperty("channel", sku.get("payType").getAsInt());
        if (sku.get("payType").getAsInt() == 0) {
            String appId = data.get("wxAppId").getAsString();
            String partnerId = data.get("wxPartnerId").getAsString();
            String prepayId = "wx" + orderNo;
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            o.addProperty("appId", appId);
            o.addProperty("partnerId", partnerId);
            o.addProperty("prepayId", prepayId);
            o.addProperty("packageValue", "Sign=WXPay");
            o.addProperty("nonceStr", nonce);
            o.addProperty("timeStamp", time);
            o.addProperty("sign", sign("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + partnerId + "&prepayid=" + prepayId + "&timestamp=" + time));
        } else {
            boolean renewing = sku.get("type").getAsInt() == 2;
            String biz = "{\"out_trade_no\":\"" + orderNo + "\",\"total_amount\":\"" + (price / 100.0) + "\"}";
            String query = "app_id=" + data.get("aliAppId").getAsString() + "&method="
                    + (renewing ? "alipay.user.agreement.page.sign" : "alipay.trade.app.pay")
                    + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8);
            query += "&sign=" + sign(query);
            o.addProperty("aliPayParams", renewing ? "https://openapi.alipay.com/gateway.do?" + query : query);
        }
        orders.put(orderNo, o);
        lastOrder = o;
        return o;
    }

    /** MD5 over the parameters and the merchant key, as the pay channels sign. */
    private static String sign(String params) {
        try {
            byte[] d = MessageDigest.getInstance("MD5")
                    .digest((params + "&key=" + data.get("signKey").getAsString()).getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the renewal of the active subscription; it stays paid until it expires. */
    private static synchronized JsonObject unsubscribe() {
        boolean renewing = current != null && current.get("status").getAsInt() == 1;
        if (renewing) {
            current.addProperty("status", 2);
            current.remove("nextTime");
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", renewing);
        return o;
    }

    private static boolean credentialOk(String account, String credential) {
        for (JsonElement e : data.getAsJsonArray("credentials")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("account").getAsString().equals(account) && c.get("credential").getAsString().equals(credential)) return true;
        }
        return false;
    }

    private static synchronized JsonElement messages(String pageText) {
        int page;
        try {
            page = Integer.parseInt(pageText);
        } catch (NumberFormatException e) {
            return null;
        }
        JsonArray all = data.getAsJsonArray("messages");
        JsonArray out = new JsonArray();
        for (int i = page * MESSAGE_PAGE; i >= 0 && i < all.size() && i < (page + 1) * MESSAGE_PAGE; i++) {
            out.add(withRead(all.get(i).getAsJsonObject()));
        }
        return out;
    }

    private static synchronized JsonObject message(String id) {
        for (JsonElement e : data.getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return withRead(e.getAsJsonObject());
        }
        return null;
    }

    private static JsonObject withRead(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.addProperty("read", readIds.contains(o.get("id").getAsString()));
        return o;
    }

    private static synchronized boolean markRead(String id) {
        if (message(id) == null) return false;
        readIds.add(id);
        return true;
    }
}
