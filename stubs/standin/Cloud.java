/*
 * Stand-in for the robot cloud's account and robot services behind the TCP gateway, which cannot
 * be had here: accounts (verification codes, register, login with the epwd check, passwords,
 * mobile/WeChat binding), parent profiles, robots and their members, rights and friends, habits,
 * shares, the video-chat room id and offline messages, all in memory. Catalogue requests go to
 * Catalogue, control commands (2/4) to the robot's Robot. Push codes are those of
 * com.mitenia.tcp.CommunicateEvent (mt 3).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Cloud {

    /* Push codes, as in com.mitenia.tcp.CommunicateEvent. */
    static final int MT_PUSH = 3, RECV_WAV = 1, RECV_FILE = 2, CONTROLCMD_FEEDBACK = 3, TOY_STATUS_CHANGE = 4,
            KICKOUT = 5, ADDTOY_REQUEST = 6, ADDTOY_BY_ADMIN = 7, REMOVETOY_BY_ADMIN = 8, TOY_ADD_FRIEND = 9,
            COMMON_NOTIFICATION = 10;

    /** Requests the app may send before logging in (sendMsgWithoutLogin), as mt << 8 | st. */
    private static final Set<Integer> WITHOUT_LOGIN = Set.of(0x102, 0x103, 0x115, 0x117, 0x124, 0x125);

    static final class Account {
        final int pid;
        String phone = "", md5 = "", skey = "", wxid = "", nick = "", picurl = "";
        String pushPartner = "", pushToken = ""; // the phone's push service, from the last login
        final Set<Integer> favMedia = new LinkedHashSet<>(), favMenus = new LinkedHashSet<>();

        Account(int pid) {
            this.pid = pid;
        }
    }

    static final class Member {
        final int pid;
        String relation;
        final JsonObject rights;

        Member(int pid, String relation, boolean admin) {
            this.pid = pid;
            this.relation = relation;
            rights = J.obj("chat", true, "play", true, "recvpushmedia", true, "remotecontrol", admin);
        }
    }

    /** A robot's record in the cloud; robot is the simulated device. */
    static final class Toy {
        final String toyid, imei, sno;
        final boolean active;
        final Robot robot;
        final JsonObject child = new JsonObject();
        int admin;
        final LinkedHashMap<Integer, Member> members = new LinkedHashMap<>();
        final List<JsonObject> friends = new ArrayList<>();
        final List<JsonObject> habits = new ArrayList<>();
        final Map<Integer, TreeMap<Integer, Integer>> settled = new HashMap<>();
        final Map<String, String> reminds = new TreeMap<>();

        Toy(Cloud cloud, String toyid, String imei, String sno, boolean active) {
            this.toyid = toyid;
            this.imei = imei;
            this.sno = sno;
            this.active = active;
            this.robot = new Robot(cloud, this);
        }
    }

    private static final class Offline {
        int msgid, pid, date;
        String suid;
        byte[] frame;
    }

    final Catalogue catalogue;
    Gateway gateway;
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Toy> toys = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Gateway.Session> verified = new HashMap<>(); // mobile -> the session that checked its SMS code (1/0x24)
    private final Map<Integer, JsonObject> joinRequests = new LinkedHashMap<>();
    private final List<Offline> offline = new ArrayList<>();
    final List<JsonObject> shares = new ArrayList<>(), lessonShares = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextPid = 10001, nextChild = 1, nextMsg = 1, nextRwid = 1, nextShare = 1, nextRoom = 1000;

    Cloud(JsonObject data) {
        catalogue = new Catalogue(this, data);
        for (JsonElement e : J.arr(data, "robots")) {
            JsonObject r = e.getAsJsonObject();
            Toy t = new Toy(this, J.s(r, "toyid"), J.s(r, "imei"), J.s(r, "sno"), J.i(r, "active", 1) != 0);
            t.robot.gesturePassword = J.i(r, "gesture", 0) != 0;
            toys.put(t.toyid, t);
        }
    }

    // ---------------------------------------------------------------- dispatch

    synchronized void handle(Gateway.Session s, Codec.Frame f) {
        int code = (f.mt & 0xff) << 8 | (f.st & 0xff);
        Servers.log("request " + f.mt + "/" + f.st + " #" + f.seq + " <- pid " + s.pid + ": " + f.json
                + (f.bin.length > 0 ? " + " + f.bin.length + " bytes" : ""));
        if (code == 0x123) { // logout: no answer, the client reconnects
            s.pid = 0;
            return;
        }
        JsonElement reply;
        if (s.pid == 0 && !WITHOUT_LOGIN.contains(code)) {
            reply = J.obj("eid", 99, "emsg", "请先登录");
        } else if (code == 0x208) {
            offlineMessage(s, f);
            return;
        } else {
            JsonObject q = J.parseObj(f.json);
            Account me = accounts.get(s.pid);
            reply = handle(s, me, code, q, f);
            if (reply == null) reply = catalogue.handle(me, code, q, f);
            if (reply == null && code == 0x204) reply = robotOf(q).control(me, q);
            if (reply == null) reply = J.obj("eid", 1, "emsg", "unsupported request " + f.mt + "/" + f.st);
        }
        s.send(f.mt, f.st, f.seq, reply.toString(), null);
        if ((code == 0x103 || code == 0x102) && s.pid != 0) deliverOffline(s);
    }

    private JsonElement handle(Gateway.Session s, Account me, int code, JsonObject q, Codec.Frame f) {
        switch (code) {
            case 0x115: return requestCode(q);
            case 0x102: return register(s, q, f.bin);
            case 0x103: return login(s, q);
            case 0x117: return forgotPassword(q);
            case 0x116: me.md5 = J.s(q, "epwd").toLowerCase(); return J.obj("eid", 0);
            case 0x121: return bind(me, q);
            case 0x122: return unbind(me, q);
            case 0x124: return queryMobile(s, q);
            case 0x125: {
                Account a = byWx(unionid(J.s(q, "name")));
                return a == null ? J.obj("exist", 0) : J.obj("exist", 1, "wxid", a.wxid);
            }
            case 0x105: return parentInfo(me, q);
            case 0x104:
                if (f.bin.length > 0) me.picurl = Servers.http.store("avatar-" + me.pid + "." + pictype(q), f.bin);
                return J.obj("eid", 0, "picurl", me.picurl);
            case 0x10b: return toyList(me);
            case 0x101: return checkToy(q);
            case 0x106: return addChild(me, q, f.bin);
            case 0x10f: return addToy(me, q);
            case 0x107: return editChild(me, q, f.bin);
            case 0x108: return deleteToy(me, q);
            case 0x109: {
                Toy t = toys.get(J.s(q, "toyId"));
                return t == null ? J.obj("eid", 2) : J.obj("eid", 0, "online", t.robot.online ? 1 : 0);
            }
            case 0x10c: {
                Toy t = toys.get(J.s(q, "toyId"));
                return t == null ? J.obj("eid", 2) : t.robot.homeInfo();
            }
            case 0x10e: return toyidWithImei(q);
            case 0x120: {
                Toy t = toys.get(J.s(q, "tid"));
                if (t == null || !t.members.containsKey(me.pid)) return J.obj("eid", 1, "emsg", "不是该机器人的成员");
                t.child.addProperty("tsex", J.i(q, "sex", 0));
                return J.obj("eid", 0);
            }
            case 0x112: return parentsList(J.s(q, "toyid"));
            case 0x113: return transferAdmin(me, q);
            case 0x110: return unbindParent(me, q);
            case 0x114: return permission(me, q);
            case 0x6301: return confirmJoin(me, q);
            case 0x118: {
                Toy t = toys.get(J.s(q, "tid"));
                return t == null ? J.obj("eid", 2) : J.array(t.friends);
            }
            case 0x119: return friendRights(q);
            case 0x405: {
                Toy t = toys.get(J.s(q, "toyId"));
                return t == null ? J.obj("eid", 2) : J.array(t.habits);
            }
            case 0x406: return saveHabit(q);
            case 0x40d: return deleteHabit(q);
            case 0x40a: return settleHabit(q);
            case 0x40b: return settledInfo(q);
            case 0x162: return habitReminds(q);
            case 0x163: {
                Toy t = toys.get(J.s(q, "tid"));
                if (t == null) return J.obj("eid", 2);
                t.reminds.put(J.s(q, "key"), J.s(q, "value"));
                return J.obj("eid", 0);
            }
            case 0x202: return sendWav(me, q, f.bin);
            case 0x207: {
                JsonArray ids = new JsonArray();
                for (Offline o : offline) if (o.pid == me.pid) ids.add(o.msgid);
                return ids;
            }
            case 0x210: return J.obj("eid", 0, "url", "http://robot.example:8031/action2?tid=" + J.s(q, "tid"));
            case 0x211: {
                Toy t = toys.get(J.s(q, "tid"));
                if (t == null || !t.robot.online) return J.obj("eid", 1, "emsg", "机器人不在线");
                return J.obj("eid", 0, "roomid", newRoomId(), "distance", 0);
            }
            case 0x212: return shareList(me, q);
            case 0x213: return setShare(me, q, f.bin);
            case 0x214: {
                List<JsonObject> open = new ArrayList<>();
                for (JsonObject o : lessonShares) if (J.i(o, "share", 0) != 0) open.add(o);
                return J.obj("data", J.array(J.page(open, J.i(q, "page", 1), J.i(q, "pagesize", 10))));
            }
            case 0x215: return shareLesson(me, q);
            case 0x217: {
                Toy t = toys.get(J.s(q, "tid"));
                return t == null ? J.obj("eid", 2) : t.robot.lessonReport(J.s(q, "key1"), J.i(q, "limit", 200));
            }
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonElement requestCode(JsonObject q) {
        String phone = J.s(q, "phone");
        if (!phone.matches("\\d{5,20}")) return J.obj("eid", 1, "emsg", "手机号码不正确");
        if (J.i(q, "flag", 0) == 1 && byPhone(phone) == null) return J.obj("eid", 2, "emsg", "该手机号尚未注册");
        // The code is only kept in memory and written to the log; nothing is sent to the phone by
        // SMS, as a real verification-code service would do.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        Servers.log("verification code for " + phone + ": " + code);
        return J.obj("eid", 0);
    }

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private boolean codeOk(String phone, String vcode) {
        String c = codes.get(phone);
        if (c == null || !c.equals(vcode)) return false;
        codes.remove(phone);
        return true;
    }

    private JsonElement register(Gateway.Session s, JsonObject q, byte[] pic) {
        String phone = J.s(q, "name");
        if (byPhone(phone) != null) return J.obj("eid", 2, "emsg", "该账号已注册");
        if (!codeOk(phone, J.s(q, "vcode"))) return J.obj("eid", 1, "emsg", "验证码错误");
        Account a = new Account(nextPid++);
        a.phone = phone;
        a.md5 = J.s(q, "epwd").toLowerCase();
        if (pic.length > 0) a.picurl = Servers.http.store("avatar-" + a.pid + "." + pictype(q), pic);
        accounts.put(a.pid, a);
        return loggedIn(s, a, J.s(q, "imei"), 0);
    }

    private JsonElement login(Gateway.Session s, JsonObject q) {
        Account a;
        if ("weixin".equals(J.s(q, "partner"))) {
            a = byWx(J.s(q, "name"));
            if (a == null) a = byWx(unionid(J.s(q, "name")));
            String mobile = J.s(q, "mobile");
            if (a == null && !mobile.isEmpty()) { // WXLoginBindPhone: a WeChat id with a phone (new or existing)
                if (verified.get(mobile) != s) return J.obj("eid", 1, "emsg", "手机号未通过短信验证");
                verified.remove(mobile);
                a = byPhone(mobile);
                if (a == null) {
                    a = new Account(nextPid++);
                    a.phone = mobile;
                    a.md5 = J.s(q, "epwd").toLowerCase(); // already MD5(password), as register sends it
                    accounts.put(a.pid, a);
                }
                if (a.wxid.isEmpty()) weixin(a, unionid(J.s(q, "name")));
            } else if (a == null && isAuthCode(J.s(q, "name"))) { // WXLoginBindPhone 跳过: a WeChat-only account
                a = new Account(nextPid++);
                weixin(a, unionid(J.s(q, "name")));
                accounts.put(a.pid, a);
            }
            if (a == null) return J.obj("eid", 1, "emsg", "不存在的用户");
        } else {
            a = byPhone(J.s(q, "name"));
            if (a == null) return J.obj("eid", 1, "emsg", "不存在的用户");
            if (!md5(a.md5 + J.s(q, "token")).equalsIgnoreCase(J.s(q, "epwd"))) return J.obj("eid", 2, "emsg", "密码错误");
        }
        a.pushPartner = J.s(q, "pushpartner");
        a.pushToken = J.s(q, "pushtoken");
        return loggedIn(s, a, J.s(q, "imei"), s.pid == a.pid ? 4 : 3);
    }

    /** Marks the session logged in, kicks out the account's sessions on other devices. */
    private JsonElement loggedIn(Gateway.Session s, Account a, String imei, int eid) {
        for (Gateway.Session o : gateway.sessions) {
            if (o != s && o.pid == a.pid && !o.imei.equals(imei)) {
                o.send(MT_PUSH, KICKOUT, 0, J.obj("cip", s.peer(), "imei", imei).toString(), null);
                o.pid = 0;
            }
        }
        s.pid = a.pid;
        s.imei = imei;
        byte[] k = new byte[8];
        random.nextBytes(k);
        a.skey = hex(k);
        JsonObject txvideo = J.obj("sdkappid", "0", "accountype", "0", "identifier", String.valueOf(a.pid), "usersig", a.skey);
        return J.obj("eid", eid, "id", a.pid, "skey", a.skey, "txvideo", txvideo, "unionid", a.wxid);
    }

    private JsonElement forgotPassword(JsonObject q) {
        Account a = byPhone(J.s(q, "name"));
        if (a == null) return J.obj("eid", 2, "emsg", "该手机号尚未注册");
        if (!codeOk(a.phone, J.s(q, "vcode"))) return J.obj("eid", 1, "emsg", "验证码错误");
        a.md5 = J.s(q, "epwd").toLowerCase();
        return J.obj("eid", 0);
    }

    private JsonElement bind(Account me, JsonObject q) {
        if ("weixin".equals(J.s(q, "partner"))) {
            String unionid = unionid(J.s(q, "name"));
            Account other = byWx(unionid);
            if (other != null && other != me) return J.obj("eid", 2, "emsg", "该微信已绑定其他账号");
            weixin(me, unionid);
            return J.obj("eid", 0, "unionid", me.wxid, "name", me.nick);
        }
        String phone = J.s(q, "name");
        Account other = byPhone(phone);
        if (other != null && other != me) return J.obj("eid", 3, "emsg", "该手机号已绑定其他账号");
        if (!codeOk(phone, J.s(q, "vcode"))) return J.obj("eid", 1, "emsg", "验证码错误");
        me.phone = phone;
        me.md5 = J.s(q, "epwd").toLowerCase();
        return J.obj("eid", 0);
    }

    private JsonElement unbind(Account me, JsonObject q) {
        if ("weixin".equals(J.s(q, "partner"))) {
            if (me.wxid.isEmpty()) return J.obj("eid", 1, "emsg", "尚未绑定微信");
            if (me.phone.isEmpty()) return J.obj("eid", 2, "emsg", "请先绑定手机号");
            me.wxid = "";
            me.nick = "";
            return J.obj("eid", 0);
        }
        if (me.wxid.isEmpty()) return J.obj("eid", 2, "emsg", "请先绑定微信");
        me.phone = "";
        return J.obj("eid", 0);
    }

    private JsonElement queryMobile(Gateway.Session s, JsonObject q) {
        String mobile = J.s(q, "mobile");
        if (!codeOk(mobile, J.s(q, "vcode"))) return J.obj("eid", 1, "emsg", "验证码错误");
        verified.put(mobile, s);
        Account a = byPhone(mobile);
        if (a == null) return J.obj("exist", 0, "mobile", mobile);
        JsonArray tids = new JsonArray();
        for (Toy t : toys.values()) {
            Member m = t.members.get(a.pid);
            if (m != null) tids.add(J.obj("tid", t.toyid, "relation", m.relation, "cdt", 0));
        }
        return J.obj("exist", 1, "eid", 0, "mobile", mobile, "wxid", a.wxid, "tids", tids);
    }

    private JsonElement parentInfo(Account me, JsonObject q) {
        Account a = accounts.get(J.i(q, "pid", me.pid));
        if (a == null) return J.obj("eid", 1);
        Toy t = toys.get(J.s(q, "toyid"));
        Member m = t == null ? null : t.members.get(a.pid);
        return J.obj("eid", 0, "pid", a.pid, "picurl", a.picurl, "relation", m == null ? "" : m.relation,
                "loginname", a.phone, "name", a.nick, "wxid", a.wxid);
    }

    // ---------------------------------------------------------------- robots and members

    private JsonElement toyList(Account me) {
        JsonArray list = new JsonArray();
        for (Toy t : toys.values()) {
            Member m = t.members.get(me.pid);
            if (m == null) continue;
            JsonObject o = t.child.deepCopy();
            o.addProperty("toyId", t.toyid);
            o.addProperty("parentId", t.admin);
            o.addProperty("relation", m.relation);
            t.robot.describe(o);
            list.add(o);
        }
        return list.size() == 0 ? J.obj("eid", 3, "emsg", "没有机器人") : list;
    }

    private JsonElement checkToy(JsonObject q) {
        Toy t = toys.get(J.s(q, "toyId"));
        if (t == null) return J.obj("eid", 2, "emsg", "机器人ID不存在");
        JsonObject child = t.child.deepCopy();
        child.addProperty("isbind", t.members.size());
        child.addProperty("toyName", J.s(t.child, "userdef_name"));
        return J.obj("eid", t.admin == 0 ? 3 : 0, "child", child);
    }

    /** Copies the child fields of an addChild/editChild request into the robot's record. */
    private void setChild(Toy t, JsonObject q, byte[] pic) {
        for (Map.Entry<String, JsonElement> e : q.entrySet()) {
            switch (e.getKey()) {
                case "toyId": case "toyid": case "tid": case "parentId": case "relation": case "piclen": case "pictype": case "id":
                    break;
                default:
                    t.child.add(e.getKey(), e.getValue());
            }
        }
        if (pic.length > 0) t.child.addProperty("picurl", Servers.http.store("child-" + t.toyid + "." + pictype(q), pic));
    }

    private JsonElement addChild(Account me, JsonObject q, byte[] pic) {
        Toy t = toys.get(J.s(q, "toyId"));
        if (t == null) return J.obj("eid", 2, "emsg", "机器人ID不存在");
        if (t.admin != 0) return J.obj("eid", 1, "emsg", "该机器人已被绑定");
        t.admin = me.pid;
        t.members.put(me.pid, new Member(me.pid, J.s(q, "relation"), true));
        t.child.addProperty("id", nextChild++);
        setChild(t, q, pic);
        return J.obj("eid", 0, "id", J.i(t.child, "id", 0));
    }

    private JsonElement addToy(Account me, JsonObject q) {
        Toy t = toys.get(J.s(q, "toyid"));
        String relation = J.s(q, "relation");
        if (t == null) return J.obj("eid", 2, "emsg", "机器人ID不存在");
        if (t.members.containsKey(me.pid)) return J.obj("eid", 0, "emsg", "已经绑定");
        if (t.admin == 0) {
            t.admin = me.pid;
            t.members.put(me.pid, new Member(me.pid, relation, true));
            t.child.addProperty("id", nextChild++);
            return J.obj("eid", 0, "emsg", "绑定成功，无需确认");
        }
        int msgid = nextMsg++;
        JsonObject req = J.obj("msgid", msgid, "requestpid", me.pid, "username", me.phone, "relation", relation,
                "toyid", t.toyid, "adminpid", t.admin, "msg", me.phone + "（" + relation + "）申请绑定机器人",
                "exptime", System.currentTimeMillis() / 1000 + 86400, "extinfo", "");
        joinRequests.put(msgid, req);
        push(t.admin, ADDTOY_REQUEST, req, null, t.toyid);
        return J.obj("eid", 1, "emsg", "已发送申请，等待管理员确认");
    }

    private JsonElement confirmJoin(Account me, JsonObject q) {
        JsonObject req = joinRequests.get(J.i(q, "msgid", -1));
        if (req == null) return J.obj("eid", 1, "emsg", "申请不存在或已处理");
        Toy t = toys.get(J.s(req, "toyid"));
        if (t == null || t.admin != me.pid) return J.obj("eid", 2, "emsg", "您不是该机器人的管理员");
        joinRequests.remove(J.i(req, "msgid", -1));
        int requester = J.i(req, "requestpid", 0);
        boolean approve = J.i(q, "eid", 1) == 0;
        if (approve) t.members.put(requester, new Member(requester, J.s(req, "relation"), false));
        push(requester, ADDTOY_BY_ADMIN, J.obj("eid", approve ? 0 : 1, "toyid", t.toyid,
                "emsg", approve ? "管理员已同意您的申请" : "管理员拒绝了您的申请"), null, t.toyid);
        return J.obj("eid", 0, "emsg", approve ? "已同意" : "已拒绝");
    }

    private JsonElement editChild(Account me, JsonObject q, byte[] pic) {
        Toy t = toys.get(J.s(q, "toyId"));
        if (t == null) return J.obj("eid", 2, "emsg", "机器人ID不存在");
        Member m = t.members.get(me.pid);
        if (m == null) return J.obj("eid", 1, "emsg", "不是该机器人的成员");
        if (J.has(q, "relation")) m.relation = J.s(q, "relation");
        if (t.admin != me.pid) return J.obj("eid", 3, "emsg", "只有管理员可以修改");
        setChild(t, q, pic);
        return J.obj("eid", 0);
    }

    private JsonElement deleteToy(Account me, JsonObject q) {
        Toy t = toys.get(J.s(q, "toyId"));
        if (t == null || !t.members.containsKey(me.pid)) return J.obj("eid", 1, "emsg", "不是该机器人的成员");
        if (t.admin == me.pid) { // the admin removes the robot for everyone
            for (int pid : new ArrayList<>(t.members.keySet())) {
                if (pid != me.pid) push(pid, REMOVETOY_BY_ADMIN, J.obj("toyid", t.toyid), null, t.toyid);
            }
            t.members.clear();
            t.admin = 0;
        } else {
            t.members.remove(me.pid);
        }
        return J.obj("eid", 0);
    }

    private JsonElement toyidWithImei(JsonObject q) {
        String sno = J.s(q, "sno");
        for (Toy t : toys.values()) {
            if (sno.equalsIgnoreCase(t.imei) || sno.equalsIgnoreCase(t.sno)) {
                return t.active ? J.obj("eid", 0, "toyid", t.toyid) : J.obj("eid", 2, "emsg", "机器人未激活");
            }
        }
        return J.obj("eid", 1, "emsg", "无效的设备号");
    }

    private JsonElement parentsList(String toyid) {
        Toy t = toys.get(toyid);
        if (t == null) return J.obj("eid", 2, "emsg", "机器人ID不存在");
        JsonArray list = new JsonArray();
        List<Member> ms = new ArrayList<>(t.members.values());
        ms.sort((a, b) -> Boolean.compare(b.pid == t.admin, a.pid == t.admin)); // admin first
        for (Member m : ms) {
            Account a = accounts.get(m.pid);
            list.add(J.obj("pid", m.pid, "admin", m.pid == t.admin, "loginname", a == null ? "" : a.phone,
                    "relation", m.relation, "picurl", a == null ? "" : a.picurl, "rights", m.rights.deepCopy()));
        }
        return list;
    }

    private JsonElement transferAdmin(Account me, JsonObject q) {
        Toy t = toys.get(J.s(q, "toyid"));
        int target = J.i(q, "target_pid", 0);
        if (t == null || t.admin != me.pid) return J.obj("eid", 1, "emsg", "您不是该机器人的管理员");
        if (!t.members.containsKey(target)) return J.obj("eid", 2, "emsg", "该用户不是成员");
        t.admin = target;
        t.members.get(target).rights.addProperty("remotecontrol", true);
        push(target, COMMON_NOTIFICATION, J.obj("type", "transfer_admin", "msg", "您已成为机器人" + t.toyid + "的管理员"), null, t.toyid);
        return J.obj("eid", 0);
    }

    private JsonElement unbindParent(Account me, JsonObject q) {
        Toy t = toys.get(J.s(q, "toyid"));
        int pid = J.i(q, "pid", me.pid);
        if (t == null || !t.members.containsKey(pid)) return J.obj("eid", 1, "emsg", "不是该机器人的成员");
        if (pid == me.pid) {
            if (t.admin == me.pid && t.members.size() > 1) return J.obj("eid", 2, "emsg", "请先转让管理员");
            if (t.admin == me.pid) t.admin = 0;
        } else {
            if (t.admin != me.pid) return J.obj("eid", 3, "emsg", "您不是该机器人的管理员");
            push(pid, REMOVETOY_BY_ADMIN, J.obj("toyid", t.toyid), null, t.toyid);
        }
        t.members.remove(pid);
        return J.obj("eid", 0);
    }

    private JsonElement permission(Account me, JsonObject q) {
        Toy t = toys.get(J.s(q, "toyid"));
        if (t == null || t.admin != me.pid) return J.obj("eid", 1, "emsg", "您不是该机器人的管理员");
        Member m = t.members.get(J.i(q, "pid", 0));
        if (m == null) return J.obj("eid", 2, "emsg", "该用户不是成员");
        JsonObject rights = q.has("rights") && q.get("rights").isJsonObject() ? q.getAsJsonObject("rights") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : rights.entrySet()) m.rights.add(e.getKey(), e.getValue());
        return J.obj("eid", 0);
    }

    private JsonElement friendRights(JsonObject q) {
        Toy t = toys.get(J.s(q, "tid"));
        if (t == null) return J.obj("eid", 2, "emsg", "机器人ID不存在");
        for (JsonObject fr : t.friends) {
            if (J.s(fr, "fid").equals(J.s(q, "fid"))) {
                JsonObject rights = q.has("rights") && q.get("rights").isJsonObject() ? q.getAsJsonObject("rights") : new JsonObject();
                for (Map.Entry<String, JsonElement> e : rights.entrySet()) fr.getAsJsonObject("rights").add(e.getKey(), e.getValue());
                return J.obj("eid", 0);
            }
        }
        return J.obj("eid", 1, "emsg", "好友不存在");
    }

    // ---------------------------------------------------------------- habits

    private JsonElement saveHabit(JsonObject q) {
        Toy t = toys.get(J.s(q, "toyid"));
        if (t == null) return J.obj("eid", 2, "emsg", "机器人ID不存在");
        JsonObject h = q.deepCopy();
        h.remove("toyid");
        int rwid = J.i(h, "rwid", 0);
        if (rwid == 0) {
            rwid = nextRwid++;
            h.addProperty("rwid", rwid);
            t.habits.add(h);
        } else {
            int i = indexOfHabit(t, rwid);
            if (i < 0) return J.obj("eid", 1, "emsg", "习惯不存在");
            t.habits.set(i, h);
        }
        return J.obj("eid", 0, "rwid", rwid);
    }

    private int indexOfHabit(Toy t, int rwid) {
        for (int i = 0; i < t.habits.size(); i++) if (J.i(t.habits.get(i), "rwid", -1) == rwid) return i;
        return -1;
    }

    private JsonElement deleteHabit(JsonObject q) {
        Toy t = toys.get(J.s(q, "toyid"));
        int rwid = J.i(q, "rwid", 0);
        int i = t == null ? -1 : indexOfHabit(t, rwid);
        if (i < 0) return J.obj("eid", 1, "rwid", rwid);
        t.habits.remove(i);
        t.settled.remove(rwid);
        return J.obj("eid", 0, "rwid", rwid);
    }

    private JsonElement settleHabit(JsonObject q) {
        Toy t = toys.get(J.s(q, "toyId"));
        int rwid = J.i(q, "rwid", 0);
        if (t == null || indexOfHabit(t, rwid) < 0) return J.obj("eid", 1, "rwid", rwid);
        t.settled.computeIfAbsent(rwid, k -> new TreeMap<>()).put(J.i(q, "yday", 0), J.i(q, "jsbj", 1));
        return J.obj("eid", 0, "rwid", rwid);
    }

    private JsonElement settledInfo(JsonObject q) {
        Toy t = toys.get(J.s(q, "toyId"));
        JsonArray list = new JsonArray();
        if (t == null) return J.obj("eid", 2);
        int last = J.i(q, "lastday", Integer.MAX_VALUE);
        TreeMap<Integer, Integer> days = t.settled.getOrDefault(J.i(q, "rwid", 0), new TreeMap<>());
        for (Map.Entry<Integer, Integer> e : days.headMap(last, true).entrySet()) {
            list.add(J.obj("yday", e.getKey(), "jsbj", e.getValue()));
        }
        return list;
    }

    private JsonElement habitReminds(JsonObject q) {
        Toy t = toys.get(J.s(q, "tid"));
        if (t == null) return J.obj("eid", 2);
        String key = J.s(q, "key");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : catalogue.habitReminds.entrySet()) {
            String k = e.getKey();
            if (!(key.endsWith("*") ? k.startsWith(key.substring(0, key.length() - 1)) : k.equals(key))) continue;
            String value = t.reminds.get(k);
            if (value == null) {
                JsonObject d = e.getValue().getAsJsonObject();
                value = J.obj("title", J.s(d, "title"), "enable", false, "time", J.s(d, "time"),
                        "label", new JsonArray(), "labelinterval", new JsonArray()).toString();
            }
            list.add(J.obj("key", k, "value", value));
        }
        return list;
    }

    // ---------------------------------------------------------------- messages and shares

    private JsonElement sendWav(Account me, JsonObject q, byte[] amr) {
        Toy t = toys.get(J.s(q, "toyid"));
        if (t == null || !t.members.containsKey(me.pid)) return J.obj("eid", 1, "emsg", "不是该机器人的成员");
        if (amr.length == 0) return J.obj("eid", 2, "emsg", "语音为空");
        t.robot.receive("wav", J.obj("sender", me.pid, "rt", J.i(q, "rt", 0), "wavfmt", J.s(q, "wavfmt"),
                "url", Servers.http.store("wav-" + t.toyid + "-" + System.nanoTime() + ".amr", amr)));
        return J.obj("eid", 0);
    }

    private JsonElement shareList(Account me, JsonObject q) {
        int pid = J.i(q, "pid", 0);
        String cate = J.s(q, "cate");
        List<JsonObject> list = new ArrayList<>();
        for (int i = shares.size() - 1; i >= 0; i--) { // newest first
            JsonObject o = shares.get(i);
            boolean mine = pid != 0 ? J.i(o, "owner", 0) == pid : J.i(o, "share", 0) != 0;
            if (mine && (cate.isEmpty() || cate.equals(J.s(o, "cate")))) list.add(o);
        }
        int page = Math.max(1, J.i(q, "page", 1));
        return J.obj("page", page, "data", J.array(J.page(list, page, J.i(q, "pagesize", 10))));
    }

    private JsonElement setShare(Account me, JsonObject q, byte[] pic) {
        Toy t = toys.get(J.s(q, "tid"));
        if (t == null || !t.members.containsKey(me.pid)) return J.obj("eid", 1, "emsg", "不是该机器人的成员");
        if (q.has("id") && q.get("id").isJsonArray()) { // push earlier shares again
            int n = 0;
            for (JsonElement id : q.getAsJsonArray("id")) {
                for (JsonObject o : shares) {
                    if (J.s(o, "id").equals(id.getAsString())) {
                        t.robot.receive("share", o);
                        n++;
                    }
                }
            }
            return n == 0 ? J.obj("eid", 2, "emsg", "分享不存在") : J.obj("eid", 0);
        }
        if (J.s(q, "url").isEmpty()) return J.obj("eid", 2, "emsg", "链接为空");
        int id = nextShare++;
        String picurl = pic.length > 0 ? Servers.http.store("share-" + id + ".png", pic) : "";
        JsonObject o = J.obj("id", id, "title", J.s(q, "title"), "url", J.s(q, "url"), "pic", picurl,
                "cate", J.s(q, "cate"), "cdt", System.currentTimeMillis() / 1000, "owner", me.pid, "share", J.i(q, "share", 0));
        shares.add(o);
        t.robot.receive("share", o);
        return J.obj("eid", 0, "id", id);
    }

    private JsonElement shareLesson(Account me, JsonObject q) {
        Toy t = toys.get(J.s(q, "tid"));
        if (t == null || !t.members.containsKey(me.pid)) return J.obj("eid", 1, "emsg", "不是该机器人的成员");
        if (q.has("id")) { // count pushes of shared lessons (the robot got them by lesson_push); only a real JSON array can be read
            if (!q.get("id").isJsonArray()) return J.obj("eid", 2, "emsg", "无法识别的课程id: " + J.s(q, "id"));
            int n = 0;
            for (JsonElement id : q.getAsJsonArray("id")) {
                for (JsonObject o : lessonShares) {
                    if (J.s(o, "id").equals(id.getAsString())) {
                        o.addProperty("hits", J.i(o, "hits", 0) + 1);
                        n++;
                    }
                }
            }
            return n == 0 ? J.obj("eid", 2, "emsg", "课程不存在") : J.obj("eid", 0);
        }
        JsonObject o = J.obj("id", nextShare++, "title", J.s(q, "title"), "url", J.s(q, "url"), "key1", J.s(q, "key1"),
                "key2", J.s(q, "key2"), "cid", 0, "course", J.s(q, "key1"), "grade", J.s(q, "key2"),
                "tdesc", J.s(q, "title"), "owner", me.pid, "hits", 1, "share", J.i(q, "share", 0));
        lessonShares.add(o);
        return J.obj("eid", 0, "id", J.i(o, "id", 0));
    }

    /** A new video call room (0x211, and a robot that calls). */
    synchronized int newRoomId() {
        return nextRoom++;
    }

    // ---------------------------------------------------------------- pushes and offline messages

    /**
     * Sends a push (seqno 0) to every session of pid; with none, and when it has a sender (suid),
     * keeps it as an offline message that is delivered (as a 2/8 push, acknowledged by the app)
     * at the next login.
     */
    synchronized void push(int pid, int st, JsonElement json, byte[] bin, String suid) {
        boolean sent = false;
        for (Gateway.Session s : gateway.sessions) {
            if (s.pid == pid) {
                s.send(MT_PUSH, st, 0, json.toString(), bin);
                sent = true;
            }
        }
        if (!sent && suid != null && accounts.containsKey(pid)) {
            Offline o = new Offline();
            o.msgid = nextMsg++;
            o.pid = pid;
            o.suid = suid;
            o.date = (int) (System.currentTimeMillis() / 1000);
            o.frame = plainFrame(st, json.toString(), bin);
            offline.add(o);
            Servers.log("kept offline message " + o.msgid + " for pid " + pid);
        }
    }

    /** An embedded frame for an offline message: never compressed or encrypted. */
    private static byte[] plainFrame(int st, String json, byte[] bin) {
        byte[] j = json.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[j.length + (bin == null || bin.length == 0 ? 0 : 1 + bin.length)];
        System.arraycopy(j, 0, body, 0, j.length);
        if (body.length > j.length) System.arraycopy(bin, 0, body, j.length + 1, bin.length);
        return Codec.frame(body.length, MT_PUSH, st, 0, 2, 0, 0, body);
    }

    private void deliverOffline(Gateway.Session s) {
        for (Offline o : offline) if (o.pid == s.pid) s.send(2, 8, 0, offlineHeader(o), o.frame);
    }

    private String offlineHeader(Offline o) {
        return J.obj("msgid", o.msgid, "suid", o.suid, "msgdate", o.date, "curdate", System.currentTimeMillis() / 1000).toString();
    }

    /** 2/8: the body is "[msgid]"; sum 1 fetches the message, 2 acknowledges (deletes) it. */
    private void offlineMessage(Gateway.Session s, Codec.Frame f) {
        JsonElement ids = J.parse(f.json);
        int msgid = ids.isJsonArray() && ids.getAsJsonArray().size() > 0 ? ids.getAsJsonArray().get(0).getAsInt() : -1;
        for (Iterator<Offline> it = offline.iterator(); it.hasNext(); ) {
            Offline o = it.next();
            if (o.msgid != msgid || o.pid != s.pid) continue;
            if (f.sum == 1) {
                s.send(2, 8, f.seq, offlineHeader(o), o.frame);
                return;
            }
            if (f.sum == 2) {
                it.remove();
                s.send(2, 8, f.seq, J.obj("eid", 0).toString(), null);
                return;
            }
        }
        s.send(2, 8, f.seq, J.obj("eid", 1).toString(), null);
    }

    // ---------------------------------------------------------------- helpers

    Account byPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (Account a : accounts.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    private Account byWx(String wxid) {
        if (wxid.isEmpty()) return null;
        for (Account a : accounts.values()) if (a.wxid.equals(wxid)) return a;
        return null;
    }

    /**
     * The WeChat union id of the WeChat user behind an auth code. The sign-in stand-in makes codes
     * "code-<appId>-<user>-<n>", so every code of one user gives the same id; any other code stands
     * for a user of its own.
     */
    private static String unionid(String code) {
        String[] p = code.split("-");
        String user = isAuthCode(code) && p.length >= 4 ? p[1] + "-" + p[p.length - 2] : code;
        // The union id is computed locally, as "wx" plus the first 16 hex digits of an MD5. WeChat
        // is never asked to exchange the code, whereas a real WeChat login gets the union id from
        // WeChat's servers.
        return "wx" + md5(user).substring(0, 16);
    }

    /** Whether a login name is a WeChat auth code (rather than a union id or a phone). */
    private static boolean isAuthCode(String name) {
        return name.startsWith("code-");
    }

    /** Binds the WeChat user with this union id to the account; the nick name is WeChat's. */
    private static void weixin(Account a, String unionid) {
        a.wxid = unionid;
        // The nick name is not fetched from WeChat. It is built from a fixed prefix and the last
        // four characters of the union id, so two users whose ids end alike get the same nick.
        a.nick = "微信用户" + unionid.substring(unionid.length() - 4);
    }

    Robot robotOf(JsonObject q) {
        Toy t = toys.get(J.s(q, "toyid"));
        return t == null ? Robot.NONE : t.robot;
    }

    private static String pictype(JsonObject q) {
        String t = J.s(q, "pictype");
        return t.isEmpty() ? "png" : t;
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The account whose skey this is (HTTP requests carry the login skey), or null. */
    synchronized Account bySkey(String skey) {
        if (skey == null || skey.isEmpty()) return null;
        for (Account a : accounts.values()) if (a.skey.equals(skey)) return a;
        return null;
    }
}
