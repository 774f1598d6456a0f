// Stand-in for the app's server (http://203.0.113.10:8081/project/...), which can't be had. It answers
// on 127.0.0.1 (a free port) and the JVM's proxy setting points the app's HTTP at it, so the app's URLs
// stay as written and nothing leaves this machine. Its data is seed.json beside it; state is per start.
// A plain socket server: com.sun.net.httpserver rejects the '|' of the app's image URLs (400).
package com.raldator.android.askway.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {
    public static final String HOST = "203.0.113.10:8081";
    private static final String BASE = "http://" + HOST;
    private static final Answer NOT_FOUND = new Answer(404, "text/plain", new byte[0]);

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final long now = System.currentTimeMillis();
    private final JsonObject seed;
    private final Map<Integer, JsonObject> cates = new LinkedHashMap<>(), albums = new LinkedHashMap<>(),
            goods = new HashMap<>(), accounts = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> subs = new HashMap<>();
    private final Map<Integer, List<JsonObject>> orders = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Route> gsonApi = new HashMap<>(), afinalApi = new HashMap<>();
    private final byte[] png;
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private int nextCommentId;

    /** Starts a fresh server and points the JVM's proxy setting at it (https too, which it refuses). */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(s.port()));
        }
        return s;
    }

    public void stop() {
        // the proxy setting stays on loopback, at a port nothing listens on: late requests go nowhere
        for (String scheme : new String[]{"http", "https"}) System.setProperty(scheme + ".proxyPort", "1");
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** A token (header API_KEY_ADL) for the account with this mobile; the login endpoint uses it too. */
    public synchronized String issueToken(String mobile) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, account(mobile));
        return t;
    }

    /** Records a paid order (billing is never granted by the server itself). */
    public synchronized void recordPaidOrder(String mobile, int albumId) {
        JsonObject a = albumOf(albumId), o = new JsonObject();
        o.addProperty("albumId", albumId);
        o.add("albumName", a.get("name"));
        o.add("albumImage", a.get("cover"));
        o.addProperty("paymentTimeFormat", fmt.format(new Date()));
        o.addProperty("buyPrice", f(a, "price") * f(a, "discount"));
        orders.get(i(account(mobile), "uid")).add(0, o);
    }

    /** Records a subscription, as the album page's subscribe button makes one. */
    public synchronized void recordSubscription(String mobile, int albumId) {
        subs.get(i(account(mobile), "uid")).add(i(albumOf(albumId), "id"));
    }

    public synchronized String passwordOf(String mobile) {
        return account(mobile).get("password").getAsString();
    }

    private StubServer() throws IOException {
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, JsonObject.class);
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) cates.put(i(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("albums")) addAlbum(e.getAsJsonObject());
        // a category's "extraAlbums": that many more free one-episode albums, a year old (lists long enough to page)
        for (JsonObject c : cates.values()) {
            for (int k = 1; c.has("extraAlbums") && k <= i(c, "extraAlbums"); k++) {
                JsonObject a = newAlbum(i(c, "id"), s(c, "name") + "专辑" + k, "商道讲师", BASE + "/project/upload/img/lecturer.png", 365);
                a.addProperty("extraGoods", 1);
                addAlbum(a);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            int uid = i(e.getAsJsonObject(), "uid");
            accounts.put(uid, e.getAsJsonObject());
            subs.put(uid, new LinkedHashSet<Integer>());
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("subs")) subs.get(uid).add(s.getAsInt());
            orders.put(uid, new ArrayList<JsonObject>());
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("time", (now - (long) (c.get("daysAgo").getAsDouble() * 86400000)) / 1000);
            comments.add(c);
            nextCommentId = Math.max(nextCommentId, i(c, "id") + 1);
        }
        png = png();
        routes();
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket c = socket.accept();
                    pool.execute(() -> serve(c));
                } catch (IOException ignored) {
                }
            }
        });
    }

    // ---- endpoints: api(...) answers {code:1, error, data}; afinal(...) answers {code:"2000", message, data}

    private void routes() {
        api("checkVersion", r -> {
            JsonObject v = seed.getAsJsonObject("version"), o = new JsonObject();
            int sent = r.num("version");
            o.addProperty("hasUpgrade", sent < i(v, "versionCode"));
            o.addProperty("upgradeConstraint", sent < i(v, "minVersionCode"));
            for (String k : new String[]{"version", "upgradeContent", "file"}) o.add(k, v.get(k));
            return o;
        });
        api("getAllAdv", r -> {
            JsonObject o = new JsonObject();
            o.add("conf", seed.get("conf"));
            o.add("adv", seed.get("adv"));
            return o;
        });
        api("getSearchKeyword", r -> {
            JsonArray l = new JsonArray();
            for (JsonElement k : seed.getAsJsonArray("keywords")) l.add(wrap("keyword", k));
            return wrap("data", l);
        });
        api("getHomeAlbumByHot", r -> {
            List<JsonObject> l = albums(r.user(false), a -> true, desc("updateTimeFormat"));
            JsonObject o = pageOf(l, r.page(), 10, "sdGoodAlbum"), video = seed.getAsJsonObject("video").deepCopy();
            JsonArray d = new JsonArray();
            d.add(cate(seed.getAsJsonObject("hotCate"), pageOf(l, 1, l.size(), "sdGoodAlbum")));
            o.add("data", d);
            video.addProperty("startTimeFormat", time(video.remove("startDaysAgo").getAsDouble()));
            o.add("video", video);
            return o;
        });
        list("getHomeAlbumByHot2", a -> i(a, "isMain") == 1, desc("payCount"));
        list("getHomeAlbumByCate", a -> i(a, "isBest") == 1, desc("payCount"));
        list("getHomeAlbumByVoice2", a -> true, desc("subCount"));
        list("getRecommendAlbum", a -> true, desc("commentScroe"));
        api("getBestAlbum", r -> {
            boolean free = r.num("isFree") == 1;
            return pageOf(albums(r.user(false), a -> (f(a, "price") == 0) == free, desc("payCount")), r.page(), 10, "sdGoodAlbum");
        });
        api("getAlbum", r -> {
            String k = r.str("keyWords").toLowerCase(Locale.ROOT);
            return pageOf(albums(r.user(false), a -> (s(a, "name") + "\n" + s(a, "brief")).toLowerCase(Locale.ROOT).contains(k), null),
                    r.page(), 10, "sdGoodAlbum");
        });
        api("getCateAlbum", r -> {
            int cateId = r.num("cateId");
            return pageOf(albums(r.user(false), a -> under(a, cateId), null), r.page(), 10, "sdGoodAlbum");
        });
        api("getHomeCate", r -> cates(a -> true, null, 10));
        api("getHomeAlbumByBest", r -> cates(a -> i(a, "isBest") == 1, desc("payCount"), 3));
        api("getHomeAlbumByVoice", r -> cates(a -> true, desc("subCount"), 3));
        api("getAlbumById", r -> {
            JsonObject u = r.user(false), al = album(albumOf(r.num("albumId")), u, true), o = new JsonObject();
            o.add("sdGoodAlbum", al);
            o.add("page", wrap("totalSize", al.get("goodsCount")));
            return o;
        });
        api("getGoods", r -> {
            JsonObject u = r.user(false), g = goods.get(r.num("id"));
            if (g == null) throw new Reply(0, "节目不存在");
            return good(g, u);
        });
        api("getGoodsByAlbumId", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement g : albumOf(r.num("albumId")).getAsJsonArray("goods")) l.add(good(g.getAsJsonObject(), null));
            return pageOf(l, r.page(), 40, "sdGoods");
        });
        api("getUserOrder", r -> pageOf(orders.get(uid(r.user(true))), r.page(), 10, "sdUserOrder"));
        api("getUserSubAlbum", r -> {
            JsonObject u = r.user(true);
            List<JsonObject> l = new ArrayList<>();
            for (int id : subs.get(uid(u))) l.add(0, album(albums.get(id), u, false));
            return pageOf(l, r.page(), 10, "sdGoodAlbum");
        });
        api("saveUserSubAlbum", r -> subscribe(r, true));
        api("deleteUserSubAlbum", r -> subscribe(r, false));
        api("getUserAlbum", r -> {
            JsonObject u = r.user(true);
            return pageOf(albums(u, a -> a.has("uid") && i(a, "uid") == uid(u), desc("updateTimeFormat")), r.page(), 10, "sdGoodAlbum");
        });
        api("getUserAccount", r -> {
            JsonObject u = r.user(true);
            return wrap("lockMoney", new JsonPrimitive(sum(u, 1, "lockMoney", 1e9) - sum(u, 2, "lockMoney", 1e9)));
        });
        api("getUserIncome", r -> {
            JsonObject u = r.user(true), o = pageOf(logs(u, 3), r.page(), 10, "sdUserLog");
            o.addProperty("money", sum(u, 3, "money", 1e9));
            o.addProperty("incomeByMonth", String.format(Locale.ROOT, "%.2f", sum(u, 3, "money", 30)));
            o.addProperty("incomeByWeek", String.format(Locale.ROOT, "%.2f", sum(u, 3, "money", 7)));
            return o;
        });
        api("getUserLog", r -> pageOf(logs(r.user(true), r.num("type")), r.page(), 10, "sdUserLog"));
        api("addUserPasswd", r -> {
            String pw = r.str("userPasswd");
            if (pw.isEmpty()) throw new Reply(0, "密码不能为空");
            account(r.str("mobile")).addProperty("password", pw);
            return JsonNull.INSTANCE;
        });

        afinal("getAlbumPicture", r -> new JsonPrimitive(BASE + "/project/upload/img/poster" + i(albumOf(r.num("id")), "id") + ".png"));
        afinal("getGoodsDetail", r -> {
            JsonObject g = goods.get(r.num("id"));
            if (g == null) throw new Reply(0, "节目不存在");
            return wrap("intro", g.get("intro"));
        });
        afinal("getAlbumEvaDetails", r -> {
            int id = r.num(r.p.containsKey("albumId") ? "albumId" : "id");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : comments) if (i(c, "albumId") == id) l.add(comment(c));
            l.sort(desc("commentTime"));
            return pageOf(l, r.page(), 10, "sdGoodComments");
        });
        afinal("submitEva", r -> {
            JsonObject u = accounts.get(r.num("uid")), c = new JsonObject();
            if (u == null) throw new Reply(0, "请先登录");
            if (r.str("content").trim().isEmpty()) throw new Reply(0, "评论内容不能为空");
            c.addProperty("id", nextCommentId++);
            c.add("uid", u.get("uid"));
            c.add("albumId", albumOf(r.num("albumId")).get("id"));
            c.addProperty("goodId", r.num("id", 0));
            c.addProperty("content", r.str("content"));
            c.addProperty("grade", Float.parseFloat(r.str("grade")));
            c.addProperty("time", System.currentTimeMillis() / 1000);
            comments.add(c);
            return comment(c);
        });
        afinal("delEva", r -> {
            int id = r.num("id");
            if (!comments.removeIf(c -> i(c, "id") == id)) throw new Reply(0, "评论不存在");
            return new JsonPrimitive("");
        });

        // account screens: login; billing: pay answers paid only for an order a test recorded
        api("login", r -> {
            JsonObject u = account(r.str("mobile")), o = new JsonObject();
            if (!u.has("password")) throw new Reply(0, "该账号尚未设置密码，请先设置密码");
            if (!s(u, "password").equals(r.str("userPasswd"))) throw new Reply(0, "密码错误");
            o.addProperty("token", issueToken(s(u, "mobile")));
            for (String k : new String[]{"uid", "userName", "mobile", "avatar"}) o.add(k, u.get(k));
            return o;
        });
        api("pay", r -> {
            if (!bought(r.user(true), i(albumOf(r.num("albumId")), "id"))) throw new Reply(0, "订单未支付");
            return JsonNull.INSTANCE;
        });
        api("recharge", r -> {
            r.user(true);
            throw new Reply(0, "暂不支持在线充值");
        });
        api("withdraw", r -> {
            r.user(true);
            throw new Reply(0, "暂不支持提现");
        });
        // a new album of the account (the app sends only its name; it goes into the first category)
        api("saveUserAlbum", r -> {
            JsonObject u = r.user(true);
            String name = r.str("name").trim();
            if (name.isEmpty()) throw new Reply(0, "专辑名称不能为空");
            JsonObject a = newAlbum(cates.keySet().iterator().next(), name, s(u, "userName"), s(u, "avatar"), 0);
            a.add("uid", u.get("uid"));
            addAlbum(a);
            return a.get("id");
        });
    }

    /** Registers an album and its episodes ("extraGoods": that many more one-second ones). */
    private void addAlbum(JsonObject a) {
        int id = i(a, "id");
        JsonArray gs = a.getAsJsonArray("goods");
        for (int k = gs.size() + 1, n = gs.size() + (a.has("extraGoods") ? i(a, "extraGoods") : 0); k <= n; k++) {
            JsonObject g = new JsonObject();
            g.addProperty("name", "第" + k + "讲");
            g.addProperty("timeLenght", 1);
            g.addProperty("freeTime", 0);
            g.addProperty("payCount", 0);
            g.addProperty("intro", "<p>第" + k + "讲</p>");
            gs.add(g);
        }
        for (int k = 0; k < gs.size(); k++) {
            JsonObject g = gs.get(k).getAsJsonObject();
            g.addProperty("id", id * 100 + k + 1);
            g.addProperty("albumId", id);
            goods.put(id * 100 + k + 1, g);
        }
        albums.put(id, a);
    }

    /** A new album with no episodes, updated {@code daysAgo}. */
    private JsonObject newAlbum(int cateId, String name, String userName, String avatar, int daysAgo) {
        JsonObject a = new JsonObject();
        int id = 1;
        for (int k : albums.keySet()) id = Math.max(id, k + 1);
        a.addProperty("id", id);
        a.addProperty("cateId", cateId);
        a.addProperty("name", name);
        a.addProperty("brief", name);
        a.addProperty("briefHtml", "<p>" + name + "</p>");
        a.addProperty("userName", userName);
        a.addProperty("avatar", avatar);
        a.addProperty("cover", BASE + "/project/upload/img/album" + id + ".png");
        for (String k : new String[]{"price", "subCount", "payCount", "goodsCountMaybe", "isNewest", "isMain", "isBest"}) a.addProperty(k, 0);
        a.addProperty("discount", 1);
        a.addProperty("createdDaysAgo", daysAgo);
        a.addProperty("updatedDaysAgo", daysAgo);
        a.add("goods", new JsonArray());
        return a;
    }

    private void api(String name, Route r) {
        gsonApi.put(name, r);
    }

    private void afinal(String name, Route r) {
        afinalApi.put(name, r);
    }

    private void list(String name, Predicate<JsonObject> which, Comparator<JsonObject> order) {
        api(name, r -> pageOf(albums(r.user(false), which, order), r.page(), 10, "sdGoodAlbum"));
    }

    private JsonElement subscribe(Req r, boolean on) {
        JsonObject u = r.user(true), a = albumOf(r.num("albumId"));
        if (on) subs.get(uid(u)).add(i(a, "id"));
        else subs.get(uid(u)).remove(i(a, "id"));
        return album(a, u, false).get("subCount");
    }

    // ---- the JSON the callers read

    private JsonObject album(JsonObject a, JsonObject u, boolean withGoods) {
        int id = i(a, "id"), subscribers = 0, buyers = 0;
        JsonObject o = a.deepCopy();
        for (String k : new String[]{"goods", "extraGoods", "cateId", "uid", "createdDaysAgo", "updatedDaysAgo", "shareRate"}) o.remove(k);
        for (Set<Integer> s : subs.values()) if (s.contains(id)) subscribers++;
        for (List<JsonObject> l : orders.values()) for (JsonObject b : l) if (i(b, "albumId") == id) buyers++;
        float grades = 0;
        int count = 0;
        for (JsonObject c : comments) if (i(c, "albumId") == id) {
            grades += f(c, "grade");
            count++;
        }
        o.addProperty("subCount", i(a, "subCount") + subscribers);
        o.addProperty("payCount", i(a, "payCount") + buyers);
        o.addProperty("commentCount", count);
        o.addProperty("commentScroe", count == 0 ? 0 : Math.round(grades / count * 5) / 10f);
        o.addProperty("goodsCount", a.getAsJsonArray("goods").size());
        o.addProperty("updateTimeFormat", time(a.get("updatedDaysAgo").getAsDouble()));
        o.addProperty("createTimeFormat", time(a.get("createdDaysAgo").getAsDouble()));
        o.addProperty("isBuy", u != null && bought(u, id));
        o.addProperty("isSub", u != null && subs.get(uid(u)).contains(id));
        o.add("shareData", share(a, "?albumId=" + id, a.get("name")));
        if (withGoods) {
            JsonArray gs = new JsonArray();
            for (JsonElement g : a.getAsJsonArray("goods")) gs.add(good(g.getAsJsonObject(), u));
            o.add("goods", gs);
        }
        return o;
    }

    private JsonObject good(JsonObject g, JsonObject u) {
        JsonObject a = albums.get(i(g, "albumId")), al = album(a, u, false), o = g.deepCopy();
        int id = i(g, "id"), count = 0;
        String[][] fromAlbum = {{"albumName", "name"}, {"albumCover", "cover"}, {"albumSubCount", "subCount"}, {"albumPrice", "price"},
                {"albumDiscount", "discount"}, {"albumGoodsCount", "goodsCount"}, {"albumBrief", "brief"},
                {"albumBriefHtml", "briefHtml"}, {"isSub", "isSub"}, {"isBuy", "isBuy"}, {"isbuy", "isBuy"}};
        for (String[] k : fromAlbum) o.add(k[0], al.get(k[1]));
        for (JsonObject c : comments) if (i(c, "goodId") == id) count++;
        o.addProperty("commentCount", count);
        o.add("albumCateName", cates.get(i(a, "cateId")).get("name"));
        o.addProperty("urlPath", BASE + "/project/upload/audio/" + id + ".wav");
        o.add("shareData", share(a, "?albumId=" + i(a, "id") + "&goodId=" + id, g.get("name")));
        return o;
    }

    private JsonObject share(JsonObject a, String query, JsonElement title) {
        JsonObject s = new JsonObject();
        double rate = a.has("shareRate") ? a.get("shareRate").getAsDouble() : 0;
        s.addProperty("shareUrl", BASE + "/project/share.html" + query);
        s.add("shareTitle", title);
        s.add("shareContent", a.get("brief"));
        s.add("shareImage", a.get("cover"));
        s.addProperty("shareGainMoney", String.valueOf((float) (Math.round(f(a, "price") * f(a, "discount") * rate * 100) / 100.0)));
        s.addProperty("shareInviteRate", Math.round(rate * 100) + "%");
        s.add("albumId", a.get("id"));
        return s;
    }

    private JsonObject comment(JsonObject c) {
        JsonObject u = accounts.get(i(c, "uid")), o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("avatar", u.get("avatar"));
        o.add("userName", u.get("userName"));
        o.add("content", c.get("content"));
        o.addProperty("commentTime", String.valueOf(c.get("time").getAsLong()));
        o.addProperty("grade", String.valueOf(f(c, "grade")));
        o.add("album_id", c.get("albumId"));
        return o;
    }

    /** The top categories holding albums that pass {@code which}, each with its first {@code max} albums. */
    private JsonObject cates(Predicate<JsonObject> which, Comparator<JsonObject> order, int max) {
        JsonArray l = new JsonArray();
        for (JsonObject c : cates.values()) {
            int id = i(c, "id");
            if (i(c, "pid") != 0) continue;
            List<JsonObject> in = albums(null, a -> under(a, id) && which.test(a), order);
            if (in.isEmpty()) continue;
            JsonArray children = new JsonArray();
            for (JsonObject s : cates.values()) if (i(s, "pid") == id) children.add(s);
            JsonObject o = cate(c, pageOf(in, 1, max, "sdGoodAlbum"));
            o.add("cates", children.size() == 0 ? JsonNull.INSTANCE : children);
            l.add(o);
        }
        return wrap("data", l);
    }

    private JsonObject cate(JsonObject c, JsonObject albumPage) {
        JsonObject o = c.deepCopy();
        o.addProperty("isDelete", 0);
        o.addProperty("isEffect", 1);
        o.add("albums", albumPage);
        return o;
    }

    private List<JsonObject> albums(JsonObject u, Predicate<JsonObject> which, Comparator<JsonObject> order) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : albums.values()) if (which.test(a)) l.add(album(a, u, false));
        if (order != null) l.sort(order);
        return l;
    }

    private List<JsonObject> logs(JsonObject u, int type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("logs")) {
            JsonObject g = e.getAsJsonObject(), o = g.deepCopy();
            if (i(g, "type") != type) continue;
            o.remove("type");
            o.addProperty("logTimeFormat", time(o.remove("daysAgo").getAsDouble()));
            l.add(o);
        }
        l.sort(desc("logTimeFormat"));
        return l;
    }

    private double sum(JsonObject u, int type, String key, double days) {
        double s = 0;
        for (JsonElement e : u.getAsJsonArray("logs")) {
            JsonObject g = e.getAsJsonObject();
            if (i(g, "type") == type && g.get("daysAgo").getAsDouble() <= days) s += g.get(key).getAsDouble();
        }
        return s;
    }

    private static JsonObject pageOf(List<JsonObject> l, int page, int size, String key) {
        JsonArray a = new JsonArray();
        for (int k = (page - 1) * size; k < Math.min(l.size(), page * size); k++) a.add(l.get(k));
        JsonObject o = wrap(key, a);
        o.add("page", wrap("totalSize", new JsonPrimitive(l.size())));
        return o;
    }

    private boolean under(JsonObject album, int cateId) {
        int c = i(album, "cateId");
        return c == cateId || i(cates.get(c), "pid") == cateId;
    }

    private boolean bought(JsonObject u, int albumId) {
        for (JsonObject o : orders.get(uid(u))) if (i(o, "albumId") == albumId) return true;
        return false;
    }

    private JsonObject albumOf(int id) {
        JsonObject a = albums.get(id);
        if (a == null) throw new Reply(0, "专辑不存在");
        return a;
    }

    private JsonObject account(String mobile) {
        for (JsonObject u : accounts.values()) if (s(u, "mobile").equals(mobile)) return u;
        throw new Reply(0, "用户不存在");
    }

    private String time(double daysAgo) {
        return fmt.format(new Date(now - (long) (daysAgo * 86400000)));
    }

    private static Comparator<JsonObject> desc(String k) {
        return (x, y) -> x.get(k).getAsJsonPrimitive().isNumber() ? Float.compare(f(y, k), f(x, k))
                : s(y, k).compareTo(s(x, k));
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static int i(JsonObject o, String k) {
        return o.get(k).getAsInt();
    }

    private static float f(JsonObject o, String k) {
        return o.get(k).getAsFloat();
    }

    private static String s(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    private static int uid(JsonObject u) {
        return i(u, "uid");
    }

    private interface Route {
        JsonElement run(Req r);
    }

    /** An answer other than success: code 403 is HTTP 403 (body code 403 for getUserLog). */
    private static final class Reply extends RuntimeException {
        final int code;

        Reply(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private final class Req {
        final Map<String, String> p;
        final String token;

        Req(Map<String, String> p, String token) {
            this.p = p;
            this.token = token;
        }

        int num(String k) {
            try {
                return Integer.parseInt(p.get(k));
            } catch (NumberFormatException e) {
                throw new Reply(0, "参数错误: " + k);
            }
        }

        int num(String k, int otherwise) {
            return p.containsKey(k) ? num(k) : otherwise;
        }

        String str(String k) {
            if (!p.containsKey(k)) throw new Reply(0, "缺少参数: " + k);
            return p.get(k);
        }

        int page() {
            return Math.max(1, num("page", 1));
        }

        /** The account of the API_KEY_ADL token; none given: null, or 403 if required; not issued here: 403. */
        JsonObject user(boolean required) {
            if (token == null || token.isEmpty()) {
                if (required) throw new Reply(403, "请先登录");
                return null;
            }
            JsonObject u = tokens.get(token);
            if (u == null) throw new Reply(403, "登录已过期");
            return u;
        }
    }

    // ---- HTTP: origin-form or proxy-form request lines, one request per connection

    private void serve(Socket c) {
        try (Socket s = c; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            String[] line = readLine(in).split(" ");
            Map<String, String> h = new HashMap<>();
            for (String l; !(l = readLine(in)).isEmpty(); ) {
                int k = l.indexOf(':');
                h.put(l.substring(0, k).trim().toLowerCase(Locale.ROOT), l.substring(k + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(h.containsKey("content-length") ? h.get("content-length") : "0")];
            new DataInputStream(in).readFully(body);
            Answer a;
            try {
                a = line.length < 2 ? NOT_FOUND : respond(line[1], h, body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                a = new Answer(500, "text/plain", new byte[0]);
            }
            out.write(("HTTP/1.1 " + a.status + (a.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + a.type
                    + "\r\nContent-Length: " + a.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(a.body);
        } catch (IOException ignored) {
        }
    }

    private synchronized Answer respond(String target, Map<String, String> headers, byte[] body) throws IOException {
        if (target.startsWith("http://")) {
            int k = target.indexOf('/', 7);
            // the app's share pictures stand at other hosts of the app's (".../upload/images/sdlogo.png")
            if (k >= 0 && target.startsWith("/upload/images/", k)) return new Answer(200, "image/png", png);
            if (k < 0 || !target.substring(7, k).equals(HOST)) return NOT_FOUND;
            target = target.substring(k);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> p = new HashMap<>();
        if (path.startsWith("/project/upload/img/")) return new Answer(200, "image/png", png);
        if (path.startsWith("/project/upload/apk/")) return new Answer(200, "application/vnd.android.package-archive", apk());
        if (path.matches("/project/upload/audio/\\d+\\.wav")) {
            JsonObject g = goods.get(Integer.parseInt(path.substring(22, path.length() - 4)));
            return g == null ? NOT_FOUND : new Answer(200, "audio/wav", wav(i(g, "timeLenght")));
        }
        params(q < 0 ? "" : target.substring(q + 1), p);
        if (path.equals("/project/article.html")) {
            JsonObject a = p.containsKey("key") ? seed.getAsJsonObject("articles").getAsJsonObject(p.get("key")) : null;
            return a == null ? NOT_FOUND : new Answer(200, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + s(a, "title") + "</title></head><body><h3>" + s(a, "title") + "</h3>" + s(a, "content") + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        String name = path.startsWith("/project/api/") ? path.substring(13) : "";
        boolean isGson = gsonApi.containsKey(name);
        Route route = isGson ? gsonApi.get(name) : afinalApi.get(name);
        if (route == null) return NOT_FOUND;
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : gson.fromJson(text, JsonObject.class).entrySet())
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else {
            params(text, p);
        }
        JsonObject env = new JsonObject();
        int status = 200;
        try {
            JsonElement data = route.run(new Req(p, headers.get("api_key_adl")));
            env.add("code", isGson ? new JsonPrimitive(1) : new JsonPrimitive("2000"));
            env.addProperty(isGson ? "error" : "message", isGson ? "" : "成功");
            env.add("data", data);
        } catch (Reply e) {
            env.add("code", isGson ? new JsonPrimitive(e.code) : new JsonPrimitive("4000"));
            env.addProperty(isGson ? "error" : "message", e.getMessage());
            env.add("data", isGson ? JsonNull.INSTANCE : new JsonPrimitive(""));
            if (e.code == 403 && !name.equals("getUserLog")) status = 403;
        }
        return new Answer(status, "application/json;charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static void params(String query, Map<String, String> into) throws IOException {
        for (String kv : query.split("&")) {
            if (kv.isEmpty()) continue;
            int k = kv.indexOf('=');
            into.put(URLDecoder.decode(k < 0 ? kv : kv.substring(0, k), "UTF-8"), k < 0 ? "" : URLDecoder.decode(kv.substring(k + 1), "UTF-8"));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') b.write(c);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- files: a picture (picture.png beside this, one solid colour), a tone of the episode's length, an empty package

    private static byte[] png() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = StubServer.class.getResourceAsStream("picture.png")) {
            for (int c; (c = in.read()) != -1; ) b.write(c);
        }
        return b.toByteArray();
    }

    private static byte[] wav(int seconds) {
        int rate = 8000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int k = 0; k < n; k++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * k / rate)));
        return b.array();
    }

    private static byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        return b.toByteArray();
    }

    /** From now on getAlbumById answers without the album's shareData (an album not set up for sharing). */
    public synchronized void albumsWithoutShareData() {
        Route details = gsonApi.get("getAlbumById");
        gsonApi.put("getAlbumById", r -> {
            JsonObject o = details.run(r).getAsJsonObject();
            o.getAsJsonObject("sdGoodAlbum").remove("shareData");
            return o;
        });
    }

    /** From now on the home's data is amiss: no album's update time parses, the orders answer is a failure
     *  without data (code 0, data null, HTTP 200) and the third bottom advert's link is empty. */
    public synchronized void homeDataAmiss() {
        Route hot = gsonApi.get("getHomeAlbumByHot"), adv = gsonApi.get("getAllAdv");
        gsonApi.put("getHomeAlbumByHot", r -> {
            JsonObject o = hot.run(r).getAsJsonObject();
            for (JsonElement a : o.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("albums").getAsJsonArray("sdGoodAlbum"))
                a.getAsJsonObject().addProperty("updateTimeFormat", "");
            return o;
        });
        gsonApi.put("getUserOrder", r -> {
            throw new Reply(0, "登录已过期");
        });
        gsonApi.put("getAllAdv", r -> {
            JsonObject o = adv.run(r).getAsJsonObject().deepCopy();
            o.getAsJsonObject("adv").getAsJsonArray("HOME_BOTTOM").get(2).getAsJsonObject().addProperty("advUrl", "");
            return o;
        });
    }
}
