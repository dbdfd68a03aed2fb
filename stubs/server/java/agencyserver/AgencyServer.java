package agencyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the app's server (the calls of utils.EKZClient): JDK only, on 127.0.0.1, state in memory
 * seeded from stubs/server/seed.txt. SMS codes it would send are printed to stdout and kept for lastCode.
 */
public class AgencyServer {
    private static final String COOKIE = "AGENCY_SESSION";

    private static final class Session {
        long member, store;
    }

    /** One call: its parameters (query and form), the session id it sent, and the one to set. */
    private static final class Call {
        final Map<String, String> p;
        String sid, setSid, id;
        byte[] body;

        Call(Map<String, String> p) {
            this.p = p;
        }

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, String> imTokens = new HashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int imCount, fileCount;
    /** Requests received so far, by "METHOD /path". */
    public final Map<String, Integer> requests = new ConcurrentHashMap<>();

    private AgencyServer(int port, File seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            state = new State(seed, "http://127.0.0.1:" + http.getAddress().getPort());
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "agency-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** port 0 = any free port; seed null = stubs/server/seed.txt under the working directory. */
    public static AgencyServer start(int port, File seed) throws IOException {
        return new AgencyServer(port, seed == null ? new File("stubs/server/seed.txt") : seed);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to that phone, null if none. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        AgencyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                args.length > 1 ? new File(args[1]) : null);
        System.out.println("AgencyServer listening on http://127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            requests.merge(method + " " + path, 1, Integer::sum);
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("GET") && path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = state.files.get(path.substring(7));
                }
                send(ex, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
                return;
            }
            Call call = new Call(form(ex.getRequestURI().getRawQuery()));
            if (path.equals("/upload")) {
                call.body = body;
            } else if (!method.equals("GET")) {
                call.p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            call.sid = cookie(ex.getRequestHeaders().getFirst("Cookie"));
            String answer;
            synchronized (this) {
                try {
                    answer = route(method + " " + path, call);
                    int slash = path.lastIndexOf('/');
                    if (answer == null && slash > 0) {
                        call.id = path.substring(slash + 1);
                        answer = route(method + " " + path.substring(0, slash) + "/{id}", call);
                    }
                } catch (Refused e) {
                    answer = fail(e.getMessage());
                } catch (NumberFormatException e) {
                    answer = fail("参数错误");
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain", ("no route " + method + " " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (call.setSid != null) {
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + call.setSid + "; Path=/; HttpOnly");
            }
            send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer of a route, or null when no route has that method and path. */
    private String route(String key, Call c) {
        switch (key) {
            case "POST /member/login": return login(c);
            case "GET /member/logout":
                if (c.sid != null) sessions.remove(c.sid);
                return ok();
            case "GET /member/code/{id}": return sendCode(c.id, false);
            case "GET /member/validcode/{id}": return sendCode(c.id, true);
            case "POST /member/register": return register(c);
            case "PUT /member/password/reset": return resetPassword(c);
            case "POST /upload": return upload(c);
            case "PUT /member/update": return updateUser(member(c), c);
            case "PUT /member/head": {
                State.Member m = member(c);
                if (c.get("headpic").isEmpty()) return fail("头像地址为空");
                m.head = c.get("headpic");
                return ok("entity", state.member(m));
            }
            case "PUT /member/phone": return editPhone(member(c), c);
            case "PUT /member/password": {
                State.Member m = member(c);
                if (!c.get("oldPassword").equalsIgnoreCase(m.pass)) return fail("原密码错误");
                if (c.get("newPassword").isEmpty()) return fail("新密码不能为空");
                m.pass = c.get("newPassword").toLowerCase();
                return ok();
            }
            case "GET /member/imtoken": {
                State.Member m = member(c);
                if (Boolean.parseBoolean(c.get("isForceFlush")) || !imTokens.containsKey(m.id)) {
                    imTokens.put(m.id, "rc-" + m.id + "-" + (++imCount));
                }
                return ok("entity", imTokens.get(m.id));
            }
            case "POST /member/users":
                member(c);
                return users(c);
            case "GET /upload/token": {
                member(c);
                String token = "up-" + hex(8);
                uploadTokens.add(token);
                return ok("entity", token);
            }
            case "GET /store/info": return ok("entity", state.store(store(c)));
            case "PUT /store/update": {
                State.Store st = store(c);
                if (c.get("summary").isEmpty() && c.get("url").isEmpty()) return fail("没有要修改的内容");
                if (!c.get("summary").isEmpty()) st.summary = c.get("summary");
                if (!c.get("url").isEmpty()) st.photo = c.get("url");
                return ok("entity", state.store(st));
            }
            case "GET /store/staff": {
                State.Store st = store(c);
                List<Json> list = new ArrayList<>();
                for (State.Staff f : state.staff) {
                    if (f.store == st.id) list.add(state.staff(f, st));
                }
                return ok("list", list, "serviceId", st.serviceId == 0 ? "" : String.valueOf(st.serviceId));
            }
            case "PUT /store/staff/service/{id}": {
                State.Store st = store(c);
                for (State.Staff f : state.staff) {
                    if (f.store == st.id && String.valueOf(f.id).equals(c.id)) {
                        st.serviceId = f.id;
                        return ok();
                    }
                }
                return fail("没有这个员工");
            }
            case "GET /store/count": return count(store(c));
            case "GET /store/messages": {
                long st = store(c).id;
                return page(c, newest(state.messages, m -> m.store == st, m -> m.time), state::message);
            }
            case "GET /store/apply": {
                long st = store(c).id;
                return page(c, newest(state.applies, a -> a.store == st && a.status == 10, a -> a.time), state::apply);
            }
            case "GET /store/apply/entry": {
                long st = store(c).id;
                return page(c, newest(state.applies, a -> a.store == st && a.status != 10, a -> a.time), state::apply);
            }
            case "PUT /store/apply/sure/{id}": return applySure(store(c), c);
            case "GET /store/comments": {
                long st = store(c).id;
                return page(c, newest(state.comments, k -> k.store == st, k -> k.time), state::comment);
            }
            case "POST /store/comment/{id}": {
                State.Store st = store(c);
                for (State.Comment k : state.comments) {
                    if (k.store == st.id && String.valueOf(k.id).equals(c.id)) {
                        if (c.get("rcUser").isEmpty()) return fail("回复内容不能为空");
                        k.reply = c.get("rcUser");
                        return ok();
                    }
                }
                return fail("评论不存在");
            }
            default:
                return null;
        }
    }

    /** A refusal thrown from deep in a route; answered as result 2 with its message. */
    private static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    private Session session(Call c) {
        Session s = c.sid == null ? null : sessions.get(c.sid);
        if (s == null) throw new Refused("请先登录");
        return s;
    }

    private State.Member member(Call c) {
        return state.members.get(session(c).member);
    }

    private State.Store store(Call c) {
        State.Store st = state.stores.get(session(c).store);
        if (st == null) throw new Refused("您还没有门店");
        return st;
    }

    private String login(Call c) {
        State.Member m = state.byPhone(c.get("username"));
        if (m == null || m.pass == null || !m.pass.equals(sha256(c.get("password")))) {
            return fail("手机号或密码错误");
        }
        List<State.Store> stores = state.storesOf(m.id);
        long store = stores.isEmpty() ? 0 : stores.get(0).id;
        if (!c.get("storeId").isEmpty()) {
            State.Store st = state.stores.get(Long.parseLong(c.get("storeId")));
            if (st == null || st.owner != m.id) return fail("没有这个门店");
            store = st.id;
        }
        Session s = c.sid == null ? null : sessions.get(c.sid);
        if (s == null) {
            s = new Session();
            c.sid = hex(16);
            sessions.put(c.sid, s);
        }
        c.setSid = c.sid;
        s.member = m.id;
        s.store = store;
        List<Json> list = new ArrayList<>();
        for (State.Store st : stores) {
            list.add(Json.obj("id", st.id, "name", st.name));
        }
        return ok("entity", state.member(m), "list", list);
    }

    /** Sends a 6-digit code: to a new phone (registered = false) or a registered one (reset). */
    private String sendCode(String phone, boolean registered) {
        if (!phone.matches("1\\d{10}")) return fail("手机号格式错误");
        if (registered && state.byPhone(phone) == null) return fail("该手机号还没有注册");
        if (!registered && state.byPhone(phone) != null) return fail("该手机号已经注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码 " + code);
        System.out.flush();
        return ok();
    }

    private boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private String register(Call c) {
        String phone = c.get("phone");
        if (state.byPhone(phone) != null) return fail("该手机号已经注册");
        if (!codeOk(phone, c.get("inviteCode"))) return fail("验证码错误");
        if (c.get("password").isEmpty()) return fail("密码不能为空");
        State.Member m = new State.Member();
        m.id = 1;
        for (long id : state.members.keySet()) {
            m.id = Math.max(m.id, id + 1);
        }
        m.phone = phone;
        m.pass = c.get("password").toLowerCase();
        m.name = "用户" + phone.substring(phone.length() - 4);
        m.gender = "0";
        m.joined = System.currentTimeMillis();
        state.members.put(m.id, m);
        return ok();
    }

    private String resetPassword(Call c) {
        State.Member m = state.byPhone(c.get("phone"));
        if (m == null) return fail("该手机号还没有注册");
        if (!codeOk(m.phone, c.get("validCode"))) return fail("验证码错误");
        if (c.get("passWord").isEmpty()) return fail("密码不能为空");
        m.pass = c.get("passWord").toLowerCase();
        return ok();
    }

    private String updateUser(State.Member m, Call c) {
        if (c.p.containsKey("device")) m.device = c.get("device");
        if (c.p.containsKey("gender")) m.gender = c.get("gender");
        if (c.p.containsKey("username")) m.name = c.get("username");
        if (c.p.containsKey("age")) m.age = c.get("age");
        if (c.p.containsKey("realName")) m.realName = c.get("realName");
        if (c.p.containsKey("idCardNo")) m.idCard = c.get("idCardNo");
        return ok("entity", state.member(m));
    }

    private String editPhone(State.Member m, Call c) {
        String phone = c.get("phone");
        if (state.byPhone(phone) != null) return fail("该手机号已经注册");
        if (!codeOk(phone, c.get("validCode"))) return fail("验证码错误");
        m.phone = phone;
        return ok();
    }

    /** uids "a,b": [id, name, head url] of each known member. */
    private String users(Call c) {
        List<Object> list = new ArrayList<>();
        for (String uid : c.get("uids").split(",")) {
            State.Member u = uid.trim().matches("\\d+") ? state.members.get(Long.parseLong(uid.trim())) : null;
            if (u != null) list.add(state.user(u));
        }
        return ok("list", list);
    }

    private String upload(Call c) {
        if (!uploadTokens.contains(c.get("token"))) return fail("上传凭证无效");
        if (c.body.length == 0) return fail("上传的文件是空的");
        String name;
        do {
            name = "upload" + (++fileCount) + ".jpg";
        } while (state.files.containsKey(name));
        state.files.put(name, c.body);
        return ok("entity", Json.obj("url", state.base + "/files/" + name));
    }

    private String applySure(State.Store st, Call c) {
        for (State.Apply a : state.applies) {
            if (a.store == st.id && String.valueOf(a.id).equals(c.id) && a.status == 10) {
                try {
                    a.entryTime = LocalDate.parse(c.get("entryTime")).format(State.DAY);
                } catch (RuntimeException e) {
                    return fail("入职时间不对");
                }
                a.remark = c.get("remark").isEmpty() ? null : c.get("remark");
                a.status = 20;
                return ok();
            }
        }
        return fail("该申请不存在或已处理");
    }

    /** Day label -> count over the last 7 days: follows (interest), comments (evalute), applications (invite). */
    private String count(State.Store st) {
        List<Long> follows = new ArrayList<>(), comments = new ArrayList<>(), applies = new ArrayList<>();
        for (State.Follow w : state.follows) if (w.store == st.id) follows.add(w.time);
        for (State.Comment k : state.comments) if (k.store == st.id) comments.add(k.time);
        for (State.Apply a : state.applies) if (a.store == st.id) applies.add(a.time);
        return ok("entity", Json.obj("interest", days(follows), "evalute", days(comments), "invite", days(applies)));
    }

    private static Json days(List<Long> times) {
        LocalDate today = LocalDate.now();
        // MM-dd sorts in time order as text unless the week crosses a new year; then the year is kept
        DateTimeFormatter label = DateTimeFormatter.ofPattern(
                today.minusDays(6).getYear() == today.getYear() ? "MM-dd" : "yyyy-MM-dd");
        Object[] pairs = new Object[14];
        for (int i = 0; i < 7; i++) {
            LocalDate day = today.minusDays(6 - i);
            int n = 0;
            for (long t : times) if (State.date(t).equals(day)) n++;
            pairs[2 * i] = day.format(label);
            pairs[2 * i + 1] = n;
        }
        return Json.obj(pairs);
    }

    /** Items passing the filter, newest first. */
    private static <T> List<T> newest(List<T> all, java.util.function.Predicate<T> keep, Function<T, Long> time) {
        List<T> list = new ArrayList<>();
        for (T t : all) if (keep.test(t)) list.add(t);
        list.sort(Comparator.comparing(time).reversed());
        return list;
    }

    /** page (0-based) and size (default 10): "list" of that page and "count" of all items. */
    private static <T> String page(Call c, List<T> items, Function<T, Json> view) {
        int size = c.get("size").isEmpty() ? 10 : Math.max(1, Integer.parseInt(c.get("size")));
        int page = c.get("page").isEmpty() ? 0 : Math.max(0, Integer.parseInt(c.get("page")));
        List<Json> list = new ArrayList<>();
        for (int i = page * size; i < Math.min(items.size(), (page + 1) * size); i++) {
            list.add(view.apply(items.get(i)));
        }
        return ok("list", list, "count", items.size());
    }

    private static String ok(Object... pairs) {
        Object[] all = new Object[pairs.length + 2];
        all[0] = "result";
        all[1] = 1;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return Json.obj(all).toString();
    }

    private static String fail(String message) {
        return Json.obj("result", 2, "message", message).toString();
    }

    static String sha256(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
