/*
 * Loads a pipe-separated seed file into in-memory member, store, staff, application, comment,
 * message and follow records, and renders them as Json objects. Each line that is not blank and
 * does not start with # is split on the pipe and padded with nulls to sixteen fields, and the
 * first field names the record type; any parse failure is rethrown as an IOException naming the
 * file and line. Seed times are day offsets from today, resolved by at while the file is read and
 * capped at the current time, so each load gives dates relative to its own run. Picture lines draw
 * a JPEG into files, and picture fields become URLs under base. byPhone and storesOf scan the
 * records in the order they were read.
 */
package agencyserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/** The stand-in server's data, in memory, read from the seed file (its header tells the line format). */
final class State {
    static final class Member {
        long id, joined;
        String phone, pass, name, head, gender, age, realName, idCard, device, city, cityId;
    }

    static final class Store {
        long id, owner, serviceId, hot, pv, sv;
        String name, address, tel, summary, photo, remark, autName, autCard;
    }

    static final class Staff {
        long id, store;
        int gender;
        boolean admin;
        String name, phone;
    }

    static final class Apply {
        long id, store, member, time;
        int status;
        String company, entryTime, remark;
    }

    static final class Comment {
        long id, store, member, time;
        int score;
        String content, reply;
    }

    static final class Message {
        long id, store, time;
        int type;
        String content, lat, lng;
    }

    static final class Follow {
        long store, member, time;
    }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter BIND = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final ZoneId ZONE = ZoneId.systemDefault();

    final String base;
    final Map<Long, Member> members = new LinkedHashMap<>();
    final Map<Long, Store> stores = new LinkedHashMap<>();
    final List<Staff> staff = new ArrayList<>();
    final List<Apply> applies = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();

