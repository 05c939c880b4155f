/*
 * Stand-in for the account, login-centre and pay servers of the SDK (web services that are not
 * here): a small HTTP server on loopback that keeps accounts, tokens, SMS codes, real names, QR
 * codes and orders in memory. It answers the paths of login.UrlConfig in the form ApiClient
 * parses ({"status", "info", "data", "msg"}; status 1 is success) and refuses what it does not know:
 * an unknown account, a wrong password, a wrong or expired code, a taken account, a bad token.
 * Account requests come in the protocol of stubs/native/obvanix.c (endata / enkey, RC4 under the
 * session key, the session key under the configured verifyCodePublicKey); their reply's data is
 * enciphered the same way. Orders are created from what is sent and stay unpaid: nothing here pays.
 * A WeChat Pay order is answered as WeChat's app needs it: the app's WeChat app id (wx_key of
 * common.properties), a local partner id and the fields signed under a local pay key.
 * The activity server's paths (product list, notice node state) and a user's float-ball popup
 * answer what a test or run has set; its COS token paths hand out temporary credentials for the
 * COS replacement (stubs/java/com/tencent/cos) to store under the scene's prefix, and its avatar
 * path keeps the object key an upload reports.
 * SMS codes are printed to standard output (the phone of this stand-in) and kept for lastSmsCode.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    static final int UNKNOWN_ACCOUNT = 40001;
    static final int WRONG_PASSWORD = 40002;
    static final int WRONG_CODE = 40003;
    static final int ACCOUNT_TAKEN = 40004;
    static final int BAD_TOKEN = 40005;
    static final int BAD_REQUEST = 40006;
    /** The login asks for real-name certification: the SDK's code for it on each login path. */
    static final int REAL_NAME_EMAIL = 10112111;
    static final int REAL_NAME_PHONE = 10112209;
    static final int REAL_NAME_TOKEN = 10112411;
    static final int REAL_NAME_OPEN = 10112609;
    static final int REAL_NAME_GUEST = 10111107;

    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    /** The merchant's WeChat Pay partner id and the key its pay requests are signed with (local values). */
    private static final String WECHAT_PARTNER_ID = "local-dev-partner";
    private static final String WECHAT_PAY_KEY = "local-dev-pay-key";
    private static final SecureRandom random = new SecureRandom();

    private static HttpServer server;
    private static String protocolKey = "";
    private static boolean realNameRequired;
    private static int nextUserId = 100001;

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private static final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> qrCodes = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> productLists = new ConcurrentHashMap<>();
    private static final Map<String, Integer> noticeNodes = new ConcurrentHashMap<>();
    private static final Map<String, String> popups = new ConcurrentHashMap<>();
    private static final Map<String, String> avatars = new ConcurrentHashMap<>();

    static class Account {
        String userId;
        String account;
        String password = "";
        String token;
        String recode = "";
        String idNo = "";
        String idType = "";
        String name = "";
        String create = String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Starts on loopback with the protocol key of src/main/assets/common.properties. */
    public static synchronized int start(int port) throws Exception {
        return start(port, configured("verifyCodePublicKey"));
    }

    /** Starts on loopback (port 0: any free port) and returns the port. */
    public static synchronized int start(int port, String key) throws Exception {
        stop();
        protocolKey = key == null ? "" : key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AccountServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        accounts.clear();
        tokens.clear();
        smsCodes.clear();
        qrCodes.clear();
        orders.clear();
        productLists.clear();
        noticeNodes.clear();
        popups.clear();
        avatars.clear();
        realNameRequired = false;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("account server stand-in on http://127.0.0.1:" + port);
    }

    /** The last SMS code sent to a phone for a purpose (login, register, retrieve), or null. */
    public static String lastSmsCode(String phone, String purpose) {
        String[] code = smsCodes.get(purpose + ":" + phone);
        return code == null ? null : code[0];
    }

    /** Makes the code sent to a phone for a purpose expire now. */
    public static void expireSmsCode(String phone, String purpose) {
        String[] code = smsCodes.get(purpose + ":" + phone);
        if (code != null) {
            code[1] = "0";
        }
    }

    /** Whether a login of an account without a real name is refused with its path's REAL_NAME code. */
    public static void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    /** A QR code as the login page on another device shows it; returns its uuid. */
    public static String newQrCode() {
        String uuid = randomText(16);
        qrCodes.put(uuid, "new");
        return uuid;
    }

    /** The state of a QR code: new, scanned, login, or null when unknown. */
    public static String qrState(String uuid) {
        return qrCodes.get(uuid);
    }

    /** The orders created so far, each the form it was created from plus order_id and state. */
    public static List<Map<String, String>> orders() {
        synchronized (orders) {
            return new ArrayList<>(orders);
        }
    }

    /** Registers an account with a password, as a test's own setting. */
    public static void addAccount(String account, String passwordDigest) {
        newAccount(account).password = passwordDigest;
    }

    /** The product list (a JSON array) of an app on a channel, as a test's own setting. */
    public static void setProductList(String appkey, String channelId, String productsJson) {
        productLists.put(appkey + ":" + channelId, productsJson);
    }

    /** The state of an app's notice node (e.g. 1: something new to show), as a test's own setting. */
    public static void setNoticeNode(String appkey, String noticeId, int state) {
        noticeNodes.put(appkey + ":" + noticeId, state);
    }

    /**
     * The popup the float ball shows a user of an app after login (a bubble with the message, or the
     * tips point for ""; forced: shown even while the ball is hidden), as a test's or run's own setting.
     */
    public static void setPopup(String appkey, String userId, String message, boolean forceShow) {
        popups.put(appkey + ":" + userId, "{\"message\":" + quote(message) + ",\"isforceshow\":" + forceShow + "}");
    }

    /** The object key of the avatar last reported for a role, or null. */
    public static String avatarKey(String appkey, String serverId, String roleId) {
        return avatars.get(appkey + ":" + serverId + ":" + roleId);
    }

    // ---- dispatch ----

    private static void handle(HttpExchange exchange) {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = parseForm(uri.getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String reply;
            if (path.startsWith("/account/certificate")) {
                reply = certificate(parseFlatJson(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/account/userinfo.obvanix")) {
                reply = userPopups(query);
            } else if (path.startsWith("/account/")) {
                reply = account(path, parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/passport.obvanix")) {
                reply = passport(parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/pay/cashier.obvanix")) {
                reply = cashier();
            } else if (path.equals("/activity/cmn/app/getProductList.do")) {
                reply = productList(parseFlatJson(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/activity/cmn/app/getNoticeNode.do")) {
                reply = noticeNode(parseFlatJson(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/activity/cmn/app/getCosToken.do") || path.equals("/activity/cmn/avatar/v1/getCosToken.do")) {
                reply = cosToken(parseFlatJson(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/activity/cmn/avatar/v1/upload.do")) {
                reply = avatarUpload(parseFlatJson(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/pay/create.obvanix")) {
                reply = createOrder(query.get("pay_type"), parseForm(new String(body, StandardCharsets.UTF_8)));
            } else {
                send(exchange, 404, "{\"status\":0,\"info\":404,\"msg\":\"not found\"}");
                return;
            }
            send(exchange, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "{\"status\":0,\"info\":500,\"msg\":\"server error\"}");
            } catch (Exception ignored) {
            }
        }
    }

    // ---- account paths (encrypted) ----

    private static String account(String path, Map<String, String> form) {
        byte[] sessionKey;
        Map<String, String> p;
        try {
            sessionKey = rc4(protocolKey.getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(form.get("enkey")));
            // text under another key comes out as no valid UTF-8 or as no "name=value" form
            String plain = StandardCharsets.UTF_8.newDecoder()
                    .decode(java.nio.ByteBuffer.wrap(rc4(sessionKey, Base64.getDecoder().decode(form.get("endata"))))).toString();
            p = parseQuery(plain);
            if (p.isEmpty() || !p.keySet().stream().allMatch(k -> k.matches("[A-Za-z0-9_-]+"))) {
                return refuse(BAD_REQUEST, "cannot read the request");
            }
        } catch (Exception e) {
            return refuse(BAD_REQUEST, "cannot read the request");
        }
        Object[] result = accountAction(path, p);
        if ((Integer) result[0] != 0) {
            return refuse((Integer) result[0], (String) result[1], result.length > 2 ? encipher(sessionKey, (String) result[2]) : "");
        }
        return "{\"status\":1,\"info\":0,\"data\":\"" + encipher(sessionKey, (String) result[1]) + "\",\"msg\":\"\"}";
    }

    private static String encipher(byte[] sessionKey, String data) {
        return Base64.getEncoder().encodeToString(rc4(sessionKey, data.getBytes(StandardCharsets.UTF_8)));
    }

    /** {0, data JSON} on success, {info code, message} or {info code, message, data JSON} on refusal. */
    private static Object[] accountAction(String path, Map<String, String> p) {
        String account = p.getOrDefault("account", "");
        switch (path) {
            case "/account/login.obvanix": {
                Account a;
                if (p.containsKey("password")) {
                    a = accounts.get(account);
                    if (a == null) {
                        return fail(UNKNOWN_ACCOUNT, "unknown account");
                    }
                    if (!a.password.equals(p.get("password"))) {
                        return fail(WRONG_PASSWORD, "wrong password");
                    }
                    return login(a, p, account.contains("@") ? REAL_NAME_EMAIL : REAL_NAME_PHONE);
                }
                // the code stays valid until a login with it completes (after a real name, say)
                if (!codeMatches(account, "login", p.get("code"))) {
                    return fail(WRONG_CODE, "wrong or expired code");
                }
                a = accounts.containsKey(account) ? accounts.get(account) : newAccount(account);
                Object[] result = login(a, p, REAL_NAME_PHONE);
                if ((Integer) result[0] == 0) {
                    smsCodes.remove("login:" + account);
                }
                return result;
            }
            case "/account/autologin.obvanix": {
                Account a = tokens.get(p.getOrDefault("token", ""));
                if (a == null || !a.userId.equals(p.get("userid"))) {
                    return fail(BAD_TOKEN, "login expired");
                }
                return login(a, p, REAL_NAME_TOKEN);
            }
            case "/account/guest.obvanix": {
                Account a;
                if (p.containsKey("id")) {
                    a = accounts.get("guest:" + p.get("id"));
                    if (a == null || !a.recode.equals(p.get("code"))) {
                        return fail(WRONG_CODE, "wrong guest id or code");
                    }
                } else {
                    a = newAccount(null);
                    a.account = "guest:" + a.userId;
                    a.recode = randomText(8);
                    accounts.put(a.account, a);
                }
                return login(a, p, REAL_NAME_GUEST);
            }
            case "/account/openlogin.obvanix":
            case "/account/onekey.obvanix": {
                String openName = p.getOrDefault("openname", "");
                String openId = p.containsKey("openID") ? p.get("openID") : p.getOrDefault("opentoken", "");
                if (openName.isEmpty() || openId.isEmpty()) {
                    return fail(BAD_REQUEST, "no open id");
                }
                if ("aliyun".equals(openName)) {
                    // the carrier's server tells the phone number a one-click token was issued for
                    String number = com.mobile.auth.gatewayauth.PhoneNumberAuthHelper.numberForToken(openId);
                    if (number == null) {
                        return fail(BAD_TOKEN, "unknown one-click token");
                    }
                    return login(accounts.containsKey(number) ? accounts.get(number) : newAccount(number), p, REAL_NAME_OPEN);
                }
                String key = openName + ":" + openId;
                Account a = accounts.containsKey(key) ? accounts.get(key) : newAccount(key);
                return login(a, p, REAL_NAME_OPEN);
            }
            case "/account/register.obvanix": {
                if (account.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
                    return fail(BAD_REQUEST, "account and password needed");
                }
                if (accounts.containsKey(account)) {
                    return fail(ACCOUNT_TAKEN, "account already registered");
                }
                if ("phone".equals(p.get("type")) && !takeCode(account, "register", p.get("code"))) {
                    return fail(WRONG_CODE, "wrong or expired code");
                }
                Account a = newAccount(account);
                a.password = p.get("password");
                // registering does not log in: the login that follows asks for the real name
                return login(a, p, 0);
            }
            case "/account/smscode.obvanix": {
                String purpose = p.getOrDefault("purpose", "");
                if (account.isEmpty()) {
                    return fail(BAD_REQUEST, "no phone");
                }
                if ("register".equals(purpose) && accounts.containsKey(account)) {
                    return fail(ACCOUNT_TAKEN, "account already registered");
                }
                if ("retrieve".equals(purpose) && !accounts.containsKey(account)) {
                    return fail(UNKNOWN_ACCOUNT, "unknown account");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(purpose + ":" + account, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MS)});
                System.out.println("SMS to " + account + " (" + purpose + "): " + code);
                return new Object[]{0, "{}"};
            }
            case "/account/resetpwd.obvanix": {
                Account a = accounts.get(account);
                if (a == null) {
                    return fail(UNKNOWN_ACCOUNT, "unknown account");
                }
                if (!takeCode(account, "retrieve", p.get("code"))) {
                    return fail(WRONG_CODE, "wrong or expired code");
                }
                a.password = p.getOrDefault("password", "");
                return new Object[]{0, "{}"};
            }
            case "/account/changepwd.obvanix": {
                Account a = tokens.get(p.getOrDefault("token", ""));
                if (a == null || !a.userId.equals(p.get("userid"))) {
                    return fail(BAD_TOKEN, "login expired");
                }
                if (!a.password.equals(p.get("password"))) {
                    return fail(WRONG_PASSWORD, "wrong password");
                }
                a.password = p.getOrDefault("newpassword", "");
                return new Object[]{0, "{}"};
            }
            default:
                return fail(BAD_REQUEST, "unknown path");
        }
    }

    /**
     * Keeps a real name sent with the login, then answers with the login data, or, while real names
     * are required and the account has none, refuses with the path's code (0: no check) and the
     * data the SDK's certification screen goes on from.
     */
    private static Object[] login(Account a, Map<String, String> p, int realNameCode) {
        if (!p.getOrDefault("idno", "").isEmpty() && !p.getOrDefault("name", "").isEmpty()) {
            a.idNo = p.get("idno");
            a.idType = p.getOrDefault("idtype", "0");
            a.name = p.get("name");
        }
        if (realNameCode != 0 && realNameRequired && a.idNo.isEmpty()) {
            Map<String, String> data = new LinkedHashMap<>();
            data.put("certificate", "1");
            // an open login is certified again under the open id it came with
            data.put("open_id", p.getOrDefault("openID", a.userId));
            data.put("open_token", randomText(24));
            // a guest keeps the id and recovery code it was given
            data.put("id", a.userId);
            data.put("recode", a.recode);
            return new Object[]{realNameCode, "real-name certification needed", json(data)};
        }
        if (a.token != null) {
            tokens.remove(a.token);
        }
        a.token = randomText(24);
        tokens.put(a.token, a);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("token", a.token);
        data.put("userid", a.userId);
        data.put("account", a.account);
        data.put("mobile", a.account);
        data.put("idcard", a.idNo);
        data.put("isRealName", a.idNo.isEmpty() ? "0" : "1");
        data.put("create", a.create);
        data.put("isAdUser", "0");
        data.put("certificate", a.idNo.isEmpty() ? "0" : "1");
        data.put("aas", "0");
        data.put("id_token", a.idNo.isEmpty() ? "" : "idt-" + a.userId);
        data.put("millsec", String.valueOf(System.currentTimeMillis()));
        data.put("open_id", a.userId);
        data.put("open_token", a.token);
        data.put("id", a.userId);
        data.put("recode", a.recode);
        // the field some login screens read under a key the code hides; they read it as the account name
        data.put("", a.account);
        return new Object[]{0, json(data)};
    }

    /** The popup set for the user whose token is sent; another token is refused. */
    private static String userPopups(Map<String, String> q) {
        Account a = tokens.get(q.getOrDefault("token", ""));
        if (a == null || !a.userId.equals(q.get("userid"))) {
            return "{\"success\":0,\"data\":[]}";
        }
        String popup = popups.get(q.get("appkey") + ":" + a.userId);
        return "{\"success\":1,\"data\":[" + (popup == null ? "" : popup) + "]}";
    }

    // ---- real name (JSON) ----

    private static String certificate(Map<String, String> p) {
        Account a = tokens.get(p.getOrDefault("token", ""));
        if (a == null || !a.userId.equals(p.get("userid"))) {
            return "{\"code\":" + BAD_TOKEN + ",\"msg\":\"login expired\"}";
        }
        if (p.getOrDefault("idno", "").isEmpty() || p.getOrDefault("name", "").isEmpty()) {
            return "{\"code\":" + BAD_REQUEST + ",\"msg\":\"name and id number needed\"}";
        }
        a.idNo = p.get("idno");
        a.idType = p.getOrDefault("idtype", "0");
        a.name = p.get("name");
        Map<String, String> data = new LinkedHashMap<>();
        data.put("code", "0");
        data.put("idcard", a.idNo);
        data.put("id_token", "idt-" + a.userId);
        return json(data).replace("\"code\":\"0\"", "\"code\":0");
    }

    // ---- QR login (login centre) ----

    private static String passport(Map<String, String> p) {
        String uuid = p.getOrDefault("uuid", "");
        String state = qrCodes.get(uuid);
        if ("qrconfirm".equals(p.get("action")) && "new".equals(state)) {
            qrCodes.put(uuid, "scanned");
            return "{\"code\":1}";
        }
        if ("qrlogin".equals(p.get("action")) && "scanned".equals(state) && tokens.containsKey(p.getOrDefault("token", ""))) {
            qrCodes.put(uuid, "login");
            return "{\"code\":1}";
        }
        return "{\"code\":0,\"msg\":\"unknown or used QR code\"}";
    }

    // ---- pay ----

    private static String cashier() {
        String[] ways = {"wechat", "alipay", "unionpay", "wechatqrcode", "alipayqrcode", "huabei"};
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < ways.length; i++) {
            sb.append(i == 0 ? "" : ",").append("{\"paymentId\":\"").append(ways[i]).append("\",\"recommend\":")
                    .append(i == 0 ? 1 : 0).append(",\"activityTip\":\"\",\"sort\":").append(i).append(",\"h5Url\":\"\"}");
        }
        return "{\"status\":1,\"info\":0,\"data\":" + sb.append("]") + "}";
    }

    private static String createOrder(String payType, Map<String, String> p) throws Exception {
        if (payType == null || p.getOrDefault("total_fee", "").isEmpty() || p.getOrDefault("subject", "").isEmpty()) {
            return refuse(BAD_REQUEST, "no amount or subject");
        }
        String orderId = "PD" + System.currentTimeMillis() + randomText(4);
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("order_id", orderId);
        order.put("pay_type", payType);
        order.put("state", "unpaid");
        orders.add(order);
        Map<String, String> data = new LinkedHashMap<>();
        switch (payType) {
            case "alipay":
                data.put("orderInfo", "out_trade_no=" + orderId + "&total_amount=" + p.get("total_fee"));
                break;
            case "unionpay":
                data.put("tn", orderId);
                break;
            case "wechatpay":
                data.put("appid", configured("wx_key"));
                data.put("partnerid", WECHAT_PARTNER_ID);
                data.put("prepayid", orderId);
                data.put("noncestr", randomText(16));
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.put("package", "Sign=WXPay");
                data.put("sign", weChatPaySign(data));
                break;
            default:
                data.put("totalFee", p.get("total_fee"));
                data.put("subject", p.get("subject"));
                data.put("codeUrl", "order:" + orderId);
                data.put("orderId", orderId);
                break;
        }
        return "{\"status\":1,\"info\":0,\"data\":" + json(data) + ",\"msg\":\"\"}";
    }

    // ---- activity paths (plain JSON) ----

    /** The product list set for the app and channel; an app without one is refused. */
    private static String productList(Map<String, String> p) {
        String products = productLists.get(p.get("appkey") + ":" + p.get("channelId"));
        if (products == null) {
            return refuse(BAD_REQUEST, "no products for this app");
        }
        return "{\"status\":1,\"info\":0,\"data\":" + products + ",\"msg\":\"\"}";
    }

    /** The state the app's notice node was set to; a node never set is 0 (nothing to show). */
    private static String noticeNode(Map<String, String> p) {
        if (p.get("notice_id") == null || p.get("appkey") == null) {
            return refuse(BAD_REQUEST, "no notice_id");
        }
        Integer state = noticeNodes.get(p.get("appkey") + ":" + p.get("notice_id"));
        return "{\"status\":1,\"info\":0,\"data\":{\"notice_id\":" + quote(p.get("notice_id"))
                + ",\"state\":" + (state == null ? 0 : state) + "},\"msg\":\"\"}";
    }

    /** Credentials valid for half an hour to store in the app's bucket under the scene (ext1) as prefix. */
    private static String cosToken(Map<String, String> p) throws Exception {
        String appkey = p.getOrDefault("appkey", "");
        String scene = p.getOrDefault("ext1", "");
        if (appkey.isEmpty() || scene.isEmpty() || !md5Hex(appkey + p.get("version") + scene + "TXCOS").equals(p.get("sign"))) {
            return refuse(BAD_REQUEST, "bad sign");
        }
        long now = System.currentTimeMillis() / 1000;
        return "{\"startTime\":" + now + ",\"expiredTime\":" + (now + 1800) + ",\"region\":\"ap-local\",\"allowPrefix\":"
                + quote(scene + "/") + ",\"bucketName\":" + quote(appkey) + ",\"credentials\":{\"sessionToken\":"
                + quote(randomText(24)) + ",\"tmpSecretId\":" + quote(randomText(16)) + ",\"tmpSecretKey\":" + quote(randomText(32)) + "}}";
    }

    /** Keeps the object key of a role's uploaded avatar; the sign is the MD5 of the values in key order. */
    private static String avatarUpload(Map<String, String> p) throws Exception {
        StringBuilder values = new StringBuilder();
        for (String k : new String[]{"appkey", "filekey", "roleid", "scenes", "serverid", "userid"}) {
            values.append(p.getOrDefault(k, ""));
        }
        if (p.getOrDefault("filekey", "").isEmpty() || !md5Hex(values.toString()).equals(p.get("sign"))) {
            return refuse(BAD_REQUEST, "bad sign");
        }
        avatars.put(p.get("appkey") + ":" + p.get("serverid") + ":" + p.get("roleid"), p.get("filekey"));
        String key = quote(p.get("filekey"));
        return "{\"status\":1,\"info\":0,\"data\":{\"success\":true,\"info\":{\"hi\":" + key + ",\"low\":" + key
                + ",\"filekey\":" + key + "}},\"msg\":\"\"}";
    }

    // ---- helpers ----

    private static Account newAccount(String account) {
        Account a = new Account();
        synchronized (AccountServer.class) {
            a.userId = String.valueOf(nextUserId++);
        }
        a.account = account;
        if (account != null) {
            accounts.put(account, a);
        }
        return a;
    }

    private static boolean takeCode(String phone, String purpose, String code) {
        if (!codeMatches(phone, purpose, code)) {
            return false;
        }
        smsCodes.remove(purpose + ":" + phone);
        return true;
    }

    private static boolean codeMatches(String phone, String purpose, String code) {
        String[] sent = smsCodes.get(purpose + ":" + phone);
        return sent != null && code != null && sent[0].equals(code) && System.currentTimeMillis() <= Long.parseLong(sent[1]);
    }

    private static Object[] fail(int info, String msg) {
        return new Object[]{info, msg};
    }

    private static String refuse(int info, String msg) {
        return refuse(info, msg, "");
    }

    private static String refuse(int info, String msg, String data) {
        return "{\"status\":0,\"info\":" + info + ",\"data\":\"" + data + "\",\"msg\":\"" + msg + "\"}";
    }

    static byte[] rc4(byte[] key, byte[] data) {
        if (key.length == 0) {
            throw new IllegalArgumentException("no key");
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 255)) & 255;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = data.clone();
        for (int k = 0, i = 0, j = 0; k < out.length; k++) {
            i = (i + 1) & 255;
            j = (j + s[i]) & 255;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[k] ^= s[(s[i] + s[j]) & 255];
        }
        return out;
    }

    private static String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** WeChat Pay's sign of a request: MD5 of its fields in key order ("k=v&...&key=" the pay key), upper-case hex. */
    private static String weChatPaySign(Map<String, String> fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5Hex(sb.append("key=").append(WECHAT_PAY_KEY).toString()).toUpperCase();
    }

    private static String md5Hex(String text) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    /** A setting of src/main/assets/common.properties. */
    private static String configured(String name) throws Exception {
        java.util.Properties properties = new java.util.Properties();
        try (InputStream in = new FileInputStream("src/main/assets/common.properties")) {
            properties.load(in);
        }
        return properties.getProperty(name, "");
    }

    /** A URL-encoded form or query. */
    static Map<String, String> parseForm(String text) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** The "k=v&k=v" text of the protocol: keys in order, values as they are. */
    private static Map<String, String> parseQuery(String text) {
        Map<String, String> map = new HashMap<>();
        String key = null;
        for (String part : text.split("&", -1)) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                key = part.substring(0, eq);
                map.put(key, part.substring(eq + 1));
            } else if (key != null) {
                map.put(key, map.get(key) + "&" + part);
            }
        }
        return map;
    }

    /** A flat JSON object of strings and numbers. */
    static Map<String, String> parseFlatJson(String text) {
        Map<String, String> map = new HashMap<>();
        int i = text.indexOf('{') + 1;
        while (i > 0 && i < text.length()) {
            int k = text.indexOf('"', i);
            if (k < 0) {
                break;
            }
            StringBuilder key = new StringBuilder();
            i = readString(text, k + 1, key);
            i = text.indexOf(':', i) + 1;
            while (Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            StringBuilder value = new StringBuilder();
            if (text.charAt(i) == '"') {
                i = readString(text, i + 1, value);
            } else {
                while (i < text.length() && ",}".indexOf(text.charAt(i)) < 0) {
                    value.append(text.charAt(i++));
                }
            }
            map.put(key.toString(), value.toString().trim());
            i = text.indexOf(',', i) + 1;
        }
        return map;
    }

    private static int readString(String text, int i, StringBuilder out) {
        while (text.charAt(i) != '"') {
            char c = text.charAt(i++);
            if (c == '\\') {
                char e = text.charAt(i++);
                if (e == 'u') {
                    out.append((char) Integer.parseInt(text.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                out.append(c);
            }
        }
        return i + 1;
    }

    private static String json(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
