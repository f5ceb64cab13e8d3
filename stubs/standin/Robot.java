/*
 * Stand-in for a robot connected to the cloud, which cannot be had here: a simulated device
 * with its own state (online, battery, volume, brightness, screen, gender, head, alarms,
 * gesture password, anti-addiction data, what it played and received). The gateway relays the
 * app's control commands (2/4) to control(), which answers at once and sends the robot's
 * feedback push (3/3) shortly after. The public methods make the robot send what a real one
 * would (voice and file messages, a moment, a status change, an add-friend notice, taking or
 * making a video call in the TRTC stand-in's rooms); tests reach them through Servers.robot(toyid).
 */
package standin;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

public final class Robot {

    static final Robot NONE = new Robot(null, null);
    private static final long STORAGE_BYTES = 16L << 30;
    private static final String[] STUDY = { "数学", "英语", "诗词", "国学" };
    private static final long LESSON_DOWNLOAD_MS = 3000; // how long the robot takes to download a pushed lesson

    private final Cloud cloud;
    private final Cloud.Toy toy;

    boolean online = true, charging, screenOn = true, gesturePassword, inCall, antiEnable = true;
    int battery = 80, volume = 7, brightness = 85, gender = 1, head, roomID;
    String activity = "", lastMove = "", place = "家里";
    double latitude = 39.91, longitude = 116.39;
    JsonObject wifi;
    long usedBytes, restStart, restEnd; // restStart: when the robot was last sent to rest; restEnd: when it played again (0 while resting)
    final List<JsonObject> history = new ArrayList<>(), inbox = new ArrayList<>(), alarms = new ArrayList<>(),
            reports = new ArrayList<>();
    final Set<String> lessons = new LinkedHashSet<>(), downloading = new LinkedHashSet<>();
    final Map<String, String> cloudFiles = new LinkedHashMap<>();
    private int nextFile = 1;
    private TRTCCloud videoRoom; // the robot's side of the call in progress, in its TRTC room

    Robot(Cloud cloud, Cloud.Toy toy) {
        this.cloud = cloud;
        this.toy = toy;
    }

    // ---------------------------------------------------------------- answers to the cloud

    /** The device part of a toy-list entry (ToyInfo). */
    void describe(JsonObject o) {
        o.addProperty("tsex", J.i(toy.child, "tsex", gender));
        o.addProperty("volume", volume);
        o.addProperty("brightness", brightness);
        o.addProperty("anti_addition", antiEnabled() ? 1 : 0);
        if (!o.has("tName")) o.addProperty("tName", J.s(toy.child, "userdef_name"));
        if (!o.has("picurl")) o.addProperty("picurl", ""); // no child picture uploaded yet
    }

    JsonObject homeInfo() {
        double usedGb = usedBytes / (double) (1L << 30); // MainPageTab1Foot shows space as the used part
        JsonObject status = J.obj("online", online ? 1 : 0, "power", battery + "%", "space", String.format("%.1fG", usedGb),
                "storagecapacity", (STORAGE_BYTES >> 30) + "G", "longitude", longitude, "latitude", latitude);
        JsonObject last = J.obj("offlinetime", online ? "" : String.valueOf(lastActive() / 1000), "location", place);
        return J.obj("eid", 0, "toyStatus", status, "online", last);
    }

    /** A reply for 2/17: the robot's completion records of the lesson key1 (score above 20). */
    JsonElement lessonReport(String key1, int limit) {
        JsonArray values = new JsonArray();
        for (JsonObject r : reports) {
            if (values.size() < limit && key1.equals(J.s(r, "key1"))) values.add(J.obj("value", J.s(r, "record")));
        }
        return J.obj("values", values);
    }

    /** Something the cloud delivers to the robot (a voice message, a share, a pushed lesson). */
    void receive(String kind, JsonObject what) {
        JsonObject o = what.deepCopy();
        o.addProperty("kind", kind);
        o.addProperty("time", System.currentTimeMillis());
        inbox.add(o);
        if (kind.equals("lesson")) { // downloaded for a while, then held
            String url = J.s(what, "url");
            downloading.add(url);
            Servers.timer.schedule(() -> {
                synchronized (cloud) {
                    downloading.remove(url);
                    lessons.add(url);
                }
            }, LESSON_DOWNLOAD_MS, TimeUnit.MILLISECONDS);
            addHistory("lesson", studySubject(what.toString()), J.s(what, "title"), J.s(what, "url"), "", 0);
        }
    }

