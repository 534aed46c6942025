// Stands in for the game's server: every URL the app calls (update info and package, uuid fetch and
// upload, goods, order, pay status, the watcher's check script) on 127.0.0.1; the JVM's
// http.proxyHost/http.proxyPort send the app's hostnames here. Answers are Tea-encrypted JSON
// built from settings.json (which tests may change in memory); orders stay unpaid (status 1).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request is logged in requests and dispatched in handle by exact path; the update package
 * and watcher paths come from URLs in the settings. Most handlers first run the section's
 * misbehave switches, the pay handlers also require a matching sig header, and sendJson encrypts
 * each JSON reply with Tea's current key.
 */
public class GameServer {
    public static final String WATCHER_URL = "http://api.gamewatch.example/android/game/config";
    private static final SecureRandom RANDOM = new SecureRandom();

    public final File settingsFile;
    /** The settings in use; tests may change them in memory, reload() rereads the file. */
    public volatile JSONObject settings;
    /** Pay status by order id; new orders are 1 (unpaid). Only tests set another status. */
    public final Map<String, Integer> orders = new ConcurrentHashMap<>();
    /** Paths of the requests served, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The last uuid handed out and the last one uploaded. */
    public volatile String issuedUuid;
    public volatile String uploadedUuid;
    /** The decrypted body of the last order placed. */
    public volatile JSONObject lastOrder;

    private final HttpServer server;
    private final ExecutorService executor;