    /** base: the server's own address, put before every stored picture name. */
    State(File seed, String base) throws IOException {
        this.base = base;
        int n = 0;
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            n++;
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = Arrays.copyOf(line.split("\\|", -1), 16);
            try {
                read(f);
            } catch (RuntimeException e) {
                throw new IOException(seed + ":" + n + ": " + e, e);
            }
        }
    }

    private void read(String[] f) throws IOException {
        switch (f[0]) {
            case "pic":
                files.put(f[1], picture(Integer.parseInt(f[2], 16)));
                break;
            case "member": {
                Member m = new Member();
                m.id = num(f[1]);
                m.phone = f[2];
                m.pass = opt(f[3]) == null ? null : AgencyServer.sha256(f[3]);
                m.name = opt(f[4]);
                m.gender = f[5];
                m.head = pic(f[6]);
                m.age = opt(f[7]);
                m.realName = opt(f[8]);
                m.idCard = opt(f[9]);
                m.city = opt(f[10]);
                m.cityId = opt(f[11]);
                m.joined = at(f[12]);
                members.put(m.id, m);
                break;
            }
            case "store": {
                Store s = new Store();
                s.id = num(f[1]);
                s.owner = num(f[2]);
                s.name = f[3];
                s.address = f[4];
                s.tel = f[5];
                s.summary = f[6];
                s.photo = pic(f[7]);
                s.remark = f[8];
                s.hot = num(f[9]);
                s.autName = f[10];
                s.autCard = f[11];
                s.pv = num(f[12]);
                s.sv = num(f[13]);
                s.serviceId = opt(f[14]) == null ? 0 : num(f[14]);
                stores.put(s.id, s);
                break;
            }
            case "staff": {
                Staff s = new Staff();
                s.id = num(f[1]);
                s.store = num(f[2]);
                s.name = f[3];
                s.gender = Integer.parseInt(f[4]);
                s.phone = f[5];
                s.admin = Boolean.parseBoolean(f[6]);
                staff.add(s);
                break;
            }
            case "apply": {
                Apply a = new Apply();
                a.id = num(f[1]);
                a.store = num(f[2]);
                a.member = num(f[3]);
                a.company = f[4];
                a.status = Integer.parseInt(f[5]);
                a.time = at(f[6]);
                a.entryTime = opt(f[7]) == null ? null : LocalDate.now().plusDays(Long.parseLong(f[7].trim())).format(DAY);
                a.remark = opt(f[8]);
                applies.add(a);
                break;
            }
            case "comment": {
                Comment c = new Comment();
                c.id = num(f[1]);
                c.store = num(f[2]);
                c.member = num(f[3]);
                c.score = Integer.parseInt(f[4]);
                c.time = at(f[5]);
                c.content = f[6];
                c.reply = opt(f[7]);
                comments.add(c);
                break;
            }
            case "message": {
                Message m = new Message();
                m.id = num(f[1]);
                m.store = num(f[2]);
                m.type = Integer.parseInt(f[3]);
                m.time = at(f[4]);
                m.content = f[5];
                m.lat = opt(f[6]);
                m.lng = opt(f[7]);
                messages.add(m);
                break;
            }
            case "follow": {
                Follow w = new Follow();
                w.store = num(f[1]);
                w.member = num(f[2]);
                w.time = at(f[3]);
                follows.add(w);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown record type " + f[0]);
        }
    }

    private static long num(String s) {
        return Long.parseLong(s.trim());
    }

    private static String opt(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private String pic(String name) {
        return opt(name) == null ? null : base + "/files/" + name.trim();
    }

    /** "-3" or "-3 14:30": days from today at that time (09:00 if none), never later than now. */
    static long at(String day) {
        String[] p = day.trim().split("\\s+");
        LocalTime t = p.length > 1 ? LocalTime.parse(p[1]) : LocalTime.of(9, 0);
        long ms = LocalDate.now().plusDays(Long.parseLong(p[0])).atTime(t).atZone(ZONE).toInstant().toEpochMilli();
        return Math.min(ms, System.currentTimeMillis());
    }

    static LocalDate date(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZONE).toLocalDate();
    }

    /** A plain head-and-shoulders picture on a coloured ground, as JPEG bytes. */
    private static byte[] picture(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(30, 14, 36, 36);
        g.fillOval(14, 58, 68, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    Member byPhone(String phone) {
        for (Member m : members.values()) {
            if (m.phone.equals(phone)) return m;
        }
        return null;
    }

    List<Store> storesOf(long member) {
        List<Store> list = new ArrayList<>();
        for (Store s : stores.values()) {
            if (s.owner == member) list.add(s);
        }
        return list;
    }

    /** The member as Member.java reads it; empty optional fields are JSON null. */
    Json member(Member m) {
        return Json.obj("id", m.id, "coin", 0, "interestJobCode", 0, "username", m.name, "headPicUrl", m.head,
                "gender", m.gender, "isRequierdJob", false, "isIho", false, "telphone", m.phone, "age", m.age,
                "realName", m.realName, "idCard", m.idCard, "jobNum", null, "isfindStore", !storesOf(m.id).isEmpty(),
                "bindTime", LocalDateTime.ofInstant(Instant.ofEpochMilli(m.joined), ZONE).format(BIND),
                "cityName", m.city, "cityId", m.cityId, "deviceFlag", m.device, "interestJobName", null,
                "bankAnts", new ArrayList<Object>());
    }

    Json store(Store s) {
        int fans = 0;
        for (Follow w : follows) {
            if (w.store == s.id) fans++;
        }
        int sum = 0, count = 0;
        for (Comment c : comments) {
            if (c.store == s.id) {
                sum += c.score;
                count++;
            }
        }
        return Json.obj("id", s.id, "name", s.name, "address", Json.obj("address", s.address), "tel", s.tel,
                "summary", s.summary, "url", s.photo == null ? "" : s.photo, "remark", s.remark, "hot", s.hot,
                "fansCount", fans, "autName", s.autName, "autCard", s.autCard, "pv", s.pv, "sv", s.sv,
                "score", count == 0 ? 0 : Math.round((float) sum / count));
    }

    Json staff(Staff s, Store store) {
        return Json.obj("id", s.id, "serviceId", store.serviceId == 0 ? "" : String.valueOf(store.serviceId),
                "realName", s.name, "gender", s.gender, "telPhone", s.phone, "isAdmin", s.admin, "isLogicDel", false);
    }

    /** An application with its applicant, for APPLY (ApplyEntity) and APPLY_ENTRY (ApplyEntryEntity). */
    Json apply(Apply a) {
        Member m = members.get(a.member);
        return Json.obj("id", a.id, "memberId", a.member, "headUrl", m.head, "userName", m.name,
                "telphone", m.phone, "gender", m.gender, "companyName", a.company,
                "status", a.status, "applyTime", LocalDateTime.ofInstant(Instant.ofEpochMilli(a.time), ZONE).format(TIME),
                "entryTime", a.entryTime, "remark", a.remark);
    }

    Json comment(Comment c) {
        Member m = members.get(c.member);
        return Json.obj("id", c.id, "memberId", c.member, "userName", m.name, "headUrl", m.head,
                "content", c.content, "score", c.score, "time", c.time, "rcUser", c.reply);
    }

    Json message(Message m) {
        return Json.obj("id", m.id, "type", m.type, "content", m.content, "datetime", m.time,
                "latitude", m.lat, "longitude", m.lng);
    }

    /** [id, name, head url] of a member, as the IM user cache keeps it. */
    List<Object> user(Member m) {
        return Arrays.<Object>asList(String.valueOf(m.id), m.name == null ? m.phone : m.name, m.head == null ? "" : m.head);
    }
}