    // ---------------------------------------------------------------- control commands (2/4)

    JsonElement control(Cloud.Account me, JsonObject q) {
        String cmd = J.s(q, "cmd");
        if (toy == null) return J.obj("eid", 1, "cmd", cmd, "emsg", "机器人不存在");
        Cloud.Member m = toy.members.get(me.pid);
        if (m == null) return J.obj("eid", 1, "cmd", cmd, "emsg", "您不是该机器人的成员");
        if (!online) return J.obj("eid", 1, "cmd", cmd, "emsg", "机器人不在线");
        if ((cmd.equals("play") || cmd.equals("play_list") || cmd.equals("lesson_push"))
                && !allowed(m, "play")) {
            return J.obj("eid", 1, "cmd", cmd, "emsg", "管理员未开放点播权限");
        }
        String param = J.s(q, "param");
        JsonObject fb = J.obj("cmd", cmd, "eid", 0);
        switch (cmd) {
            case "get_settings":
                fb.addProperty("emsg", J.obj("volume", volume, "brightness", brightness, "screen", screenOn ? "on" : "off").toString());
                break;
            case "volup": case "voldown":
                volume = Math.max(0, Math.min(14, volume + (cmd.equals("volup") ? 1 : -1)));
                fb.addProperty("emsg", J.obj("volume", volume).toString());
                break;
            case "lightup": case "lightdown":
                brightness = Math.max(0, Math.min(170, brightness + (cmd.equals("lightup") ? 17 : -17)));
                fb.addProperty("emsg", J.obj("brightness", brightness).toString());
                break;
            case "press_power_key":
                screenOn = !screenOn;
                fb.addProperty("emsg", screenOn ? "屏幕已点亮" : "屏幕已关闭");
                break;
            case "rotatehead":
                if (battery < 20) {
                    fb = J.obj("cmd", cmd, "eid", 1, "emsg", "low battery");
                } else {
                    JsonElement p = J.parse(param);
                    head = Math.max(-90, Math.min(90, head + (p.isJsonObject() ? J.i(p.getAsJsonObject(), "degree", 0) : 0)));
                    fb.addProperty("emsg", J.obj("degree", head).toString());
                }
                break;
            case "move":
                lastMove = J.s(q, "direction");
                if (lastMove.equals("gocharge")) charging = true;
                fb.addProperty("emsg", lastMove);
                break;
            case "anti_data":
                fb.addProperty("emsg", antiData().toString());
                break;
            case "action_anti_addiction": // the parents send the child to rest: the robot stops playing
                if (!antiEnabled()) {
                    fb = J.obj("cmd", cmd, "eid", 1, "emsg", "防沉迷未开启");
                } else {
                    activity = "休息";
                    restStart = System.currentTimeMillis();
                    restEnd = 0;
                    fb.addProperty("emsg", "");
                }
                break;
            case "set_enable_gesture_password":
                if (param.equals("false") && !gesturePassword) { // done, but there was none to cancel
                    fb = J.obj("cmd", cmd, "eid", 1, "emsg", "success");
                } else {
                    gesturePassword = param.equals("true");
                    fb.addProperty("emsg", "success");
                }
                break;
            case "get_robot_gender":
                fb.addProperty("emsg", String.valueOf(gender));
                break;
            case "set_robot_gender":
                if (!param.matches("[01]")) return J.obj("eid", 1, "cmd", cmd, "emsg", "性别参数不正确");
                gender = Integer.parseInt(param);
                fb.addProperty("emsg", param);
                break;
            case "view_alarm_clock":
                fb = alarms.isEmpty() ? J.obj("cmd", cmd, "eid", 1, "emsg", "")
                        : J.obj("cmd", cmd, "eid", 0, "emsg", J.array(alarms).toString());
                break;
            case "current_state":
                fb.addProperty("emsg", activity);
                break;
            case "play":
                play(param);
                fb.addProperty("emsg", activity);
                break;
            case "play_list": {
                JsonObject p = J.parseObj(param);
                JsonArray items = J.arr(p, "play_info");
                if (items.size() == 0) return J.obj("eid", 1, "cmd", cmd, "emsg", "播放列表为空");
                JsonObject it = items.get(0).getAsJsonObject(); // the list plays from its first item
                play(J.s(it, "name") + ";" + J.s(it, "url") + ";" + J.s(it, "cate"));
                fb.addProperty("emsg", activity);
                break;
            }
            case "habit_reminding":
                if (param.trim().isEmpty()) {
                    fb = J.obj("cmd", cmd, "eid", 1, "emsg", "提醒内容为空");
                } else {
                    inbox.add(J.obj("kind", "remind", "text", param, "time", System.currentTimeMillis()));
                    fb.addProperty("emsg", "");
                }
                break;
            case "lesson_push": {
                JsonElement p = J.parse(param);
                String key = p.isJsonObject() && J.has(p.getAsJsonObject(), "url") ? J.s(p.getAsJsonObject(), "url") : param;
                if (!p.isJsonObject() || !key.matches("https?://\\S+")) { // not a download address
                    fb = J.obj("cmd", cmd, "eid", 2, "emsg", "内容无法识别");
                } else if (downloading.contains(key)) {
                    fb = J.obj("cmd", cmd, "eid", 3, "emsg", "正在下载");
                } else if (lessons.contains(key) && J.i(p.getAsJsonObject(), "requestCode", 0) != 1) { // 1: overwrite
                    fb = J.obj("cmd", cmd, "eid", 1, "emsg", "机器人已有该课程");
                } else if (usedBytes >= STORAGE_BYTES) {
                    fb = J.obj("cmd", cmd, "eid", 4, "emsg", "存储空间不足");
                } else {
                    JsonObject lesson = p.getAsJsonObject().deepCopy();
                    lesson.addProperty("url", key);
                    receive("lesson", lesson);
                    fb.addProperty("emsg", "开始下载");
                }
                break;
            }
            case "monitor_to_video":
                fb.addProperty("emsg", "");
                break;
            case "video_chat":
                fb = videoChat(q, param);
                break;
            case "set_black": case "clear_black":
                fb.addProperty("emsg", "");
                break;
            default:
                return J.obj("eid", 1, "cmd", cmd, "emsg", "机器人暂不支持该功能");
        }
        if (fb != null) feedback(me.pid, fb);
        return J.obj("eid", 0, "cmd", cmd);
    }