    private GameServer(File settingsFile, int port) throws IOException {
        this.settingsFile = settingsFile;
        reload();
        // Only loopback is bound; a port of 0 gets a free one from the system, which port()
        // reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gameserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start(File settingsFile, int port) throws IOException {
        return new GameServer(settingsFile, port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void reload() throws IOException {
        try {
            settings = new JSONObject(read(settingsFile));
        } catch (JSONException e) {
            throw new IOException(settingsFile + ": " + e.getMessage(), e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject update = section("update");
            // Settings are read per request, so the package and fzbUrl paths follow in-memory
            // changes.
            JSONObject data = update.optJSONObject("data") != null ? update.optJSONObject("data") : new JSONObject();
            if (path.equals("/android/uuid/fetch")) {
                uuidFetch(ex);
            } else if (path.equals("/android/uuid/upload")) {
                uuidUpload(ex, body);
            } else if (path.equals("/android/update/info")) {
                updateInfo(ex, update);
            } else if (path.equals("/android/pay/goods")) {
                goods(ex, body);
            } else if (path.equals("/android/pay/order")) {
                order(ex, body);
            } else if (path.equals("/android/pay/status")) {
                payStatus(ex, body);
            } else if (path.equals(pathOf(data.optString("url")))) {
                updatePackage(ex, update);
            } else if (path.equals(pathOf(WATCHER_URL))
                    || path.equals(pathOf(data.optString("fzbUrl")))) {
                watcherScript(ex);
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, new byte[0]);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private void uuidFetch(HttpExchange ex) throws Exception {
        if (misbehave(ex, section("uuid"))) {
            return;
        }
        issuedUuid = UUID.randomUUID().toString().replace("-", "");
        sendJson(ex, ok(new JSONObject().put("uuid", issuedUuid)));
    }

    private void uuidUpload(HttpExchange ex, String body) throws Exception {
        if (misbehave(ex, section("upload"))) {
            return;
        }
        // Upload bodies use the old key; a body that fails to decrypt parses to null and gets
        // errcode 400.
        JSONObject req = parse(Tea.decryptOld(body));
        if (req == null || req.optString("new_uuid").isEmpty()) {
            sendJson(ex, error(400, "bad upload"));
            return;
        }
        uploadedUuid = req.getString("new_uuid");
        sendJson(ex, new JSONObject().put("errcode", 0));
    }

    private void updateInfo(HttpExchange ex, JSONObject update) throws Exception {
        if (misbehave(ex, update)) {
            return;
        }
        // Copying keeps the added md5 and size out of settings; size is KiB rounded up, so 1025
        // bytes gives 2.
        JSONObject data = new JSONObject(update.getJSONObject("data").toString());
        File pkg = packageFile(update);
        if (pkg.isFile()) {
            byte[] bytes = Files.readAllBytes(pkg.toPath());
            if (!data.has("md5")) {
                data.put("md5", md5(bytes));
            }
            if (!data.has("size")) {
                data.put("size", (bytes.length + 1023) / 1024);
            }
        }
        sendJson(ex, ok(data));
    }

    private void updatePackage(HttpExchange ex, JSONObject update) throws IOException {
        File pkg = packageFile(update);
        if ("none".equals(update.optString("packageReply")) || !pkg.isFile()) {
            send(ex, 404, new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(pkg.toPath());
        int start = 0;
        int end = bytes.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
        // For a 1000-byte file, bytes=900- gives 206 and Content-Range bytes 900-999/1000, and
        // bytes=900-2000 is cut to the same end; a start of 1000 or more, or a suffix range like
        // bytes=-100, gets the whole file with 200.
        if (m.matches() && Long.parseLong(m.group(1)) < bytes.length) {
            start = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = (int) Math.min(end, Long.parseLong(m.group(2)));
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        byte[] part = new byte[Math.max(0, end - start + 1)];
        System.arraycopy(bytes, start, part, 0, part.length);
        send(ex, code, part);
    }

    private void goods(HttpExchange ex, String body) throws Exception {
        JSONObject s = section("goods");
        if (!signed(ex) || misbehave(ex, s)) {
            return;
        }
        JSONObject req = parse(Tea.decrypt(body));
        JSONObject item = req == null ? null : s.getJSONObject("items").optJSONObject(req.optString("key"));
        if (item == null) {
            sendJson(ex, error(404, "no such goods"));
            return;
        }
        JSONObject data = new JSONObject().put("goods", item);
        data.putOpt("yuanbao", s.opt("yuanbao"));
        data.putOpt("pay", s.opt("pay"));
        sendJson(ex, ok(data));
    }

    private void order(HttpExchange ex, String body) throws Exception {
        JSONObject s = section("order");
        if (!signed(ex) || misbehave(ex, s)) {
            return;
        }
        JSONObject req = parse(Tea.decrypt(body));
        JSONObject item = req == null ? null
                : section("goods").getJSONObject("items").optJSONObject(req.optString("item"));
        String channel = req == null ? "" : req.optString("channel");
        if (item == null) {
            sendJson(ex, error(404, "no such goods"));
            return;
        }
        if (!channel.equals("alipay") && !channel.equals("weixin")) {
            sendJson(ex, error(400, "unknown channel " + channel));
            return;
        }
        // Order ids are the millisecond clock followed by 8 random hex digits.
        String orderId = System.currentTimeMillis() + randomHex(4);
        orders.put(orderId, 1);
        lastOrder = req;
        JSONObject data = new JSONObject().put("order_id", orderId);
        if (channel.equals("alipay")) {
            String biz = new JSONObject().put("out_trade_no", orderId).put("subject", item.getString("name"))
                    .put("total_amount", String.format(Locale.ROOT, "%.2f", item.getDouble("real_price")))
                    .put("product_code", "QUICK_MSECURITY_PAY").toString();
            String info = "app_id=" + s.optString("alipayAppId") + "&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sandbox=" + req.optBoolean("sandbox")
                    + "&version=1.0";
            data.put("order_info", info + "&sign=" + md5(info.getBytes(StandardCharsets.UTF_8)));
        } else {
            data.put("appid", section("update").getJSONObject("data").optString("weixinAppId"))
                    .put("noncestr", randomHex(16))
                    .put("package", "Sign=WXPay")
                    .put("partnerid", s.optString("partnerid"))
                    .put("prepayid", "wx" + randomHex(14))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            String signed = "appid=" + data.getString("appid") + "&noncestr=" + data.getString("noncestr")
                    + "&package=Sign=WXPay&partnerid=" + data.getString("partnerid")
                    + "&prepayid=" + data.getString("prepayid") + "&timestamp=" + data.getString("timestamp");
            // The sign is the uppercase md5 of the six fields joined in this order, with no API
            // key mixed in.
            data.put("sign", md5(signed.getBytes(StandardCharsets.UTF_8)).toUpperCase());
        }
        sendJson(ex, ok(data));
    }

    private void payStatus(HttpExchange ex, String body) throws Exception {
        if (!signed(ex) || misbehave(ex, section("status"))) {
            return;
        }
        JSONObject req = parse(Tea.decryptOld(body));
        // An unknown or unparsable order id gets errcode 404; tests change what is reported by
        // putting a new status into orders.
        Integer status = req == null ? null : orders.get(req.optString("order_id"));
        if (status == null) {
            sendJson(ex, error(404, "no such order"));
            return;
        }
        sendJson(ex, ok(new JSONObject().put("pay_status", status)));
    }

    private void watcherScript(HttpExchange ex) throws Exception {
        JSONObject s = section("watcher");
        String reply = s.optString("reply", "script");
        if (reply.equals("none")) {
            send(ex, 404, new byte[0]);
            return;
        }
        StringBuilder line = new StringBuilder("flagged = {");
        JSONArray flagged = s.optJSONArray("flagged");
        for (int i = 0; flagged != null && i < flagged.length(); i++) {
            line.append(i > 0 ? ", " : "").append(luaString(flagged.getString(i)));
        }
        line.append("}; errcode = ").append(s.optInt("errcode", 0))
                .append("; errmsg = ").append(luaString(s.optString("errmsg")))
                .append("; kill = ").append(s.optBoolean("kill", false))
                .append("; show = ").append(s.optBoolean("show", true)).append("\n");
        // reply plain drops the leading marker; the generated line of Lua globals always comes
        // before check.lua's text.
        String script = (reply.equals("plain") ? "" : "wenyf") + line
                + read(new File(settingsFile.getParentFile(), "check.lua"));
        send(ex, 200, script.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers as the settings section says: "reply" "none" (empty body), "garbage", or errcode != 0. */
    private boolean misbehave(HttpExchange ex, JSONObject s) throws Exception {
        String reply = s.optString("reply", "json");
        if (reply.equals("none")) {
            send(ex, 200, new byte[0]);
            return true;
        }
        if (reply.equals("garbage")) {
            send(ex, 200, "garbage, neither cipher nor json".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        int errcode = s.optInt("errcode", 0);
        if (errcode != 0) {
            sendJson(ex, error(errcode, s.optString("errmsg", "refused")));
            return true;
        }
        return false;
    }

    /** Signed requests carry nouce, time and sig = md5(nouce + time); a wrong sig gets errcode 403. */
    private boolean signed(HttpExchange ex) throws Exception {
        String nonce = ex.getRequestHeaders().getFirst("nouce");
        String time = ex.getRequestHeaders().getFirst("time");
        String expected = md5((nonce == null ? "" : nonce) + (time == null ? "" : time));
        if (expected.equals(ex.getRequestHeaders().getFirst("sig"))) {
            return true;
        }
        sendJson(ex, error(403, "bad signature"));
        return false;
    }

    private JSONObject section(String name) {
        JSONObject s = settings.optJSONObject(name);
        return s != null ? s : new JSONObject();
    }

    private File packageFile(JSONObject update) {
        return new File(settingsFile.getParentFile(), update.optString("package", "fzjh.apk"));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("errcode", 0).put("data", data);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(ex, 200, Tea.encrypt(json.toString()).getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        // A length of -1 tells HttpExchange there is no body, where 0 would mean chunked.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String pathOf(String url) {
        try {
            return url.isEmpty() ? null : new URI(url).getPath();
        } catch (Exception e) {
            return null;
        }
    }

    private static String luaString(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
