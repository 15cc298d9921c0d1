// Stand-in for the game's backend (accounts, phone codes, WeChat login, orders, verification,
// purchases), which can't be had here: an HTTP server on 127.0.0.1 that keeps its state in memory
// and computes every answer from the requests. It serves the paths of CommonApi, PhoneNumberApi,
// AlipayApi and WeChatApi.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Pattern PATH = Pattern.compile("/(accounts|iap)/([^/]+)/(.+)");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();          // phone number -> last code sent
    private final Map<String, Integer> phoneAccounts = new HashMap<>(); // phone number -> account
    private final Map<String, Integer> tokens = new HashMap<>();        // token -> account
    private final Map<Integer, Set<String>> purchases = new HashMap<>(); // account -> owned skus
    private final Map<Integer, Set<String>> orders = new HashMap<>();    // account -> skus with an open order
    private int lastAccount;
    private int lastOrder;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to a number, as the text message would show it. */
    public synchronized String codeSentTo(String phoneNumber) {
        return codes.get(phoneNumber);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        Object[] answer;
        if (!path.matches()) {
            answer = error(404, "no such path");
        } else {
            JsonObject body = "POST".equals(exchange.getRequestMethod()) ? read(exchange) : new JsonObject();
            String appId = path.group(2);
            String route = exchange.getRequestMethod() + " " + path.group(1) + "/" + path.group(3);
            answer = answer(route, appId, body, exchange.getRequestHeaders().getFirst("Authorization"));
        }
        byte[] bytes = new Gson().toJson(answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object[] answer(String route, String appId, JsonObject body, String authorization) {
        switch (route) {
            case "POST accounts/phone-number/send-code": {
                String phone = text(body, "phone_number");
                if (phone.isEmpty()) return error(422, "phone_number is required");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("backend: text message to " + phone + ": your code is " + code);
                return ok(Map.of("message", "Code sent to " + phone));
            }
            case "POST accounts/phone-number/verify-code": {
                String phone = text(body, "phone_number");
                String code = text(body, "code");
                if (phone.isEmpty() || code.isEmpty()) return error(400, "phone_number and code are required");
                if (!code.equals(codes.get(phone))) return error(401, "wrong or expired code");
                codes.remove(phone);
                Integer account = phoneAccounts.get(phone);
                if (account == null) {
                    account = newAccount();
                    phoneAccounts.put(phone, account);
                }
                return ok(Map.of("access_token", newToken(account)));
            }
            case "POST accounts/wechat/login":
                if (text(body, "code").isEmpty()) return error(422, "code is required");
                return ok(Map.of("access_token", newToken(newAccount())));
        }
        String token = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
        Integer account = tokens.get(token);
        if (account == null) return error(401, "unknown token");
        switch (route) {
            case "GET accounts/me":
                return ok(Map.of("id", account));
            case "POST accounts/logout":
                tokens.remove(token);
                return ok(Map.of("message", "Logged out"));
            case "POST accounts/delete-account":
                tokens.values().removeIf(account::equals);
                phoneAccounts.values().removeIf(account::equals);
                purchases.remove(account);
                orders.remove(account);
                return ok(Map.of("message", "Account deleted"));
            case "GET iap/access":
                return ok(Map.of("purchases", List.copyOf(purchases.get(account))));
            case "POST iap/alipay/purchase/create":
            case "POST iap/wechat/purchase/create": {
                String sku = text(body, "product_sku");
                if (sku.isEmpty()) return error(422, "product_sku is required");
                if (purchases.get(account).contains(sku)) return error(409, "already purchased");
                orders.get(account).add(sku);
                String orderNo = appId + "-" + (++lastOrder);
                return ok(Map.of("payment_info", route.contains("alipay") ? alipayInfo(appId, orderNo, sku) : weChatInfo(appId, orderNo)));
            }
            case "POST iap/purchase/verify": {
                String sku = text(body, "product_sku");
                if (!orders.get(account).remove(sku)) return error(404, "no open order for " + sku);
                purchases.get(account).add(sku);
                return ok(Map.of("product_sku", sku));
            }
            default:
                return error(404, "no such path");
        }
    }

    private Map<String, Object> alipayInfo(String appId, String orderNo, String sku) {
        Map<String, Object> info = new HashMap<>();
        info.put("out_trade_no", orderNo);
        info.put("amount", 1.0);
        info.put("appid", appId);
        info.put("order_string", "app_id=" + appId + "&out_trade_no=" + orderNo + "&subject=" + sku + "&total_amount=1.00");
        info.put("custom_order_string", "custom-" + orderNo);
        return info;
    }

    private Map<String, Object> weChatInfo(String appId, String orderNo) {
        Map<String, Object> info = new HashMap<>();
        info.put("partner_id", appId);
        info.put("prepay_id", "prepay-" + orderNo);
        info.put("package_value", "Sign=WXPay");
        info.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        info.put("sign", Integer.toHexString(info.toString().hashCode()));
        return info;
    }

    private int newAccount() {
        int account = ++lastAccount;
        purchases.put(account, new LinkedHashSet<>());
        orders.put(account, new LinkedHashSet<>());
        return account;
    }

    private String newToken(int account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    private static Object[] ok(Object data) {
        return new Object[] {200, Map.of("data", data)};
    }

    private static Object[] error(int status, String message) {
        return new Object[] {status, Map.of("error", Map.of("message", message))};
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