    private JsonObject videoChat(JsonObject q, String param) {
        int room = J.i(q, "roomID", roomID);
        switch (param) {
            case "parent_send_invite_android": case "parent_send_invite_monitor":
                if (inCall) return J.obj("cmd", "video_chat", "eid", 2, "emsg", "toy_busy", "roomID", room);
                inCall = true;
                roomID = room;
                activity = "视频通话";
                // the robot rings; the call is on once the child takes it (answer)
                return J.obj("cmd", "video_chat", "eid", 0, "emsg", "toy_send_confirm", "roomID", room);
            case "parent_send_confirm_android": // a parent took the robot's call: the robot waits in its room
                return null;
            case "parent_send_cancel":
                endCall();
                return null;
            default: // parent_send_confirm_android and the like need no answer
                return null;
        }
    }

    /**
     * Plays what a "play" param names; the forms differ per screen, so match tokens to the catalogue:
     * a url names the item (one outside the catalogue, e.g. a story, is played as it is); without
     * one, a play list's name and mid play the list from its first track, else a name or id the item.
     */
    private void play(String param) {
        String[] tokens = param.split(";", -1);
        JsonObject media = null, menu = null;
        String link = "";
        for (String t : tokens) if (link.isEmpty() && t.startsWith("http")) link = t;
        if (!link.isEmpty()) {
            media = cloud.catalogue.findMedia(link);
        } else {
            for (String n : tokens) for (String mid : tokens) if (menu == null) menu = cloud.catalogue.findMenu(n, mid);
            JsonArray first = menu == null ? new JsonArray() : J.arr(menu, "items");
            if (first.size() > 0) media = cloud.catalogue.findMedia(first.get(0).getAsString());
            for (String t : tokens) if (menu == null && media == null && !t.isEmpty()) media = cloud.catalogue.findMedia(t);
        }
        String name, url, sub, cate, img = "";
        int length = 0;
        if (media != null) {
            name = J.s(media, "name");
            url = J.s(media, "url");
            img = J.s(media, "picurl");
            sub = J.s(media, "logsub");
            cate = J.s(media, "logcate").equals("学习") ? "lesson" : "video";
            length = J.i(media, "length", 0);
        } else {
            name = "";
            url = "";
            for (String t : tokens) {
                if (url.isEmpty() && t.startsWith("http")) url = t;
                else if (name.isEmpty() && !t.isEmpty() && !t.startsWith("http") && !t.matches("[-\\d.: ]+|true|false|音频|视频")) name = t;
            }
            if (name.isEmpty()) name = url.isEmpty() ? "故事" : url.substring(url.lastIndexOf('/') + 1);
            sub = param.contains("视频") ? "动画片" : "故事";
            cate = "video";
        }
        if (restStart != 0 && restEnd == 0) restEnd = System.currentTimeMillis();
        activity = (param.contains("视频") || url.endsWith(".mp4") ? "看《" : "听《") + name + "》";
        addHistory(cate, sub, name, url, img, length);
    }

