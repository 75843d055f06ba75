// Stands in for the shixunlive app's backend servers (which can't be had). Written from the app's
// callers (LoginActivity, HomeActivity, live/MainActivity, live/PushActivity, play/PlayActivity,
// createlesson/*, entity/ChatMessage, entity/Lesson) and the shared contract: one HTTP server on
// 127.0.0.1 keeping sessions, users (from data.json), courses, segments, uploads, chat messages,
// silence flags, gifts and viewers in memory while it runs. Every answer is computed from that state.
package com.zenvavio.shixunlive.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final String NOT_LOGGED_IN = "未登录，请先登录";
    static final String DATA_FILE = "stubs/backend/com/zenvavio/shixunlive/backend/data.json";
    static final long ONLINE_WINDOW_MS = 60_000L;
    static final int LIVE_WAITING = 1, LIVE_ON = 2, LIVE_DONE = 3; // segment liveStatus values
    static final byte[] FLV = buildFlv();

    static class Session {
        final String id;
        String userId, code;
        boolean needCode;
        Session(String id) { this.id = id; }
    }

    static class Course {
        String id, userId, title, introduce, coverImg, categoryThirdId, categoryName, jumpRule, refundRule;
        String auditRemark = "";
        double price;
        int chargeMode, jumpChargeMode, upperQuota, lowerQuota, refundLimitDays, refundLimitClasses, auditStatus;
        JsonArray imgs = new JsonArray();
        final List<Seg> segs = new ArrayList<>();
    }

    static class Seg {
        String id;
        Course course;
        long scheduleTime;
        int scheduleLength, liveStatus = LIVE_WAITING;
        boolean silenced;
        final List<String> messages = new ArrayList<>();
        final JsonArray gifts = new JsonArray();
        final Map<String, Long> viewers = new HashMap<>();
        String group() { return "grp-" + id; }
    }

    static class Resp {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Resp(String json) { body = json.getBytes(StandardCharsets.UTF_8); }
    }

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Course> courses = new LinkedHashMap<>();
    private final Map<String, Seg> segs = new LinkedHashMap<>();
    private final Map<String, String> sigs = new HashMap<>(); // userId -> IM signature issued to it
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private JsonArray categories = new JsonArray();
    private String servicePhone = "";
    private int sdkAppId;
    private long lastCourseId = 1000, lastSegId = 2000;
    private int lastUpload;
    private HttpServer http;
    private ExecutorService pool;
    private String origin;

    // ---------------------------------------------------------------- Java API

    public static BackendServer start(int port) {
        BackendServer b = new BackendServer();
        try {
            b.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            b.origin = "http://127.0.0.1:" + b.http.getAddress().getPort();
            b.load();
        } catch (IOException | RuntimeException e) {
            if (b.http != null) b.http.stop(0);
            throw e instanceof IOException ? new UncheckedIOException((IOException) e) : (RuntimeException) e;
        }
        b.pool = Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        b.http.setExecutor(b.pool);
        b.http.createContext("/", b::handle);
        b.http.start();
        return b;
    }

    public String origin() { return origin; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code last drawn by get_image for that session (a session id or a cookie value). */
    public synchronized String verificationCode(String cookieOrSessionId) {
        Session s = sessions.get(sessionId(cookieOrSessionId));
        return s == null ? null : s.code;
    }

    public static void main(String[] a) throws InterruptedException {
        BackendServer b = start(Integer.getInteger("backend.port", 8080));
        System.out.println(b.origin());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data file

    private void load() throws IOException {
        String text;
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        }
        JsonObject d = JsonParser.parseString(text.replace("{origin}", origin)).getAsJsonObject();
        for (JsonElement u : d.getAsJsonArray("users")) users.put(str(u.getAsJsonObject(), "id"), u.getAsJsonObject());
        categories = d.getAsJsonArray("categories");
        servicePhone = str(d, "servicePhone");
        sdkAppId = d.get("imSdkAppId").getAsInt();
        for (JsonElement e : d.getAsJsonArray("courses")) {
            JsonObject o = e.getAsJsonObject();
            Map<String, String> f = new HashMap<>();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                JsonElement v = en.getValue();
                f.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            Course c = new Course();
            c.id = str(o, "id");
            c.userId = str(o, "userId");
            String err = fill(c, f, true);
            if (err != null) throw new IllegalStateException("data.json course " + c.id + ": " + err);
            c.auditStatus = o.get("auditStatus").getAsInt();
            c.auditRemark = str(o, "auditRemark");
            lastCourseId = Math.max(lastCourseId, Long.parseLong(c.id));
            courses.put(c.id, c);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Resp r;
            try {
                r = route(ex);
            } catch (RuntimeException e) {
                r = fail(1, "服务器内部错误: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            boolean noBody = r.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(r.status, noBody ? -1 : r.body.length);
            if (!noBody) ex.getResponseBody().write(r.body);
        } finally {
            ex.close();
        }
    }

    private Resp route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if (!ctype.toLowerCase().startsWith("multipart/")) parseForm(new String(body, StandardCharsets.UTF_8), p);
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        String sid = cookies == null ? null : sessionId(String.join(";", cookies));
        if (path.startsWith("/live/") && path.endsWith(".flv")) {
            synchronized (this) {
                if (!segs.containsKey(path.substring(6, path.length() - 4))) return text(404, "no such stream");
            }
            return flv(ex.getRequestHeaders().getFirst("Range"));
        }
        if (path.startsWith("/files/") && path.endsWith(".png")) return new Resp(200, "image/png", solidPng(path));
        synchronized (this) {
            if (path.startsWith("/upload/")) {
                byte[] b = uploads.get(path.substring(8));
                return b == null ? text(404, "no such file") : new Resp(200, contentType(path), b);
            }
            return api(path, p, sid == null ? null : sessions.get(sid), body, ctype);
        }
    }

    // ---------------------------------------------------------------- the API

    private Resp api(String path, Map<String, String> p, Session s, byte[] body, String ctype) {
        switch (path) {
            case "/live/login/portal/login": return login(p, s);
            case "/live/base/verification_code/get_image": return codeImage(s);
            case "/app/login/portal/logout":
                if (s != null) sessions.remove(s.id);
                return ok("已退出", JsonNull.INSTANCE);
            case "/admin/course/audit": return audit(p);
            case "/admin/gift/send": return gift(p);
            case "/im/login": return imLogin(p);
            case "/im/messages": return imMessages(p);
            default:
        }
        if (!path.startsWith("/app/")) return text(404, "no such path");
        JsonObject u = s == null || s.userId == null ? null : users.get(s.userId);
        if (u == null) return text(403, NOT_LOGGED_IN);
        String uid = s.userId;
        final String pub = "/app/portal/course/publish/live/", rec = "/app/portal/course/recording/";
        switch (path) {
            case "/app/portal/mycenter/getLoginUser": {
                return ok(obj("id", uid, "userId", uid, "name", str(u, "loginName"), "userName", str(u, "userName"),
                        "nickName", str(u, "nickName"), "headerImg", avatar(uid), "userType", u.get("userType").getAsInt(),
                        "teacher", obj("userId", uid)));
            }
            case "/app/portal/about/get_service_phone": return ok(new JsonPrimitive(servicePhone));
            case pub + "list_category": return ok(categories);
            case pub + "publish": return publish(p, uid, null);
            case pub + "update_unaudited": {
                Course c = courses.get(p.get("courseId"));
                if (c == null) return fail(1, "课程不存在");
                if (!c.userId.equals(uid)) return fail(1, "无权操作该课程");
                if (c.auditStatus == 1) return fail(1, "课程已审核通过，不能修改");
                return publish(p, uid, c);
            }
            case pub + "getById": {
                Course c = courses.get(p.get("courseId"));
                return c == null ? fail(1, "课程不存在") : ok(courseJson(c));
            }
            case pub + "list_course": return list(p, uid, p.getOrDefault("liveStatus", ""));
            case pub + "list_course_unaudited": return list(p, uid, null);
            case pub + "delete": {
                Course c = courses.get(p.get("courseId"));
                if (c == null) return fail(1, "课程不存在");
                if (!c.userId.equals(uid)) return fail(1, "无权操作该课程");
                if (c.auditStatus == 1) return fail(1, "已审核通过的课程不能删除");
                courses.remove(c.id);
                for (Seg g : c.segs) segs.remove(g.id);
                return ok("删除成功", JsonNull.INSTANCE);
            }
            case "/app/base/upload/upload_image": return upload(body, ctype);
            case "/app/portal/im/msg/send": return sendMessage(p, u, uid);
            case "/app/portal/course/play/get_play_url": {
                Seg g = segs.get(p.get("segmentId"));
                if (g == null) return fail(1, "课程小节不存在");
                g.viewers.put(uid, System.currentTimeMillis());
                JsonObject d = segInfo(g, uid);
                d.addProperty("playUrl", origin + "/live/" + g.id + ".flv");
                return ok(d);
            }
            case "/app/portal/order/giftlist/list_course_segment": {
                Seg g = segs.get(p.get("segmentId"));
                if (g == null) return fail(1, "课程小节不存在");
                return ok(obj("rows", g.gifts.deepCopy()));
            }
            case rec + "get_online_count": {
                Seg g = segs.get(p.get("segmentId"));
                if (g == null) return fail(1, "课程小节不存在");
                long now = System.currentTimeMillis();
                g.viewers.values().removeIf(t -> now - t > ONLINE_WINDOW_MS);
                return ok(new JsonPrimitive(g.viewers.size()));
            }
            default:
        }
        if (!path.startsWith(rec)) return text(404, "no such path");
        Seg g = segs.get(p.get("segmentId"));
        if (g == null) return fail(1, "课程小节不存在");
        if (!g.course.userId.equals(uid)) return fail(1, "无权操作该课程小节");
        switch (path.substring(rec.length())) {
            case "get_push_url": {
                if (g.liveStatus == LIVE_DONE) return fail(1, "该课程小节已结束");
                g.liveStatus = LIVE_ON;
                JsonObject d = segInfo(g, uid);
                d.addProperty("pushUrl", "rtmp://127.0.0.1/live/" + g.id);
                return ok(d);
            }
            case "complete":
                g.liveStatus = LIVE_DONE;
                return ok("直播已结束", JsonNull.INSTANCE);
            case "silentSegment":
                g.silenced = true;
                return ok("已禁言", JsonNull.INSTANCE);
            case "releaseSegment":
                if (!g.silenced) return fail(1, "该课程小节未被禁言");
                g.silenced = false;
                return ok("已解除禁言", JsonNull.INSTANCE);
            default:
                return text(404, "no such path");
        }
    }

    private Resp login(Map<String, String> p, Session s) {
        if (s == null) s = newSession();
        JsonObject u = null;
        for (JsonObject x : users.values()) if (str(x, "loginName").equals(p.get("loginName"))) u = x;
        String code = p.get("verificationCode");
        Resp r;
        if (s.needCode && (code == null || s.code == null || !s.code.equalsIgnoreCase(code.trim()))) {
            r = fail(1, "验证码错误");
        } else if (u == null || !str(u, "password").equals(p.get("password"))) {
            s.needCode = true;
            r = fail(1, "用户名或密码错误");
        } else {
            s.userId = str(u, "id");
            s.needCode = false;
            r = ok("登录成功", obj("userType", u.get("userType").getAsInt(), "userId", s.userId,
                    "userName", str(u, "userName"), "nickName", str(u, "nickName")));
        }
        r.headers.put("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/");
        return r;
    }

    private Resp codeImage(Session s) {
        boolean fresh = s == null;
        if (fresh) s = newSession();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(rnd.nextInt(10));
        s.code = code.toString();
        Resp r = new Resp(200, "image/png", drawCode(s.code));
        if (fresh) r.headers.put("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/");
        return r;
    }

    private Resp publish(Map<String, String> p, String uid, Course old) {
        Course c = new Course();
        c.id = old != null ? old.id : String.valueOf(lastCourseId + 1);
        c.userId = uid;
        String err = fill(c, p, false);
        if (err != null) return fail(1, err);
        if (old != null) for (Seg g : old.segs) segs.remove(g.id);
        else lastCourseId++;
        c.auditStatus = 2; // the app's codes: 1 reviewed, 2 awaiting review, 4 refused
        courses.put(c.id, c);
        return ok(old != null ? "修改成功" : "发布成功", obj("id", c.id));
    }

    /** Fills c from form fields; returns a message naming the bad field, or null. */
    private String fill(Course c, Map<String, String> f, boolean seed) {
        for (String k : new String[]{"title", "categoryThirdId", "introduce", "coverImg"}) {
            if (f.get(k) == null || f.get(k).trim().isEmpty()) return k + "不能为空";
        }
        c.upperQuota = toInt(f.get("upperQuota"), 0);
        if (c.upperQuota < 1) return "upperQuota必须大于0";
        String sj = f.get("courseSegmentJson");
        if (sj == null || sj.trim().isEmpty()) return "courseSegmentJson不能为空";
        JsonArray arr;
        try {
            arr = JsonParser.parseString(sj).getAsJsonArray();
        } catch (RuntimeException e) {
            return "courseSegmentJson格式错误";
        }
        if (arr.size() == 0) return "courseSegmentJson不能为空";
        List<Seg> list = new ArrayList<>();
        for (JsonElement e : arr) {
            if (!e.isJsonObject()) return "courseSegmentJson格式错误";
            JsonObject o = e.getAsJsonObject();
            Seg g = new Seg();
            g.course = c;
            g.scheduleTime = toLong(str(o, "scheduleTime"), -1);
            if (g.scheduleTime < 0) return "courseSegmentJson格式错误: scheduleTime";
            g.scheduleLength = toInt(str(o, "scheduleLength"), 0);
            if (seed) {
                g.id = str(o, "id");
                g.liveStatus = toInt(str(o, "liveStatus"), LIVE_WAITING);
            }
            list.add(g);
        }
        c.title = f.get("title").trim();
        c.introduce = f.get("introduce");
        c.coverImg = f.get("coverImg").trim();
        c.categoryThirdId = f.get("categoryThirdId").trim();
        c.categoryName = f.getOrDefault("categoryName", "");
        c.chargeMode = "UN_FREE".equals(f.get("chargeMode")) || "1".equals(f.get("chargeMode")) ? 1 : 0;
        c.price = toDouble(f.get("price"));
        String jr = f.getOrDefault("jumpRule", "DISABLE");
        c.jumpRule = "ENABLE".equals(jr) || "0".equals(jr) ? "ENABLE" : "DISABLE";
        c.jumpChargeMode = toInt(f.get("jumpChargeMode"), 0);
        c.lowerQuota = toInt(f.get("lowerQuota"), 1);
        c.refundRule = f.getOrDefault("refundRule", "NON_SUPPORT");
        c.refundLimitDays = toInt(f.get("refundLimitTime"), 0);
        c.refundLimitClasses = toInt(f.get("refundLimitClasses"), 0);
        c.imgs = new JsonArray();
        String imgs = f.getOrDefault("imgs", "").trim();
        try {
            for (JsonElement e : JsonParser.parseString(imgs).getAsJsonArray()) c.imgs.add(e.getAsString());
        } catch (RuntimeException e) {
            if (!imgs.isEmpty()) c.imgs.add(imgs);
        }
        list.sort(Comparator.comparingLong(g -> g.scheduleTime));
        for (Seg g : list) {
            if (!seed) g.id = String.valueOf(++lastSegId);
            else lastSegId = Math.max(lastSegId, Long.parseLong(g.id));
            c.segs.add(g);
            segs.put(g.id, g);
        }
        return null;
    }

    private JsonObject courseJson(Course c) {
        boolean finished = c.segs.stream().allMatch(g -> g.liveStatus == LIVE_DONE);
        Seg ready = c.segs.stream().filter(g -> g.liveStatus != LIVE_DONE).findFirst().orElse(c.segs.get(c.segs.size() - 1));
        JsonArray list = new JsonArray();
        for (Seg g : c.segs) list.add(obj("id", g.id, "scheduleTime", String.valueOf(g.scheduleTime),
                "scheduleLength", g.scheduleLength, "liveStatus", g.liveStatus, "tximGroupidDiscuss", g.group()));
        return obj("id", c.id, "title", c.title, "introduce", c.introduce, "price", c.price, "chargeMode", c.chargeMode,
                "jumpRule", c.jumpRule, "jumpChargeMode", c.jumpChargeMode, "coverImg", c.coverImg, "imgs", c.imgs.deepCopy(),
                "categoryThirdId", c.categoryThirdId, "categoryName", c.categoryName, "upperQuota", c.upperQuota,
                "lowerQuota", c.lowerQuota, "applyNum", "0", "auditStatus", c.auditStatus, "auditRemark", c.auditRemark,
                "userId", c.userId, "startDate", c.segs.get(0).scheduleTime, "liveStatus", finished ? "2" : "1",
                "readyLiveSegmentId", ready.id, "refundLimitDays", c.refundLimitDays,
                "refundLimitClasses", c.refundLimitClasses, "segmentList", list);
    }

    /** mode UNFINISHED/FINISHED (or "" for both) lists audited courses; null lists unaudited ones. */
    private Resp list(Map<String, String> p, String uid, String mode) {
        List<Course> found = new ArrayList<>();
        for (Course c : courses.values()) {
            if (!c.userId.equals(uid) || (mode == null) == (c.auditStatus == 1)) continue;
            boolean finished = c.segs.stream().allMatch(g -> g.liveStatus == LIVE_DONE);
            if ("UNFINISHED".equals(mode) && finished || "FINISHED".equals(mode) && !finished) continue;
            found.add(c);
        }
        int limit = Math.max(1, toInt(p.get("limit"), 10)), page = Math.max(1, toInt(p.get("page"), 1));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) rows.add(courseJson(found.get(i)));
        return ok(obj("rows", rows, "page", page, "totalPage", (found.size() + limit - 1) / limit, "totalCount", found.size()));
    }

    private Resp audit(Map<String, String> p) {
        Course c = courses.get(p.get("courseId"));
        if (c == null) return fail(1, "课程不存在");
        c.auditStatus = "true".equalsIgnoreCase(p.get("pass")) ? 1 : 4;
        c.auditRemark = p.getOrDefault("remark", "");
        return ok("审核完成", JsonNull.INSTANCE);
    }

    /** Not in the app: stands for a viewer paying a gift (form segmentId, userId, amount). */
    private Resp gift(Map<String, String> p) {
        Seg g = segs.get(p.get("segmentId"));
        JsonObject u = users.get(p.get("userId"));
        if (g == null || u == null) return fail(1, "课程小节或用户不存在");
        g.gifts.add(obj("userName", str(u, "userName"), "amount", p.getOrDefault("amount", "0"), "headerImg", avatar(str(u, "id"))));
        return ok(JsonNull.INSTANCE);
    }

    private Resp upload(byte[] body, String ctype) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        byte[][] part = m.find() ? filePart(body, m.group(1)) : null;
        Resp env = fail(1, "未找到上传文件");
        if (part != null) {
            Matcher ext = Pattern.compile("\\.([a-z0-9]{1,5})$").matcher(new String(part[0], StandardCharsets.UTF_8).toLowerCase());
            String name = "u" + (++lastUpload) + "." + (ext.find() ? ext.group(1) : "png");
            uploads.put(name, part[1]);
            env = ok("上传成功", new JsonPrimitive(origin + "/upload/" + name));
        }
        // the envelope written as a JSON string literal
        return new Resp(new JsonPrimitive(new String(env.body, StandardCharsets.UTF_8)).toString());
    }

    private Resp sendMessage(Map<String, String> p, JsonObject u, String uid) {
        JsonObject message, body;
        try {
            message = JsonParser.parseString(p.get("message")).getAsJsonObject();
            body = message.getAsJsonObject("msgbody");
            if (body == null) throw new IllegalStateException();
        } catch (RuntimeException e) {
            return fail(10, "消息格式错误");
        }
        // As an IM service does, the message goes to the group it is addressed to, not to bizId's.
        String to = str(message, "to");
        Seg g = to.startsWith("grp-") ? segs.get(to.substring(4)) : null;
        if (g == null) return fail(1, "课程小节不存在");
        if (g.silenced && !g.course.userId.equals(uid)) return fail(11, "全体禁言中");
        int seq = g.messages.size() + 1;
        body.addProperty("seq", seq);
        JsonObject from = obj("userId", uid, "userName", str(u, "userName"), "headUrl", avatar(uid),
                "userType", u.get("userType").getAsInt());
        g.messages.add(obj("from", from, "to", g.group(), "toType", 2, "msgbody", body).toString());
        return ok("发送成功", obj("seq", seq));
    }

    private Resp imLogin(Map<String, String> p) {
        String id = p.get("identifier"), sig = p.get("sig");
        if (id == null || sig == null || !sig.equals(sigs.get(id))) return fail(70001, "签名校验失败");
        JsonArray groups = new JsonArray();
        for (Seg g : segs.values()) groups.add(g.group());
        return ok(obj("groups", groups));
    }

    private Resp imMessages(Map<String, String> p) {
        String grp = p.getOrDefault("group", "");
        Seg g = grp.startsWith("grp-") ? segs.get(grp.substring(4)) : null;
        long since = toLong(p.get("since"), 0);
        JsonArray out = new JsonArray();
        for (int i = (int) Math.max(0, since); g != null && i < g.messages.size(); i++) {
            out.add(obj("seq", i + 1, "text", g.messages.get(i)));
        }
        return ok(out);
    }

    private JsonObject segInfo(Seg g, String uid) {
        return obj("userId", uid, "tximSign", sigs.computeIfAbsent(uid, k -> "sig-" + k + "-" + token()),
                "tximSdkAppID", sdkAppId, "courseSegment", obj("id", g.id, "tximGroupidDiscuss", g.group()));
    }

    // ---------------------------------------------------------------- helpers

    private Session newSession() {
        Session s = new Session(token());
        sessions.put(s.id, s);
        return s;
    }

    private String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    private String avatar(String id) { return origin + "/files/avatar/" + id + ".png"; }

    static Resp ok(JsonElement data) { return ok("操作成功", data); }

    static Resp ok(String msg, JsonElement data) { return envelope(0, msg, data); }

    static Resp fail(int code, String msg) { return envelope(code, msg, JsonNull.INSTANCE); }

    static Resp envelope(int code, String msg, JsonElement data) {
        return new Resp(obj("errorCode", code, "msg", msg, "data", data).toString());
    }

    /** A JSON object from key/value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static Resp text(int status, String s) {
        return new Resp(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int toInt(String s, int dflt) { return (int) toLong(s, dflt); }

    static long toLong(String s, long dflt) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".gif") ? "image/gif" : "application/octet-stream";
    }

    /** Session id from a Cookie header or stored cookie value ("JSESSIONID=x; Path=/"), or a bare id. */
    static String sessionId(String cookie) {
        if (cookie == null) return null;
        String[] parts = cookie.split("[;,]");
        for (String part : parts) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase("JSESSIONID")) return part.substring(eq + 1).trim();
        }
        String t = parts.length == 0 ? "" : parts[0].trim();
        return t.isEmpty() || t.contains("=") ? null : t;
    }

    /** Form/query decoding that tolerates values sent without url-encoding. */
    static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.putIfAbsent(k, v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s; // a raw value with a stray '%'
        }
    }

    /** The part named "file" of a multipart body: {filename bytes, content bytes}, or null. */
    static byte[][] filePart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern named = Pattern.compile("(?i)content-disposition:[^\r\n]*[;\\s]name=\"?file\"?(;|\\s|$)");
        Pattern fileName = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0) break;
            int end = indexOf(body, next, hdrEnd + 4);
            if (end < 0) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            if (named.matcher(headers).find()) {
                Matcher fn = fileName.matcher(headers);
                return new byte[][]{(fn.find() ? fn.group(1) : "").getBytes(StandardCharsets.UTF_8),
                        Arrays.copyOfRange(body, hdrEnd + 4, end)};
            }
            pos = end + 2;
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- media

    static Resp flv(String range) {
        int len = FLV.length, from = 0, to = len - 1;
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches()) {
            Resp r = new Resp(200, "video/x-flv", FLV);
            r.headers.put("Accept-Ranges", "bytes");
            return r;
        }
        from = (int) Math.min(Long.parseLong(m.group(1)), Integer.MAX_VALUE);
        if (!m.group(2).isEmpty()) to = (int) Math.min(Long.parseLong(m.group(2)), len - 1);
        if (from >= len || from > to) {
            Resp r = new Resp(416, "text/plain;charset=UTF-8", new byte[0]);
            r.headers.put("Content-Range", "bytes */" + len);
            return r;
        }
        Resp r = new Resp(206, "video/x-flv", Arrays.copyOfRange(FLV, from, to + 1));
        r.headers.put("Accept-Ranges", "bytes");
        r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
        return r;
    }

    /** A short FLV: header, onMetaData, AVC and AAC sequence headers, then key/inter frames and audio. */
    static byte[] buildFlv() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        meta.write(2);
        amfName(meta, "onMetaData");
        meta.writeBytes(new byte[]{8, 0, 0, 0, 6});
        String[] keys = {"duration", "width", "height", "framerate", "videocodecid", "audiocodecid"};
        double[] vals = {0.4, 320, 240, 25, 7, 10};
        for (int i = 0; i < keys.length; i++) {
            amfName(meta, keys[i]);
            meta.write(0);
            long bits = Double.doubleToLongBits(vals[i]);
            for (int b = 7; b >= 0; b--) meta.write((int) (bits >>> (8 * b)));
        }
        meta.writeBytes(new byte[]{0, 0, 9});
        tag(o, 18, 0, meta.toByteArray());
        byte[] sps = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x02, (byte) 0x80, (byte) 0xF6, (byte) 0x84, 0, 0, 3, 0, 4, 0, 0, 3, 0, (byte) 0xCA, 0x3C, 0x58, (byte) 0xBA, (byte) 0x80};
        byte[] pps = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        ByteArrayOutputStream avc = new ByteArrayOutputStream();
        avc.writeBytes(new byte[]{0x17, 0, 0, 0, 0, 1, sps[1], sps[2], sps[3], (byte) 0xFF, (byte) 0xE1, 0, (byte) sps.length});
        avc.writeBytes(sps);
        avc.writeBytes(new byte[]{1, 0, (byte) pps.length});
        avc.writeBytes(pps);
        tag(o, 9, 0, avc.toByteArray());
        tag(o, 8, 0, new byte[]{(byte) 0xAF, 0, 0x12, 0x10});
        Random r = new Random(20240101L);
        for (int i = 0; i < 10; i++) {
            int ts = i * 40, n = 300 + r.nextInt(300);
            boolean key = i % 5 == 0;
            byte[] v = new byte[9 + n];
            v[0] = (byte) (key ? 0x17 : 0x27);
            v[1] = 1;
            v[5] = (byte) (n >>> 24); v[6] = (byte) (n >>> 16); v[7] = (byte) (n >>> 8); v[8] = (byte) n;
            byte[] nal = new byte[n];
            r.nextBytes(nal);
            nal[0] = (byte) (key ? 0x65 : 0x41);
            System.arraycopy(nal, 0, v, 9, n);
            tag(o, 9, ts, v);
            if (i % 2 == 0) {
                byte[] a = new byte[2 + 120];
                r.nextBytes(a);
                a[0] = (byte) 0xAF;
                a[1] = 1;
                tag(o, 8, ts, a);
            }
        }
        return o.toByteArray();
    }

    static void amfName(ByteArrayOutputStream o, String s) {
        o.write(s.length() >>> 8);
        o.write(s.length());
        o.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
    }

    static void tag(ByteArrayOutputStream o, int type, int ts, byte[] data) {
        int n = data.length, prev = 11 + n;
        o.writeBytes(new byte[]{(byte) type, (byte) (n >>> 16), (byte) (n >>> 8), (byte) n,
                (byte) (ts >>> 16), (byte) (ts >>> 8), (byte) ts, (byte) (ts >>> 24), 0, 0, 0});
        o.writeBytes(data);
        o.writeBytes(new byte[]{(byte) (prev >>> 24), (byte) (prev >>> 16), (byte) (prev >>> 8), (byte) prev});
    }

    static byte[] solidPng(String key) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (key.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        return png(img);
    }

    /** The code as seven-segment digits (no fonts needed), with some noise lines. */
    byte[] drawCode(String code) {
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 235, 225));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < code.length(); i++) {
            int m = masks[code.charAt(i) - '0'], x = 8 + i * 23 + rnd.nextInt(3), y = 6 + rnd.nextInt(4), w = 14, h = 26, t = 3;
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            int[][] seg = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - t / 2, w, t}};
            for (int k = 0; k < 7; k++) if ((m & (1 << k)) != 0) g.fillRect(seg[k][0], seg[k][1], seg[k][2], seg[k][3]);
        }
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
            g.drawLine(rnd.nextInt(100), rnd.nextInt(40), rnd.nextInt(100), rnd.nextInt(40));
        }
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "png", o);
            return o.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
