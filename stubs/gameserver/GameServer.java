/*
 * Stand-in for the game's server (a game server is not rebuilt here), a small program of its own.
 * Every API call is POST <root>/v1/<path> with the form field "data" = Base64(JSON of the
 * parameters); the reply is 200 with the body Base64(JSON of the model: AppInfo, UserInfo or
 * ServerOrder fields). errorCode 0 is success; 28 means the email is already registered. The sign
 * is not checked. Apps come from apps.json beside this file; users, codes, orders, roles and push
 * tokens live in memory. A mailed code is printed on standard output instead of being sent.
 * Run: java gameserver.GameServer [port] (0 = any free port); it listens on 127.0.0.1.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class GameServer {
    private static final int EMAIL_TAKEN = 28;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final Map<String, JsonObject> apps = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Map<String, Map<String, String>>> roles = new HashMap<>();
    private final Map<String, Map<String, String>> pushTokens = new HashMap<>();
    private int lastUserId = 100000;
    private int lastOrderId = 0;
    private boolean takeNextRegistration;

    static class User {
        String userId;
        String appid;
        String email;
        String password;
        String token;
        String resetPwdToken;
        boolean guest;
    }

    static class Order {
        String orderId;
        String appid;
        String userId;
        String goodsId;
        float price;
        String unit;
        String czmethod;
        boolean paid;
    }

    private GameServer(int port) throws IOException {
        JsonObject file = gson.fromJson(new InputStreamReader(
                GameServer.class.getResourceAsStream("apps.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement app : file.getAsJsonArray("apps")) {
            apps.put(app.getAsJsonObject().get("appid").getAsString(), app.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[game-server] listening at " + server.getRoot());
    }

    public String getRoot() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * For tests: the next registration answers 28, as if its email were already taken.
     */
    public synchronized void takeNextRegistration() {
        takeNextRegistration = true;
    }

    public synchronized Map<String, Map<String, String>> getRoles(String userId) {
        return roles.get(userId);
    }

    public synchronized Map<String, String> getPushToken(String pushId) {
        return pushTokens.get(pushId);
    }

    public synchronized String getCode(String email) {
        return codes.get(email);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && path.startsWith("/v1/")) {
            Map<String, String> form = parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
            String json = new String(Base64.getMimeDecoder().decode(form.getOrDefault("data", "")), StandardCharsets.UTF_8);
            Map<String, String> params = gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
            Map<String, Object> reply = api(path.substring(4), params == null ? new HashMap<>() : params);
            send(exchange, 200, "text/plain", Base64.getEncoder().encode(gson.toJson(reply).getBytes(StandardCharsets.UTF_8)));
        } else if ("GET".equals(method) && path.equals("/v1/order/reqserverorder")) {
            String query = exchange.getRequestURI().getRawQuery();
            send(exchange, 200, "text/html", payPage(parseQuery(query == null ? "" : query, false)).getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) && path.equals("/policy.html")) {
            send(exchange, 200, "text/html", ("<html><body><h1>Terms &amp; Conditions</h1>"
                    + "<p>Playing the game means you accept these terms and our privacy policy.</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) && path.matches("/static/google2/\\d+\\.png")) {
            send(exchange, 200, "image/png", channelImage(Integer.parseInt(path.substring("/static/google2/".length(), path.length() - 4))));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> api(String path, Map<String, String> p) {
        JsonObject app = apps.get(p.get("appid"));
        if (app == null) {
            return error(1, "Unknown app: " + p.get("appid"));
        }
        switch (path) {
            case "user/init":
                return init(app, p);
            case "user/register":
                return register(p);
            case "user/login":
                return login(p);
            case "user/quicklogin":
                return quickLogin(p);
            case "user/bind":
                return bind(p);
            case "user/mofpwd":
                return modifyPassword(p);
            case "user/sendcode":
                return sendCode(p);
            case "user/confirmcode":
                return confirmCode(p);
            case "user/resetpwd":
                return resetPassword(p);
            case "user/registerpushtoken":
                return registerPushToken(p);
            case "user/extdata":
                return extData(p);
            case "order/regorder":
                return registerOrder(app, p);
            case "order/confirmorder":
                return confirmOrder(p);
            default:
                return error(2, "Unknown request: " + path);
        }
    }

    private Map<String, Object> init(JsonObject app, Map<String, String> p) {
        if (!app.get("appkey").getAsString().equals(p.get("appkey"))) {
            return error(3, "The app key is wrong.");
        }
        Map<String, Object> reply = gson.fromJson(app.get("info"), new TypeToken<Map<String, Object>>() {}.getType());
        reply.put("errorCode", 0);
        return reply;
    }

    private Map<String, Object> register(Map<String, String> p) {
        if (blank(p.get("captcha"))) {
            return error(4, "The captcha was not passed.");
        }
        if (blank(p.get("email")) || blank(p.get("password"))) {
            return error(5, "Email and password are required.");
        }
        if (takeNextRegistration || findByEmail(p.get("appid"), p.get("email")) != null) {
            takeNextRegistration = false;
            return error(EMAIL_TAKEN, "This email is already registered.");
        }
        User user = new User();
        user.userId = String.valueOf(++lastUserId);
        user.appid = p.get("appid");
        user.email = p.get("email");
        user.password = p.get("password");
        user.token = newToken();
        user.guest = "1".equals(p.get("isguest"));
        users.put(user.userId, user);
        return userReply(user);
    }

    private Map<String, Object> login(Map<String, String> p) {
        User user = findByEmail(p.get("appid"), p.get("email"));
        if (user == null || !user.password.equals(p.get("password"))) {
            return error(6, "The email or password is wrong.");
        }
        return userReply(user);
    }

    private Map<String, Object> quickLogin(Map<String, String> p) {
        User user = authorized(p);
        return user == null ? expired() : userReply(user);
    }

    private Map<String, Object> bind(Map<String, String> p) {
        User user = authorized(p);
        if (user == null) {
            return expired();
        }
        if (blank(p.get("email")) || blank(p.get("password"))) {
            return error(5, "Email and password are required.");
        }
        if (findByEmail(user.appid, p.get("email")) != null) {
            return error(EMAIL_TAKEN, "This email is already registered.");
        }
        user.email = p.get("email");
        user.password = p.get("password");
        user.guest = false;
        return userReply(user);
    }

    private Map<String, Object> modifyPassword(Map<String, String> p) {
        User user = authorized(p);
        if (user == null) {
            return expired();
        }
        if (!user.password.equals(p.get("oldPassword"))) {
            return error(8, "The old password is wrong.");
        }
        if (blank(p.get("newPassword"))) {
            return error(5, "The new password is required.");
        }
        user.password = p.get("newPassword");
        return userReply(user);
    }

    private Map<String, Object> sendCode(Map<String, String> p) {
        if (findByEmail(p.get("appid"), p.get("email")) == null) {
            return error(9, "No account uses this email.");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(p.get("email"), code);
        System.out.println("[game-server] verification code for " + p.get("email") + ": " + code);
        return error(0, "");
    }

    private Map<String, Object> confirmCode(Map<String, String> p) {
        User user = findByEmail(p.get("appid"), p.get("email"));
        if (user == null || blank(p.get("code")) || !p.get("code").equals(codes.get(p.get("email")))) {
            return error(10, "The verification code is wrong.");
        }
        codes.remove(p.get("email"));
        user.resetPwdToken = newToken();
        Map<String, Object> reply = userReply(user);
        reply.put("resetPwdToken", user.resetPwdToken);
        return reply;
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        User user = findByEmail(p.get("appid"), p.get("email"));
        if (user == null || user.resetPwdToken == null || !user.resetPwdToken.equals(p.get("resetPwdToken"))) {
            return error(11, "The reset link has expired, please ask for a new code.");
        }
        user.password = p.get("newPassword");
        user.resetPwdToken = null;
        return userReply(user);
    }

    private Map<String, Object> registerPushToken(Map<String, String> p) {
        if (blank(p.get("pushrid")) || blank(p.get("pushtoken"))) {
            return error(5, "The push id and token are required.");
        }
        pushTokens.put(p.get("pushrid"), new HashMap<>(p));
        return error(0, "");
    }

    private Map<String, Object> extData(Map<String, String> p) {
        if (!users.containsKey(p.get("userId")) || blank(p.get("roleId"))) {
            return error(12, "Unknown user or role.");
        }
        roles.computeIfAbsent(p.get("userId"), k -> new LinkedHashMap<>()).put(p.get("roleId"), new HashMap<>(p));
        return error(0, "");
    }

    private Map<String, Object> registerOrder(JsonObject app, Map<String, String> p) {
        if (authorized(p) == null) {
            return expired();
        }
        Order order = newOrder(app, p.get("userId"), p.get("goodsId"), p.get("czmethod"));
        return order == null ? error(13, "Unknown goods: " + p.get("goodsId")) : orderReply(order);
    }

    private Map<String, Object> confirmOrder(Map<String, String> p) {
        if (authorized(p) == null) {
            return expired();
        }
        Order order = orders.get(p.get("orderId"));
        if (order == null || !order.userId.equals(p.get("userId"))) {
            return error(14, "Unknown order: " + p.get("orderId"));
        }
        if (order.paid) {
            return error(15, "The order " + order.orderId + " is already paid.");
        }
        order.paid = true;
        return orderReply(order);
    }

    /**
     * The web pay page for an order that the SDK asks for by its query.
     */
    private String payPage(Map<String, String> q) {
        JsonObject app = apps.get(q.get("appid"));
        Order order = app == null || authorized(q) == null ? null
                : newOrder(app, q.get("userId"), q.get("productId"), q.get("czmethod"));
        if (order == null) {
            return "<html><body><h1>Payment</h1><p>This order can't be paid.</p></body></html>";
        }
        return "<html><body><h1>Payment</h1><p>Order " + order.orderId + ": " + order.goodsId + ", "
                + order.price + " " + order.unit + "</p></body></html>";
    }

    private Order newOrder(JsonObject app, String userId, String goodsId, String czmethod) {
        JsonObject goods = app.getAsJsonObject("goods");
        if (goodsId == null || !goods.has(goodsId)) {
            return null;
        }
        Order order = new Order();
        order.orderId = "TOA" + System.currentTimeMillis() + (++lastOrderId);
        order.appid = app.get("appid").getAsString();
        order.userId = userId;
        order.goodsId = goodsId;
        order.price = goods.getAsJsonObject(goodsId).get("price").getAsFloat();
        order.unit = goods.getAsJsonObject(goodsId).get("unit").getAsString();
        order.czmethod = czmethod;
        orders.put(order.orderId, order);
        return order;
    }

    private User authorized(Map<String, String> p) {
        User user = users.get(p.get("userId"));
        return user != null && user.token.equals(p.get("access_token")) ? user : null;
    }

    private User findByEmail(String appid, String email) {
        for (User user : users.values()) {
            if (user.appid.equals(appid) && user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> userReply(User user) {
        Map<String, Object> reply = error(0, "");
        reply.put("userId", user.userId);
        reply.put("email", user.email);
        reply.put("loginName", user.guest ? "Guest " + user.userId : user.email);
        reply.put("token", user.token);
        reply.put("status", user.guest ? 1 : 2);
        reply.put("formalBind", user.guest ? 0 : 1);
        return reply;
    }

    private Map<String, Object> orderReply(Order order) {
        Map<String, Object> reply = error(0, "");
        reply.put("orderId", order.orderId);
        reply.put("goodsId", order.goodsId);
        reply.put("price", order.price);
        reply.put("unit", order.unit);
        reply.put("czmethod", order.czmethod);
        return reply;
    }

    private static Map<String, Object> expired() {
        return error(7, "Your session has expired, please sign in again.");
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errorCode", code);
        reply.put("errorMessage", message);
        return reply;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * A form body is URL-encoded; the SDK's pay query is not, so it is split as it is.
     */
    private static Map<String, String> parseQuery(String query, boolean urlEncoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                map.put(pair.substring(0, eq), urlEncoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
            }
        }
        return map;
    }

    private static byte[] channelImage(int channel) throws IOException {
        BufferedImage image = new BufferedImage(235, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((channel * 0.13f) % 1f, 0.6f, 0.8f));
        g.fillRect(0, 0, 235, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