    private void addHistory(String cate, String sub, String name, String url, String img, int lengthSeconds) {
        history.add(J.obj("cate", cate, "sub", sub, "name", name, "url", url, "img", img,
                "logtime", System.currentTimeMillis() / 1000, "length", lengthSeconds));
    }

    private static String studySubject(String text) {
        for (String s : STUDY) if (text.contains(s)) return s;
        return "英语";
    }

    private long lastActive() {
        return history.isEmpty() ? System.currentTimeMillis() : J.i(history.get(history.size() - 1), "logtime", 0) * 1000L;
    }

    /** The anti_data feedback (times in ms, as AntiActivity reads them): today's play from the history, the last rest. */
    private JsonObject antiData() {
        long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        long cartoon = 0, total = 0, now = System.currentTimeMillis();
        for (JsonObject h : history) {
            long t = J.i(h, "logtime", 0);
            if (t < dayStart) continue;
            long ms = J.i(h, "length", 0) * 1000L;
            total += ms;
            if (J.s(h, "url").endsWith(".mp4")) cartoon += ms;
        }
        int today = Integer.parseInt(LocalDate.now().toString().replace("-", ""));
        long limit = J.i(toy.child, "cartoon_limit", J.i(toy.child, "cartoonLimit", 0)) * 60000L;
        JsonObject info = J.obj("cardLimitSetDate", today, "date", dayStart * 1000, "duration", cartoon,
                "timeLimitCard", limit, "timeLimitParent", limit);
        JsonObject anti = J.obj("enable", antiEnabled(), "lastActiveTime", lastActive(),
                "usageLimit", J.i(toy.child, "usage_limit", 0) * 60000L);
        JsonObject rest = J.obj("startTime", restStart, "totalTime", restStart == 0 ? 0 : (restEnd == 0 ? now : restEnd) - restStart);
        return J.obj("time", now, "cartontotal", cartoon, "cartoninfo", info.toString(),
                "total", String.valueOf(total), "anti_addiction_time", anti.toString(), "anti_addiction_rest_record", rest.toString());
    }

    /** Anti-addiction is on unless the parents switched it off in the robot's record (editChild). */
    private boolean antiEnabled() {
        return J.i(toy.child, "anti_addition", antiEnable ? 1 : 0) != 0;
    }

    private void feedback(int pid, JsonObject fb) {
        Servers.timer.schedule(() -> cloud.push(pid, Cloud.CONTROLCMD_FEEDBACK, fb, null, null), 300, TimeUnit.MILLISECONDS);
    }

