/*
 * A stand-in for the vendor's cloud API (the server behind com.solbevio.code.engine.HttpsEngine), for
 * runs and tests on this machine only. Everything lives in memory: accounts with md5 passwords and
 * verification codes (logged here instead of e-mailed, readable with lastCode()), session tokens with
 * expiry, members (roles) per account, measurement records with server ids, deletions and change
 * stamps for the sync by lastsync, reminders, units, products, an app release, feedback and images
 * (generated PNGs or uploads). Replies are {code, msg, data}; errors use the codes ApiImpl.resolveCode
 * maps (2 = token expired). main(port) serves http://127.0.0.1:<port>/v3; tests call start(0), point
 * the system property "cloud.base" at base() and seed or read state with the methods at the end.
 */
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import javax.imageio.ImageIO;

public class CloudStubServer implements HttpHandler {
    static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000, CODE_LIFE = 30 * 60 * 1000;
    static final String[] ROLE_KEYS = {"nickname", "sex", "birthday", "height", "weight_goal"};
    static final String[] AVG_KEYS = {"weight", "bmi", "axunge", "bone", "muscle", "water", "metabolism", "body_age", "viscera"};

    static class Acc { JsonObject o = new JsonObject(); String pwd; JsonArray remind = new JsonArray(); int id() { return o.get("id").getAsInt(); } }
    static class Rec { JsonObject o; long added, deleted; }
    static class Fail extends RuntimeException { final int code; Fail(int code) { super("error " + code); this.code = code; } }

    final HttpServer http;
    final Gson gson = new Gson();
    final Random random = new Random();
    final Map<String, Acc> accounts = new HashMap<>();
    final Map<String, Acc> tokens = new HashMap<>();
    final Map<String, Long> tokenExpiry = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Map<Integer, JsonObject> roles = new TreeMap<>();
    final Map<Long, Rec> records = new TreeMap<>();
    final Map<Integer, JsonObject> products = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    public final JsonArray categories = new JsonArray(), articles = new JsonArray(), feedback = new JsonArray();
    JsonObject release;
    String lastCode;
    int nextId = 1;
    long clock;

    CloudStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/v3/", this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        CloudStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("[cloudstub] serving " + s.base() + " (run the app with -Dcloud.base=" + s.base() + ")");
    }

    public static CloudStubServer start(int port) throws IOException { return new CloudStubServer(port); }

    public String base() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/v3"; }

    public void stop() { http.stop(0); }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").substring(3); // slashes merged as web front ends do
            byte[] body = readAll(ex.getRequestBody());
            if (path.matches("/(logo|icon|article|btweigh/apk)/.+")) {
                out = files.get(path.substring(1));
                status = out == null ? 404 : 200;
                type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
            } else {
                JsonObject reply = new JsonObject();
                try {
                    reply.add("data", route(ex, path, body));
                    reply.addProperty("code", 200);
                    reply.addProperty("msg", "ok");
                } catch (RuntimeException e) {
                    if (!(e instanceof Fail)) e.printStackTrace();
                    reply.addProperty("code", e instanceof Fail ? ((Fail) e).code : 102);
                    reply.addProperty("msg", e.getMessage());
                }
                out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    JsonElement route(HttpExchange ex, String path, byte[] body) {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject in = body.length == 0 || ct.startsWith("multipart/") ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String arg = path.substring(path.lastIndexOf('/') + 1);
        String key = ex.getRequestMethod() + " " + path.replaceAll("/\\d[\\d-]*", "/#");
        switch (key) {
            case "POST /account/login": {
                Acc a = accounts.get(str(in, "uid"));
                if (a == null) throw new Fail(306);
                if (!a.pwd.equals(str(in, "password"))) throw new Fail(303);
                return session(ex, a);
            }
            case "POST /vericode": {
                String uid = str(in, "uid");
                if (uid == null) throw new Fail(101);
                if (accounts.containsKey(uid) != (num(in, "flag") == 1)) throw new Fail(accounts.containsKey(uid) ? 302 : 306);
                lastCode = String.format("%06d", random.nextInt(1000000));
                codes.put(uid, new String[]{lastCode, "" + (System.currentTimeMillis() + CODE_LIFE)});
                System.out.println("[cloudstub] verification code for " + uid + ": " + lastCode);
                return JsonNull.INSTANCE;
            }
            case "POST /account/regist": {
                String uid = str(in, "uid");
                if (accounts.containsKey(uid)) throw new Fail(302);
                if (in.has("vericode")) checkCode(uid, str(in, "vericode"));
                return session(ex, account(uid, str(in, "password")));
            }
            case "POST /pwdreset": {
                Acc a = accounts.get(str(in, "uid"));
                if (a == null) throw new Fail(306);
                checkCode(a.o.get("email").getAsString(), str(in, "vericode"));
                a.pwd = str(in, "password");
                return JsonNull.INSTANCE;
            }
            case "POST /account/pwd/update": {
                Acc a = auth(ex);
                if (!a.pwd.equals(str(in, "oldpwd"))) throw new Fail(311);
                a.pwd = str(in, "newpwd");
                return JsonNull.INSTANCE;
            }
            case "PUT /role": {
                Acc a = auth(ex);
                if (roles(a.id()).size() >= 8) throw new Fail(134);
                JsonObject r = role(a.id(), str(in, "nickname"));
                for (String k : ROLE_KEYS) if (in.has(k)) setRoleKey(r, k, str(in, k));
                return r.get("id");
            }
            case "POST /role/#": {
                JsonObject r = ownRole(auth(ex), arg), echo = new JsonObject();
                if (ct.startsWith("multipart/")) {
                    String s = new String(body, StandardCharsets.ISO_8859_1), boundary = "\r\n--" + ct.replaceAll(".*boundary=", "");
                    int at = s.indexOf("name=\"icon\""), from = s.indexOf("\r\n\r\n", at) + 4;
                    if (at < 0) throw new Fail(101);
                    String head = s.substring(at, from), name = arg + "-" + tick() + head.replaceAll("(?s).*filename=\"[^\"]*?(\\.\\w+)?\".*", "$1");
                    files.put("icon/" + name, s.substring(from, s.indexOf(boundary, from)).getBytes(StandardCharsets.ISO_8859_1));
                    r.addProperty("icon_image_path", name);
                    echo.addProperty("icon_image_path", name);
                } else {
                    for (String k : ROLE_KEYS) if (in.has(k)) { setRoleKey(r, k, str(in, k)); echo.addProperty(k, str(in, k)); }
                    if (echo.size() == 0) throw new Fail(101);
                }
                r.addProperty("modify_time", now());
                echo.addProperty("modify_time", now());
                return echo;
            }
            case "DELETE /role/#": {
                JsonObject r = ownRole(auth(ex), arg);
                roles.remove(r.get("id").getAsInt());
                for (Rec rec : records.values()) if (rec.deleted == 0 && rec.o.get("role_id").getAsInt() == r.get("id").getAsInt()) rec.deleted = tick();
                return JsonNull.INSTANCE;
            }
            case "GET /roles": {
                JsonObject d = new JsonObject();
                d.add("roles", gson.toJsonTree(roles(auth(ex).id())));
                return d;
            }
            case "GET /mdata": {
                Acc a = auth(ex);
                long role = q.containsKey("role_id") ? num(q.get("role_id")) : 0, start = q.containsKey("start") ? num(q.get("start")) : 0, end = num(q.get("end"));
                List<JsonObject> list = new ArrayList<>();
                for (Rec r : records.values()) {
                    long t = time(r.o);
                    if (r.deleted == 0 && r.o.get("account_id").getAsInt() == a.id() && (role == 0 || r.o.get("role_id").getAsLong() == role) && t >= start && t < end) list.add(r.o);
                }
                list.sort(Comparator.comparing((JsonObject o) -> o.get("role_id").getAsInt()).thenComparing(o -> o.get("weight_time").getAsString(), Comparator.reverseOrder()));
                if (q.containsKey("cnt")) list = list.subList(0, (int) Math.min(list.size(), num(q.get("cnt"))));
                JsonObject d = new JsonObject();
                d.add("mdata", gson.toJsonTree(list));
                d.addProperty("lastsync", tick());
                return d;
            }
            case "PUT /mdata": {
                Acc a = auth(ex);
                JsonArray done = new JsonArray();
                for (JsonElement e : in.getAsJsonArray("mdata")) {
                    JsonObject o = e.getAsJsonObject();
                    ownRole(a, o.get("role_id").getAsString());
                    time(o);
                    o.addProperty("account_id", a.id());
                    o.addProperty("id", (long) nextId++);
                    for (Rec r : records.values())
                        if (r.deleted == 0 && r.o.get("role_id").equals(o.get("role_id")) && r.o.get("weight_time").equals(o.get("weight_time"))) {
                            o.add("id", r.o.get("id"));
                            records.remove(r.o.get("id").getAsLong());
                            break;
                        }
                    done.add(put(o).o);
                }
                return done;
            }
            case "POST /mdata": {
                Acc a = auth(ex);
                JsonObject d = new JsonObject();
                if ("download".equals(str(in, "action"))) {
                    JsonArray list = new JsonArray();
                    for (JsonElement id : in.getAsJsonArray("mids")) {
                        Rec r = records.get(id.getAsLong());
                        if (r != null && r.deleted == 0 && r.o.get("account_id").getAsInt() == a.id()) list.add(r.o);
                    }
                    d.add("data", list);
                    return d;
                }
                ownRole(a, str(in, "role_id"));
                long role = num(in, "role_id"), start = num(in, "start"), end = num(in, "end"), last = num(in, "lastsync");
                JsonArray added = new JsonArray(), deleted = new JsonArray();
                for (Rec r : records.values()) {
                    long t = time(r.o);
                    if (r.o.get("role_id").getAsLong() != role || t < start || t > end) continue;
                    if (r.deleted > last) deleted.add(gson.toJsonTree(new long[]{r.deleted, r.o.get("id").getAsLong()}));
                    else if (r.deleted == 0 && r.added > last) added.add(gson.toJsonTree(new long[]{r.added, r.o.get("id").getAsLong()}));
                }
                d.add("added", added);
                d.add("deleted", deleted);
                d.addProperty("lastsync", tick());
                return d;
            }
            case "DELETE /mdata/weight/#": {
                Acc a = auth(ex);
                for (String id : arg.split("-")) {
                    Rec r = records.get(Long.parseLong(id));
                    if (r != null && r.deleted == 0 && r.o.get("account_id").getAsInt() == a.id()) r.deleted = tick();
                }
                return JsonNull.INSTANCE;
            }
            case "GET /mdata/stats":
                return stats(auth(ex), q);
            case "GET /latestapp/#":
                if (release == null || compare(release.get("version").getAsString(), String.valueOf(q.get("version"))) <= 0) throw new Fail(121);
                return release;
            case "GET /product/#": {
                JsonObject p = products.get(Integer.parseInt(arg));
                if (p == null) throw new Fail(110);
                return p;
            }
            case "POST /feedback": {
                if (str(in, "content") == null || str(in, "content").trim().isEmpty()) throw new Fail(101);
                feedback.add(in);
                return JsonNull.INSTANCE;
            }
            case "POST /config/unit": {
                Acc a = auth(ex);
                a.o.addProperty("length_unit", num(in, "length"));
                a.o.addProperty("weight_unit", num(in, "weight"));
                return JsonNull.INSTANCE;
            }
            case "POST /config/reminder": {
                Acc a = auth(ex);
                a.remind = in.getAsJsonArray("reminders");
                for (JsonElement e : a.remind) e.getAsJsonObject().addProperty("account_id", a.id());
                return JsonNull.INSTANCE;
            }
            case "GET /bigdata/byheight": {
                // Population model: weights for BMI 10..40 at this height, counts normal around BMI 22.
                double h = num(q.get("height")) / 100.0, mean = 22 * h * h, sd = mean * 0.15;
                if (h <= 0) throw new Fail(101);
                JsonArray list = new JsonArray();
                for (long w = (long) Math.floor(10 * h * h); w <= Math.ceil(40 * h * h); w++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("weight", w);
                    o.addProperty("count", Math.round(1000 * Math.exp(-Math.pow((w - mean) / sd, 2) / 2)));
                    list.add(o);
                }
                return list;
            }
            case "GET /public/bdcategories": {
                JsonObject d = new JsonObject();
                d.add("cate", categories);
                return d;
            }
            case "GET /broadcastlist/#": {
                long end = q.containsKey("end") ? num(q.get("end")) : 0, cnt = q.containsKey("cnt") ? num(q.get("cnt")) : 20;
                String cats = q.get("categories[]");
                JsonArray list = new JsonArray();
                for (int i = articles.size() - 1; i >= 0 && list.size() < cnt; i--) {
                    JsonObject o = articles.get(i).getAsJsonObject();
                    if ((end <= 0 || o.get("id").getAsLong() < end) && (cats == null || ("," + cats + ",").contains("," + o.get("category").getAsString() + ","))) list.add(o);
                }
                JsonObject d = new JsonObject();
                d.add("list", list);
                return d;
            }
            default:
                throw new Fail(101);
        }
    }

    JsonObject session(HttpExchange ex, Acc a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + TOKEN_LIFE;
        tokens.put(token, a);
        tokenExpiry.put(token, expiry);
        ex.getResponseHeaders().set("token", token);
        ex.getResponseHeaders().set("token_expirytime", "" + expiry);
        JsonObject d = new JsonObject();
        d.add("account", a.o);
        d.add("role", gson.toJsonTree(roles(a.id())));
        d.add("remind", a.remind);
        return d;
    }

    Acc auth(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        Acc a = token == null ? null : tokens.get(token);
        if (a == null || tokenExpiry.get(token) < System.currentTimeMillis()) throw new Fail(2);
        return a;
    }

    void checkCode(String uid, String code) {
        String[] c = codes.get(uid);
        if (c == null || !c[0].equals(code)) throw new Fail(307);
        if (Long.parseLong(c[1]) < System.currentTimeMillis()) throw new Fail(308);
        codes.remove(uid);
    }

    JsonObject ownRole(Acc a, String id) {
        JsonObject r = roles.get((int) num(id));
        if (r == null || r.get("account_id").getAsInt() != a.id()) throw new Fail(132);
        return r;
    }

    void setRoleKey(JsonObject r, String k, String v) {
        if (k.equals("height")) r.addProperty(k, (int) Float.parseFloat(v));
        else if (k.equals("weight_goal")) r.addProperty(k, Float.parseFloat(v));
        else r.addProperty(k, v);
    }

    JsonObject stats(Acc a, Map<String, String> q) {
        boolean week = "week".equals(q.get("period"));
        String start = q.get("start"), end = q.get("end");
        Map<String, JsonObject> sums = new TreeMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Rec r : records.values()) {
            if (r.deleted != 0 || r.o.get("account_id").getAsInt() != a.id() || r.o.get("role_id").getAsLong() != num(q.get("role_id"))) continue;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time(r.o));
            String day = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
            if (day.compareTo(start) < 0 || day.compareTo(end) > 0) continue;
            if (week) while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) c.add(Calendar.DATE, 1);
            String k = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
            JsonObject s = sums.computeIfAbsent(k, x -> new JsonObject());
            counts.merge(k, 1, Integer::sum);
            for (String f : AVG_KEYS) s.addProperty(f, (s.has(f) ? s.get(f).getAsDouble() : 0) + (r.o.has(f) ? r.o.get(f).getAsDouble() : 0));
        }
        JsonObject d = new JsonObject();
        for (Map.Entry<String, JsonObject> e : sums.entrySet()) {
            for (String f : AVG_KEYS) e.getValue().addProperty(f, e.getValue().get(f).getAsDouble() / counts.get(e.getKey()));
            d.add(e.getKey(), e.getValue());
        }
        return d;
    }

    Rec put(JsonObject o) {
        Rec r = new Rec();
        r.o = o;
        r.added = tick();
        records.put(o.get("id").getAsLong(), r);
        return r;
    }

    long tick() { return clock = Math.max(System.currentTimeMillis(), clock + 1); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static long time(JsonObject o) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.get("weight_time").getAsString()).getTime();
        } catch (ParseException | RuntimeException e) {
            throw new Fail(102);
        }
    }

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }

    static long num(JsonObject o, String k) { return num(str(o, k)); }

    static long num(String v) {
        try {
            return (long) Double.parseDouble(v);
        } catch (RuntimeException e) {
            throw new Fail(101);
        }
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0, i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            String k = URLDecoder.decode(p[0], StandardCharsets.UTF_8), v = p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "";
            q.merge(k, v, (x, y) -> x + "," + y);
        }
        return q;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, new Color(rgb).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    Acc account(String email, String md5Password) {
        if (email == null || md5Password == null) throw new Fail(101);
        Acc a = new Acc();
        a.o.addProperty("id", nextId++);
        a.o.addProperty("email", email);
        a.o.addProperty("weight_unit", 1400);
        a.o.addProperty("length_unit", 1400);
        a.pwd = md5Password;
        accounts.put(email, a);
        return a;
    }

    JsonObject role(int accountId, String nickname) {
        if (nickname == null) throw new Fail(101);
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId++);
        r.addProperty("account_id", accountId);
        r.addProperty("nickname", nickname);
        r.addProperty("sex", "男");
        r.addProperty("birthday", "1990-01-01");
        r.addProperty("height", 170);
        r.addProperty("weight_goal", 0);
        r.addProperty("icon_image_path", "");
        r.addProperty("create_time", now());
        r.addProperty("modify_time", now());
        r.addProperty("current_state", 0);
        roles.put(r.get("id").getAsInt(), r);
        return r;
    }

    List<JsonObject> roles(int accountId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : roles.values()) if (r.get("account_id").getAsInt() == accountId) list.add(r);
        return list;
    }

    /* ---- seeding and reading state, for tests and runs ---- */

    /** The verification code issued last ("sent by e-mail"). */
    public synchronized String lastCode() { return lastCode; }

    public synchronized int addAccount(String email, String password) { return account(email, md5(password)).id(); }

    public synchronized int addRole(int accountId, String nickname) { return role(accountId, nickname).get("id").getAsInt(); }

    public synchronized List<JsonObject> roleList(int accountId) { return roles(accountId); }

    /** A record stored from elsewhere (another phone): it reaches this one through the sync. */
    public synchronized long addRecord(int roleId, String weightTime, float weight) {
        JsonObject o = new JsonObject();
        o.addProperty("id", (long) nextId++);
        o.addProperty("account_id", roles.get(roleId).get("account_id").getAsInt());
        o.addProperty("role_id", roleId);
        o.addProperty("weight", weight);
        o.addProperty("weight_time", weightTime);
        return put(o).o.get("id").getAsLong();
    }

    public synchronized void deleteRecord(long id) { records.get(id).deleted = tick(); }

    /** Live (not deleted) records of a member, by id. */
    public synchronized List<JsonObject> records(int roleId) {
        List<JsonObject> list = new ArrayList<>();
        for (Rec r : records.values()) if (r.deleted == 0 && r.o.get("role_id").getAsInt() == roleId) list.add(r.o);
        return list;
    }

    public synchronized void expireTokens() { tokenExpiry.replaceAll((k, v) -> 0L); }

    /** A product with a generated logo served at /v3/logo/<id>.png. */
    public synchronized void addProduct(int id, int companyId, String name, String model) {
        JsonObject p = new JsonObject(), info = new JsonObject();
        info.addProperty("name", name);
        info.addProperty("model", model);
        p.addProperty("company_id", companyId);
        p.addProperty("logo_path", id + ".png");
        p.add("zh", info);
        p.add("en", info);
        products.put(id, p);
        files.put("logo/" + id + ".png", png(name.hashCode()));
    }

    /** The app release offered to older versions; the APK is served at /v3/btweigh/apk/<url>. */
    public synchronized void setRelease(String version, boolean required, byte[] apk) {
        release = new JsonObject();
        release.addProperty("version", version);
        release.addProperty("upgrade_time", now());
        release.addProperty("url", "app-" + version + ".apk");
        release.addProperty("required", required ? "y" : "n");
        files.put("btweigh/apk/app-" + version + ".apk", apk);
    }

    public synchronized void putFile(String path, byte[] bytes) { files.put(path, bytes); }

    public synchronized byte[] file(String path) { return files.get(path); }
}
