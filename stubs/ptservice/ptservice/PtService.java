/*
 * Stand-in for the shop server "PtService" that the app calls at http://203.0.113.x/PtService/*.do.
 * The real server is not available, so tests (and a local run) use this one. It keeps its state in
 * memory, loaded from /ptservice-seed.json (stubs/ptservice/ptservice-seed.json), and computes every
 * answer from that state and the request. Each picture the seed names answers the plain placeholder
 * /ptservice-picture.png (stubs/ptservice/ptservice-picture.png); uploads answer as stored. It
 * binds 127.0.0.1 only and connects nowhere: start() sets the JVM's http.proxyHost/http.proxyPort
 * to it, so the app's requests to the fixed addresses (and Glide's picture loads) arrive here as
 * absolute targets and are served by path.
 * SMS codes are not sent: they are printed to stdout and kept for lastCode(mobile).
 * Pages ("pages" field) are zero-based, PAGE_SIZE rows each.
 */
package ptservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class PtService {

    public static final int PAGE_SIZE = 5;
    /** Payment states: unpaid, paid (on its way), group not yet complete, completed, cancelled, refunded. */
    public static final String UNPAID = "0", PAID = "2", GROUP_OPEN = "14", DONE = "11", CANCELLED = "13", REFUNDED = "19";
    static final List<String> BUY_STATES = Arrays.asList("2", "3", "7");
    static final List<String> REFUND_STATES = Arrays.asList("12", "15", "17", "19");
    static final long PAY_WINDOW_MS = 24L * 3600 * 1000;

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> users = new ArrayList<>(), addresses = new ArrayList<>(), cats = new ArrayList<>(),
            products = new ArrayList<>(), ads = new ArrayList<>(), notices = new ArrayList<>(),
            records = new ArrayList<>(), orders = new ArrayList<>();
    private final Map<String, List<JSONObject>> items = new HashMap<>();   // orderId -> order items
    private final Map<String, String> codes = new HashMap<>();            // "reg:"/"find:" + mobile -> code
    private final Map<String, String> lastCodes = new HashMap<>();        // mobile -> last code sent
    private final Map<String, byte[]> pictures = new HashMap<>();         // "upload/..." -> uploads, the seed's placeholder
    private final int exchangeRate;
    private int nextId = 100;

    // ---------------------------------------------------------------- start, stop, test access

    /** Starts on a free loopback port and points the JVM's HTTP proxy at it. */
    public static PtService start() {
        PtService s;
        try {
            s = new PtService();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    /** Stops serving. The proxy properties stay pointed at the closed port, so nothing goes out. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The user's live record (balance, foodCoupon = points, password, ...); tests may change it. */
    public synchronized JSONObject user(String mobile) {
        return find(users, "mobile", mobile);
    }

    public synchronized JSONObject userById(String userId) {
        return find(users, "userId", userId);
    }

    /** The user's orders, oldest first (live records). */
    public synchronized List<JSONObject> orders(String userId) {
        return filter(orders, o -> userId.equals(o.getString("userId")));
    }

    public synchronized JSONObject order(String orderNo) {
        return find(orders, "orderNo", orderNo);
    }

    public synchronized List<JSONObject> addresses(String userId) {
        return filter(addresses, a -> userId.equals(a.getString("userId")));
    }

    /** The home banner's ads (live records); tests may change them. */
    public synchronized List<JSONObject> ads() {
        return ads;
    }

    public synchronized JSONObject product(String productId) {
        return find(products, "productId", productId);
    }

    /** An uploaded picture by the path picture/upload answered, the placeholder for a seed picture, or null. */
    public synchronized byte[] picture(String path) {
        return pictures.get(path.replaceFirst("^/+", ""));
    }

    // ---------------------------------------------------------------- setup and HTTP

    private PtService() throws IOException {
        JSONObject seed = JSON.parseObject(new String(resource("/ptservice-seed.json"), StandardCharsets.UTF_8));
        byte[] placeholder = resource("/ptservice-picture.png");
        exchangeRate = seed.getIntValue("exchangeRate");
        load(seed, "users", users);
        load(seed, "addresses", addresses);
        load(seed, "cats", cats);
        load(seed, "ads", ads);
        load(seed, "notices", notices);
        load(seed, "records", records);
        load(seed, "products", products);
        for (JSONObject p : products) {
            String id = p.getString("productId");
            p.putIfAbsent("logo", "upload/p" + id + ".jpg");
            p.putIfAbsent("logosmall", p.getString("logo"));
            p.putIfAbsent("rollPics", new JSONArray(Arrays.asList(p.getString("logo"), "upload/p" + id + "_2.jpg")));
            p.putIfAbsent("detailPic", "upload/p" + id + "_d.jpg");
            for (Object pic : p.getJSONArray("rollPics")) pictures.put((String) pic, placeholder);
            pictures.put(p.getString("detailPic"), placeholder);
        }
        for (JSONObject ad : ads) pictures.put(ad.getString("url"), placeholder);
        List<JSONObject> seedOrders = new ArrayList<>();
        load(seed, "orders", seedOrders);
        for (JSONObject o : seedOrders) {
            String err = createOrder(o);
            if (err != null) throw new IllegalStateException("seed order " + o.getString("orderId") + ": " + err);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ptservice");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = PtService.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException(name + " not on the classpath");
            return in.readAllBytes();
        }
    }

    private void load(JSONObject seed, String key, List<JSONObject> into) {
        JSONArray arr = seed.getJSONArray(key);
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject o = arr.getJSONObject(i);
            into.add(o);
            for (String k : o.keySet()) {
                if (k.endsWith("Id") && o.get(k) instanceof String && ((String) o.get(k)).matches("\\d+")) {
                    nextId = Math.max(nextId, Integer.parseInt((String) o.get(k)) + 1);
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] pic = picture(path);
                send(ex, pic == null ? 404 : 200, pic == null ? "image/*" : "image/png", pic == null ? new byte[0] : pic);
                return;
            }
            String route = path.replaceFirst("^/+PtService/", "").replaceFirst("\\.do$", "");
            JSONObject answer;
            try {
                Multipart form = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
                synchronized (this) {
                    answer = dispatch(route, form);
                }
            } catch (RuntimeException e) {
                answer = fail("400", "请求错误: " + e.getMessage());
            }
            if (answer == null) {
                send(ex, 404, "application/json;charset=utf-8", json(fail("404", "没有该接口: " + path)));
            } else {
                send(ex, 200, "application/json;charset=utf-8", json(answer));
            }
        } finally {
            ex.close();
        }
    }

    /** Without fastjson's "$ref" shorthand: a product may appear twice in one answer (cat/queryRank). */
    private static byte[] json(JSONObject answer) {
        return JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private JSONObject dispatch(String route, Multipart f) {
        Map<String, String> q = f.fields;
        switch (route) {
            case "user/getCode": return getCode(q, "reg");
            case "user/findCode": return getCode(q, "find");
            case "user/register": return register(q);
            case "user/login": return login(q);
            case "user/checkCode": return checkCode(q);
            case "user/findPassword": return findPassword(q);
            case "user/getUser": return getUser(q);
            case "user/updateUser": return updateUser(q);
            case "user/querySysNotices": return ok().fluentPut("sysNotices", page(newestFirst(notices), q));
            case "picture/upload": return upload(f);
            case "address/query": return addressQuery(q);
            case "address/insert": return addressSave(q, null);
            case "address/update": return addressSave(q, find(addresses, "addressId", req(q, "addressId")));
            case "address/remove": return addressRemove(q);
            case "address/getStatus": return defaultAddress(q);
            case "home/query": return ok().fluentPut("data", ads).fluentPut("data2", page(filter(products, p -> "1".equals(p.getString("istop"))), q));
            case "cat/queryByCatName": return ok().fluentPut("data", page(byCatName(req(q, "catName")), q));
            case "cat/queryRank": return rank(q);
            case "order/queryBalanceFood3": return balanceFood(q);
            case "order/addSecond": return addSecond(q);
            case "order/toPay": return toPay(q);
            case "order/toBalance2": return toBalance(q, "201");
            case "order/toBalance": return toBalance(q, "500");
            case "order/query": return orderList(q, Collections.singletonList(req(q, "payStatus")));
            case "order/queryBuy": return orderList(q, BUY_STATES);
            case "order/queryDrawBack": return orderList(q, REFUND_STATES);
            case "order/queryItem": return orderItems(q);
            case "order/update2": return updateOrder(q);
            case "record/queryFood": return recordList(q);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    private JSONObject getCode(Map<String, String> q, String purpose) {
        String mobile = req(q, "mobile");
        if (!mobile.matches("1\\d{10}")) return fail("201", "手机号格式不正确");
        boolean known = user(mobile) != null;
        if (purpose.equals("reg") && known) return fail("201", "该手机号已注册");
        if (purpose.equals("find") && !known) return fail("201", "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("[PtService] SMS code for " + mobile + " (" + purpose + "): " + code);
        return ok();
    }

    private JSONObject register(Map<String, String> q) {
        String mobile = req(q, "mobile"), password = opt(q, "password"), refCode = opt(q, "recordCode");
        if (!mobile.matches("1\\d{10}")) return fail("201", "手机号格式不正确");
        if (user(mobile) != null) return fail("201", "该手机号已注册");
        String sent = codes.get("reg:" + mobile);
        if (sent == null || !sent.equals(opt(q, "result"))) return fail("201", "验证码错误");
        if (password.isEmpty()) return fail("201", "密码不能为空");
        JSONObject referrer = refCode.isEmpty() ? null : find(users, "recordCode", refCode);
        if (!refCode.isEmpty() && referrer == null) return fail("201", "推荐码不存在");
        String id = newId();
        JSONObject u = new JSONObject();
        u.put("userId", id);
        u.put("mobile", mobile);
        u.put("password", password);
        u.put("nickName", "用户" + mobile.substring(7));
        u.put("userName", "");
        u.put("sex", "");
        u.put("birthday", "");
        u.put("logo", "");
        u.put("balance", "0");
        u.put("foodCoupon", "0");
        u.put("recordCode", String.format("PT%04d", Integer.parseInt(id)));
        u.put("recordUser", referrer == null ? "" : referrer.getString("userId"));
        u.put("createTime", now());
        users.add(u);
        codes.remove("reg:" + mobile);
        return ok().fluentPut("data", publicUser(u));
    }

    private JSONObject login(Map<String, String> q) {
        JSONObject u = user(req(q, "mobile"));
        if (u == null) return fail("201", "该手机号未注册");
        if (!u.getString("password").equals(opt(q, "password"))) return fail("201", "密码错误");
        return ok().fluentPut("data", publicUser(u));
    }

    /** Checks the code that user/findCode sent; it stays valid for user/findPassword. */
    private JSONObject checkCode(Map<String, String> q) {
        String sent = codes.get("find:" + req(q, "mobile"));
        return sent != null && sent.equals(opt(q, "result")) ? ok() : fail("201", "验证码错误");
    }

    private JSONObject findPassword(Map<String, String> q) {
        String mobile = req(q, "mobile"), password = opt(q, "password");
        JSONObject u = user(mobile);
        if (u == null) return fail("201", "该手机号未注册");
        if (!codes.containsKey("find:" + mobile)) return fail("201", "请先获取验证码");
        if (password.isEmpty()) return fail("201", "密码不能为空");
        u.put("password", password);
        codes.remove("find:" + mobile);
        return ok();
    }

    private JSONObject getUser(Map<String, String> q) {
        JSONObject u = userById(req(q, "userId"));
        return u == null ? fail("201", "用户不存在") : ok().fluentPut("user", publicUser(u));
    }

    private JSONObject updateUser(Map<String, String> q) {
        JSONObject u = userById(req(q, "userId"));
        if (u == null) return fail("201", "用户不存在");
        for (String k : new String[]{"userName", "nickName", "birthday", "sex"}) {
            if (q.containsKey(k)) u.put(k, q.get(k));
        }
        if (!opt(q, "logo").isEmpty()) u.put("logo", q.get("logo"));
        return ok().fluentPut("data", publicUser(u));
    }

    private static JSONObject publicUser(JSONObject u) {
        JSONObject c = u.clone();
        c.remove("password");
        return c;
    }

    private JSONObject upload(Multipart f) {
        Multipart.Part file = f.files.get("file");
        if (file == null || file.data.length == 0) return fail("201", "没有上传文件");
        String dir = opt(f.fields, "dir").replaceAll("[^A-Za-z0-9_]", "");
        String name = file.filename == null ? "" : file.filename;
        String ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')) : ".png";
        String path = "upload/" + (dir.isEmpty() ? "misc" : dir) + "/" + opt(f.fields, "userId").replaceAll("\\W", "") + "_" + newId() + ext;
        pictures.put(path, file.data);
        return ok().fluentPut("data", path);
    }

    // ---------------------------------------------------------------- addresses

    private JSONObject addressQuery(Map<String, String> q) {
        String userId = req(q, "userId");
        return userById(userId) == null ? fail("201", "用户不存在") : ok().fluentPut("data", addresses(userId));
    }

    private JSONObject addressSave(Map<String, String> q, JSONObject a) {
        String userId = req(q, "userId");
        if (userById(userId) == null) return fail("201", "用户不存在");
        if (q.containsKey("addressId") && (a == null || !userId.equals(a.getString("userId")))) return fail("201", "地址不存在");
        for (String k : new String[]{"name", "mobile", "area", "address"}) {
            if (opt(q, k).trim().isEmpty()) return fail("201", "地址信息不完整: " + k);
        }
        if (a == null) {
            a = new JSONObject();
            a.put("addressId", newId());
            a.put("userId", userId);
            addresses.add(a);
        }
        for (String k : new String[]{"name", "mobile", "area", "address"}) a.put(k, q.get(k).trim());
        String status = "1".equals(q.get("status")) ? "1" : "0";
        if (status.equals("1")) {
            for (JSONObject other : addresses(userId)) other.put("status", "0");
        }
        a.put("status", status);
        return ok().fluentPut("data", a.getString("addressId"));
    }

    private JSONObject addressRemove(Map<String, String> q) {
        JSONObject a = find(addresses, "addressId", req(q, "addressId"));
        if (a == null) return fail("201", "地址不存在");
        addresses.remove(a);
        return ok();
    }

    private JSONObject defaultAddress(Map<String, String> q) {
        String userId = req(q, "userId");
        for (JSONObject a : addresses(userId)) {
            if ("1".equals(a.getString("status"))) return ok().fluentPut("data", a);
        }
        return fail("201", "没有默认地址");
    }

    // ---------------------------------------------------------------- products

    private List<JSONObject> byCatName(String catName) {
        Comparator<JSONObject> byBuyCount = Comparator.comparing(p -> -p.getIntValue("buyCount"));
        if (catName.equals("热门排行")) return sorted(filter(products, p -> p.getBooleanValue("hot")), byBuyCount);
        if (catName.equals("新品推荐")) return newestFirst(filter(products, p -> p.getBooleanValue("new")));
        JSONObject cat = find(cats, "catName", catName);
        return cat == null ? new ArrayList<>() : filter(products, p -> cat.getString("catId").equals(p.getString("catId")));
    }

    private JSONObject rank(Map<String, String> q) {
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject c : cats) {
            List<JSONObject> ps = sorted(filter(products, p -> c.getString("catId").equals(p.getString("catId"))),
                    Comparator.comparing(p -> -p.getIntValue("buyCount")));
            if (ps.isEmpty()) continue;
            ranked.add(new JSONObject().fluentPut("catId", c.getString("catId")).fluentPut("catName", c.getString("catName"))
                    .fluentPut("product2s", ps.subList(0, Math.min(3, ps.size()))));
        }
        return ok().fluentPut("data", page(byCatName("热门排行"), q)).fluentPut("data2", page(byCatName("新品推荐"), q))
                .fluentPut("data3", page(ranked, q));
    }

    // ---------------------------------------------------------------- orders

    private JSONObject balanceFood(Map<String, String> q) {
        JSONObject u = userById(req(q, "userId")), p = product(req(q, "productId"));
        int n = intOf(opt(q, "nums"));
        if (u == null || p == null) return fail("201", u == null ? "用户不存在" : "商品不存在");
        if (n < 1) return fail("201", "数量不正确");
        return ok().fluentPut("returnFood", String.valueOf(p.getIntValue("returnFood") * n))
                .fluentPut("foodCoupon", u.getString("foodCoupon")).fluentPut("balance", u.getString("balance"))
                .fluentPut("exchangeRate", String.valueOf(exchangeRate))
                .fluentPut("deduction", String.valueOf(p.getIntValue("deduction") * n));
    }

    private JSONObject addSecond(Map<String, String> q) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"userId", "addressId", "productId", "nums", "type", "payment", "food", "remark", "invoice",
                "shippingId", "shipping", "shippingTime", "freightFree"}) {
            o.put(k, opt(q, k));
        }
        if (o.getString("payment").isEmpty()) return fail("201", "请选择支付方式");
        o.put("payStatus", UNPAID);
        String err = createOrder(o);
        return err != null ? fail("201", err) : ok().fluentPut("data", o.getString("orderNo"));
    }

    /** Completes and adds an order (a new one or a seed one); prices come from the product. Null or an error text. */
    private String createOrder(JSONObject o) {
        JSONObject u = userById(o.getString("userId")), p = product(o.getString("productId"));
        JSONObject a = find(addresses, "addressId", o.getString("addressId"));
        int n = intOf(o.getString("nums")), food = o.getString("food") == null || o.getString("food").isEmpty() ? 0 : intOf(o.getString("food"));
        if (u == null) return "用户不存在";
        if (p == null) return "商品不存在";
        if (a == null || !a.getString("userId").equals(u.getString("userId"))) return "收货地址不存在";
        if (n < 1) return "数量不正确";
        if (food < 0 || food > p.getIntValue("deduction") * n) return "超出可用积分";
        if (food > intOf(u.getString("foodCoupon"))) return "积分不足";
        String type = "group".equals(o.getString("type")) ? "group" : "product";
        BigDecimal unit = money(p.getString(type.equals("group") ? "groupPrice" : "price"));
        BigDecimal total = unit.multiply(BigDecimal.valueOf(n));
        BigDecimal real = total.subtract(BigDecimal.valueOf(food).divide(BigDecimal.valueOf(exchangeRate), 2, RoundingMode.HALF_UP)).max(BigDecimal.ZERO);
        String orderId = o.getString("orderId") != null ? o.getString("orderId") : newId();
        String created = o.getString("createTime") != null ? o.getString("createTime") : now();
        o.put("orderId", orderId);
        o.put("orderNo", created.replaceAll("\\D", "") + String.format("%04d", Integer.parseInt(orderId)));
        o.put("type", type);
        o.put("food", String.valueOf(food));
        o.put("price", fmt(unit));
        o.put("totalPrice", fmt(total));
        o.put("realPrice", fmt(real));
        o.put("returnFood", String.valueOf(p.getIntValue("returnFood") * n));
        o.put("userName", a.getString("name"));
        o.put("contact", a.getString("name"));
        o.put("mobile", a.getString("mobile"));
        o.put("area", a.getString("area"));
        o.put("address", a.getString("address"));
        o.put("picture", p.getString("logo"));
        o.put("createTime", created);
        o.put("modifyTime", created);
        o.put("endTime", format(new Date(parse(created).getTime() + PAY_WINDOW_MS)));
        o.putIfAbsent("payTime", "");
        JSONObject item = new JSONObject().fluentPut("itemId", newId()).fluentPut("orderId", orderId)
                .fluentPut("productId", p.getString("productId")).fluentPut("productName", p.getString("productName"))
                .fluentPut("unit", p.getString("unit")).fluentPut("price", fmt(unit)).fluentPut("nums", String.valueOf(n))
                .fluentPut("logo", p.getString("logosmall")).fluentPut("type", type).fluentPut("userId", u.getString("userId"));
        items.put(orderId, new ArrayList<>(Collections.singletonList(item)));
        orders.add(o);
        return null;
    }

    /** The order-info string handed to Alipay's PayTask, built from the order itself. */
    private JSONObject toPay(Map<String, String> q) {
        JSONObject o = order(req(q, "out_trade_no"));
        String err = payable(o);
        if (err != null) return fail("201", err);
        String name = items.get(o.getString("orderId")).get(0).getString("productName");
        String info = "out_trade_no=\"" + o.getString("orderNo") + "\"&subject=\"" + name + "\"&body=\"" + name + " x"
                + o.getString("nums") + "\"&total_fee=\"" + o.getString("realPrice")
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        return ok().fluentPut("data", info);
    }

    private String payable(JSONObject o) {
        if (o == null) return "订单不存在";
        if (!UNPAID.equals(o.getString("payStatus"))) return "订单不是待付款状态";
        if (System.currentTimeMillis() > parse(o.getString("endTime")).getTime()) return "订单已超过支付时间";
        return null;
    }

    /** Pays the order from the balance: its own realPrice; points used are spent, returnFood is gained. */
    private JSONObject toBalance(Map<String, String> q, String shortCode) {
        JSONObject o = order(req(q, "out_trade_no"));
        String err = payable(o);
        if (err != null) return fail("201", err);
        JSONObject u = userById(o.getString("userId"));
        BigDecimal balance = money(u.getString("balance")), real = money(o.getString("realPrice"));
        int points = intOf(u.getString("foodCoupon")), food = intOf(o.getString("food")), back = intOf(o.getString("returnFood"));
        if (balance.compareTo(real) < 0) return fail(shortCode, "余额不足");
        if (points < food) return fail("201", "积分不足");
        u.put("balance", fmt(balance.subtract(real)));
        u.put("foodCoupon", String.valueOf(points - food + back));
        if (food > 0) addRecord(u, "购物积分抵扣", food, "1");
        if (back > 0) addRecord(u, "购物返积分", back, "0");
        String t = now();
        o.put("payment", "balance");
        o.put("payTime", t);
        o.put("modifyTime", t);
        o.put("payStatus", "group".equals(o.getString("type")) ? GROUP_OPEN : PAID);
        if (GROUP_OPEN.equals(o.getString("payStatus"))) closeGroup(o.getString("productId"));
        return ok().fluentPut("data", o.getString("orderNo"));
    }

    /** When the paid group orders of a product reach its groupNum, the group is complete: they all become paid. */
    private void closeGroup(String productId) {
        List<JSONObject> open = filter(orders, x -> productId.equals(x.getString("productId")) && GROUP_OPEN.equals(x.getString("payStatus")));
        int count = open.stream().mapToInt(x -> intOf(x.getString("nums"))).sum();
        if (count >= product(productId).getIntValue("groupNum")) {
            for (JSONObject x : open) x.put("payStatus", PAID);
        }
    }

    private void addRecord(JSONObject u, String name, int number, String type) {
        records.add(new JSONObject().fluentPut("recordId", newId()).fluentPut("userId", u.getString("userId"))
                .fluentPut("recordName", name).fluentPut("number", String.valueOf(number)).fluentPut("type", type)
                .fluentPut("createTime", now()));
    }

    private JSONObject orderList(Map<String, String> q, List<String> states) {
        String userId = req(q, "userId");
        if (userById(userId) == null) return fail("201", "用户不存在");
        return ok().fluentPut("data", page(newestFirst(filter(orders, o -> userId.equals(o.getString("userId"))
                && states.contains(o.getString("payStatus")))), q));
    }

    private JSONObject orderItems(Map<String, String> q) {
        List<JSONObject> list = items.get(req(q, "orderId"));
        return list == null ? fail("201", "订单不存在") : ok().fluentPut("data", list);
    }

    /** Cancel ("13", unpaid orders), confirm receipt ("11", paid on their way), refund ("19", paid: the money goes back). */
    private JSONObject updateOrder(Map<String, String> q) {
        JSONObject o = order(req(q, "orderNo"));
        String to = req(q, "payStatus");
        if (o == null) return fail("201", "订单不存在");
        String from = o.getString("payStatus");
        boolean allowed;
        switch (to) {
            case CANCELLED: allowed = from.equals(UNPAID); break;
            case DONE: allowed = BUY_STATES.contains(from); break;
            case REFUNDED: allowed = BUY_STATES.contains(from) || from.equals(GROUP_OPEN) || from.equals(DONE); break;
            default: return fail("201", "不支持的订单状态: " + to);
        }
        if (!allowed) return fail("201", "当前订单状态不能进行此操作");
        if (to.equals(REFUNDED)) {
            JSONObject u = userById(o.getString("userId"));
            u.put("balance", fmt(money(u.getString("balance")).add(money(o.getString("realPrice")))));
        }
        o.put("payStatus", to);
        o.put("modifyTime", now());
        return ok();
    }

    private JSONObject recordList(Map<String, String> q) {
        String userId = req(q, "userId");
        return userById(userId) == null ? fail("201", "用户不存在") : ok().fluentPut("data", page(newestFirst(filter(records, r -> userId.equals(r.getString("userId")))), q));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok() {
        return new JSONObject().fluentPut("response", "200").fluentPut("desc", "成功");
    }

    private static JSONObject fail(String code, String desc) {
        return new JSONObject().fluentPut("response", code).fluentPut("desc", desc);
    }

    private static String req(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) throw new IllegalArgumentException("缺少参数 " + key);
        return v;
    }

    private static String opt(Map<String, String> q, String key) {
        return q.getOrDefault(key, "");
    }

    private static int intOf(String s) {
        try {
            return new BigDecimal(s.trim()).intValue();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("不是数字: " + s);
        }
    }

    private static BigDecimal money(String s) {
        return new BigDecimal(s.trim());
    }

    private static String fmt(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (value != null && value.equals(o.getString(key))) return o;
        }
        return null;
    }

    private static List<JSONObject> filter(List<JSONObject> list, Predicate<JSONObject> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    private static List<JSONObject> sorted(List<JSONObject> list, Comparator<JSONObject> order) {
        list.sort(order);
        return list;
    }

    /** Later entries are newer (seed order, then additions). */
    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        List<JSONObject> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** One zero-based page of PAGE_SIZE rows, by the "pages" field (missing: page 0). */
    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> q) {
        int p = Math.max(0, q.containsKey("pages") ? intOf(q.get("pages")) : 0);
        int from = Math.min(list.size(), p * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static Date parse(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time " + s);
        }
    }
}