    /** The robot's play history for /action and /action2 (cate 娱乐/学习/问答 or empty, subcate "*" = any; page 0 = all). */
    JsonObject history(String cate, String subcate, int page, int size) {
        if (subcate.equals("*")) subcate = "";
        synchronized (cloud) {
            String key = cate.equals("娱乐") ? "video" : cate.equals("学习") ? "lesson" : cate.equals("问答") ? "chat" : "";
            Map<String, Map<String, List<JsonObject>>> groups = new LinkedHashMap<>();
            for (String k : new String[] { "video", "lesson", "chat" }) groups.put(k, new LinkedHashMap<>());
            for (int i = history.size() - 1; i >= 0; i--) {
                JsonObject h = history.get(i);
                if ((key.isEmpty() || key.equals(J.s(h, "cate"))) && (subcate.isEmpty() || subcate.equals(J.s(h, "sub")))) {
                    groups.get(J.s(h, "cate")).computeIfAbsent(J.s(h, "sub"), k -> new ArrayList<>()).add(h);
                }
            }
            JsonObject out = new JsonObject();
            for (Map.Entry<String, Map<String, List<JsonObject>>> g : groups.entrySet()) {
                JsonObject subs = new JsonObject();
                for (Map.Entry<String, List<JsonObject>> s : g.getValue().entrySet()) {
                    JsonArray items = new JsonArray();
                    for (JsonObject h : page > 0 ? J.page(s.getValue(), page, size) : s.getValue()) {
                        if (g.getKey().equals("chat")) {
                            items.add(J.obj("info", J.s(h, "name"), "logtime", J.i(h, "logtime", 0), "answer", J.s(h, "url")));
                        } else {
                            JsonArray row = new JsonArray();
                            row.add(J.s(h, "name"));
                            row.add(J.i(h, "logtime", 0));
                            row.add(J.s(h, "url"));
                            row.add("");
                            row.add(J.s(h, "img"));
                            items.add(row);
                        }
                    }
                    subs.add(s.getKey(), items);
                }
                if (!key.isEmpty() && !subcate.isEmpty() && subs.size() == 0) subs.add(subcate, new JsonArray());
                if (key.isEmpty() || key.equals(g.getKey())) out.add(g.getKey(), subs);
            }
            return out;
        }
    }

    // ---------------------------------------------------------------- what the robot sends by itself

    private List<Integer> members(String right) {
        List<Integer> pids = new ArrayList<>();
        for (Cloud.Member m : toy.members.values()) if (right == null || allowed(m, right)) pids.add(m.pid);
        return pids;
    }

    /** A member's right, sent as a boolean or as 1/0. */
    private static boolean allowed(Cloud.Member m, String right) {
        String v = J.s(m.rights, right);
        return !v.equals("false") && !v.equals("0");
    }

    /** The child records a voice message (AMR-NB) on the robot: pushed (3/1) to the members allowed to chat. */
    public void sendWav(byte[] amr, int seconds) {
        synchronized (cloud) {
            JsonObject msg = J.obj("length", amr.length, "sender", toy.toyid, "rt", seconds, "name", System.currentTimeMillis() + ".amr");
            for (int pid : members("chat")) cloud.push(pid, Cloud.RECV_WAV, msg, amr, toy.toyid);
        }
    }

    /**
     * The robot sends a file message (3/2): type "image", "video" or "pushtalk"; the bytes go to
     * the HTTP file store and the push carries their url.
     */
    public String sendFile(String type, String fmt, byte[] data, String msg) {
        synchronized (cloud) {
            String name = toy.toyid + "-" + (nextFile++) + "." + fmt;
            String url = Servers.http.store(name, data);
            usedBytes += data.length;
            JsonObject o = J.obj("length", data.length, "sender", toy.toyid, "msg", msg, "name", name, "url", url,
                    "fl", data.length, "cl", 0, "type", type, "fmt", fmt, "rt", 0);
            if (!type.equals("pushtalk")) o.addProperty("thumburl", url);
            for (int pid : members("chat")) cloud.push(pid, Cloud.RECV_FILE, o, null, toy.toyid);
            return url;
        }
    }

    /**
     * The robot records a moment (a snapshot video) and backs it up in the cloud: a file push
     * (3/2, type "moment", msg its category "moment") that also carries the backup's sid, which the cloud-backup
     * delete (/yqrobot/file/?sid=) removes again, and the page that shares it (share_url). Returns the sid.
     */
    public String sendMoment(byte[] video) {
        return sendMoment("moment", video);
    }

    /** A moment of a category the moments page shows (数学, 英语, 诗词 or 闲聊). */
    public String sendMoment(String category, byte[] video) {
        synchronized (cloud) {
            String sid = toy.toyid.replaceAll("\\D", "") + (nextFile++); // a number: the app keeps sids as long
            String url = Servers.http.store(sid + ".mp4", video);
            cloudFiles.put(sid, url);
            usedBytes += video.length;
            JsonObject o = J.obj("length", video.length, "sender", toy.toyid, "msg", category, "name", sid + ".mp4",
                    "url", url, "fl", video.length, "cl", 0, "type", "moment", "fmt", "mp4", "thumburl", url, "rt", 0, "sid", sid,
                    "share_url", url);
            for (int pid : members(null)) cloud.push(pid, Cloud.RECV_FILE, o, null, toy.toyid);
            return sid;
        }
    }

    /** Removes a cloud backup (HTTP delete); false if there is none with that sid. */
    boolean deleteCloudFile(String sid) {
        synchronized (cloud) {
            return cloudFiles.remove(sid) != null;
        }
    }

    /** The robot goes on or off line: a status push (3/4) to every member. */
    public void setOnline(boolean on) {
        synchronized (cloud) {
            online = on;
            if (!on) endCall();
            JsonArray a = new JsonArray();
            a.add(J.obj("toyid", toy.toyid, "online", on ? 1 : 0));
            for (int pid : members(null)) cloud.push(pid, Cloud.TOY_STATUS_CHANGE, a, null, null);
        }
    }

    /** The child adds a friend on the robot: kept in the friend list, the admin is told (3/9). */
    public void addFriend(String fid, String fname) {
        synchronized (cloud) {
            toy.friends.add(J.obj("fid", fid, "name", fname, "picurl", "", "sex", 0,
                    "rights", J.obj("audio", 1, "file", 1, "pushtalk", 1, "video", 1)));
            if (toy.admin != 0) {
                cloud.push(toy.admin, Cloud.TOY_ADD_FRIEND, J.obj("fid", fid, "tid", toy.toyid,
                        "tname", J.s(toy.child, "name"), "fname", fname), null, toy.toyid);
            }
        }
    }

    /**
     * The child takes the parent's call on the robot: the robot enters the call's TRTC room under
     * its toy id, as its app does. The call ends when the last parent leaves the room.
     */
    public void answer() {
        synchronized (cloud) {
            if (inCall && videoRoom == null) enterVideoRoom();
        }
    }

    /**
     * The child calls the parents from the robot: the robot waits in a new TRTC room and every
     * member gets the invite (a recv_video_chat notice, 3/10, with emsg toy_send_invite, the room
     * and the toy id). Returns the room id.
     */
    public int call() {
        synchronized (cloud) {
            inCall = true;
            activity = "视频通话";
            roomID = cloud.newRoomId();
            enterVideoRoom();
            videoChatNotice("toy_send_invite", J.s(toy.child, "name") + "想跟你视频通话");
            return roomID;
        }
    }

    /** The child gives up the call while it rings: a recv_video_chat notice with toy_send_cancel. */
    public void cancelCall() {
        synchronized (cloud) {
            if (!inCall) return;
            endCall();
            videoChatNotice("toy_send_cancel", "对方已取消");
        }
    }

    private void videoChatNotice(String emsg, String msg) {
        JsonObject o = J.obj("type", "recv_video_chat", "msg", msg, "emsg", emsg, "roomid", roomID,
                "chat_toyid", toy.toyid, "is_monitor_mode", false);
        for (int pid : members(null)) cloud.push(pid, Cloud.COMMON_NOTIFICATION, o, null, null);
    }

    private void enterVideoRoom() {
        final TRTCCloud room = TRTCCloud.sharedInstance(null).createSubCloud();
        room.setListener(new TRTCCloudListener() {
            private int parents;

            @Override
            public void onRemoteUserEnterRoom(String userId) {
                parents++;
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                synchronized (cloud) {
                    if (--parents == 0 && videoRoom == room) endCall();
                }
            }
        });
        videoRoom = room;
        room.enterRoom(new TRTCCloudDef.TRTCParams(0, toy.toyid, "", roomID), TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    private void endCall() {
        inCall = false;
        activity = "";
        if (videoRoom != null) {
            videoRoom.exitRoom();
            videoRoom = null;
        }
    }

    /** The robot hangs up the video call: a video_chat_cancel feedback to every member. */
    public void hangUp() {
        synchronized (cloud) {
            if (!inCall) return;
            endCall();
            for (int pid : members(null)) {
                cloud.push(pid, Cloud.CONTROLCMD_FEEDBACK, J.obj("cmd", "video_chat_cancel", "eid", 0, "roomID", roomID), null, null);
            }
        }
    }

    /** The child asks the robot something (subcate e.g. 百科问答): kept in the chat history. */
    public void chat(String subcate, String question, String answer) {
        synchronized (cloud) {
            addHistory("chat", subcate, question, answer, "", 0);
        }
    }

    /**
     * The child finishes a shared lesson (key1) of a course (category, e.g. 英语; grade, e.g. 三年级上册)
     * in a way (method: 学习, 口语, 听力, 拼写, 中译英, 问答 or 语文) with a score: kept for the lesson
     * report (2/0x17) and in the growth history as a 学习 record of that course.
     */
    public void finishLesson(String key1, String category, String grade, String lesson, String method, int score) {
        synchronized (cloud) {
            long now = System.currentTimeMillis();
            JsonObject rec = J.obj("category", category, "date", LocalDate.now().toString(), "dateStamp", now,
                    "grade", grade, "lesson", lesson, "lessonId", key1.matches("\\d{1,9}") ? Integer.parseInt(key1) : 0,
                    "method", method, "score", score);
            reports.add(J.obj("key1", key1, "record", rec.toString()));
            addHistory("lesson", category, lesson, "", "", 0);
        }
    }

    /** An alarm set on the robot itself (shown by view_alarm_clock). */
    public void addAlarm(String time, String title) {
        synchronized (cloud) {
            alarms.add(J.obj("time", time, "title", title));
        }
    }

    /** Free storage left on the robot (a full robot refuses lesson downloads). */
    public void setFreeSpace(long bytes) {
        synchronized (cloud) {
            usedBytes = STORAGE_BYTES - bytes;
        }
    }

    /** Where the robot is (what it reports in the home info). */
    public void setLocation(String place, double latitude, double longitude) {
        synchronized (cloud) {
            this.place = place;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** The child plays a catalogue item (by name) on the robot itself. */
    public void playOnRobot(String name) {
        synchronized (cloud) {
            play(name);
        }
    }

    public void setBattery(int percent) {
        synchronized (cloud) {
            battery = percent;
        }
    }

    /** The last chassis move the robot was told ("left", "forward", "stop", "gocharge", ...). */
    public String lastMove() {
        synchronized (cloud) {
            return lastMove;
        }
    }

    /**
     * The robot is put in Wi-Fi set-up mode: its hotspot's socket (port 8888 of the stand-in's
     * address, which the test gives the phone as the hotspot's gateway) takes one message
     * {"name","password"} from the app, answers "ok" (or "error" when a field is missing), keeps it
     * for wifi() and closes, as the robot leaves set-up mode to join that network. Returns the address.
     */
    public String openHotspot() throws java.io.IOException {
        java.net.ServerSocket ss = new java.net.ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new java.net.InetSocketAddress(Servers.address(), 8888));
        Thread t = new Thread(() -> {
            try (java.net.ServerSocket server = ss; java.net.Socket s = server.accept()) {
                java.io.InputStream in = s.getInputStream();
                java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[512];
                JsonObject msg = null;
                int n;
                while (msg == null && (n = in.read(buf)) > 0) {
                    got.write(buf, 0, n);
                    JsonElement e = J.parse(new String(got.toByteArray(), java.nio.charset.StandardCharsets.UTF_8));
                    if (e != null && e.isJsonObject()) msg = e.getAsJsonObject();
                }
                boolean ok = msg != null && !J.s(msg, "name").isEmpty() && J.has(msg, "password");
                if (ok) {
                    synchronized (cloud) {
                        wifi = msg;
                    }
                }
                Servers.log("robot " + toy.toyid + " hotspot got " + msg);
                s.getOutputStream().write((ok ? "ok" : "error").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                s.getOutputStream().flush();
            } catch (java.io.IOException e) {
                Servers.log("robot " + toy.toyid + " hotspot: " + e);
            }
        }, "standin-hotspot");
        t.setDaemon(true);
        t.start();
        return ss.getInetAddress().getHostAddress();
    }

    /** The Wi-Fi name and password the robot got through its hotspot, or null. */
    public JsonObject wifi() {
        synchronized (cloud) {
            return wifi;
        }
    }

    /** The child sets (or clears) the robot's gesture password on the robot itself. */
    public void setGesturePassword(boolean on) {
        synchronized (cloud) {
            gesturePassword = on;
        }
    }

    /** What the robot received (voice messages, shares, lessons, reminders), oldest first. */
    public List<JsonObject> inbox() {
        synchronized (cloud) {
            return new ArrayList<>(inbox);
        }
    }

    /** What the robot is doing now ("" when idle), as current_state reports it. */
    public String activity() {
        synchronized (cloud) {
            return activity;
        }
    }

    public int volume() {
        synchronized (cloud) {
            return volume;
        }
    }

    /** The video-call room the robot was last invited to (roomID of the invite), 0 before any. */
    public int roomId() {
        synchronized (cloud) {
            return roomID;
        }
    }
}
