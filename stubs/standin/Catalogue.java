/*
 * Stand-in for the robot cloud's content services, which cannot be had here: media on demand
 * (recommend, rank, search, sub-categories, favourites, play lists, paging that ends), robot
 * apps, stories, lessons and textbooks with the tasks set on them (old and new APIs). Content
 * comes from catalogue.json beside this file; favourites, click counts and tasks are kept in
 * memory and show in later answers.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Catalogue {

    private final Cloud cloud;
    private final List<JsonObject> media = new ArrayList<>(), menus = new ArrayList<>(), lessons = new ArrayList<>(),
            courses = new ArrayList<>(), stories = new ArrayList<>();
    private final JsonArray apps;
    final JsonObject habitReminds;
    private final JsonObject pages;
    private final Map<Integer, Integer> mediaClicks = new HashMap<>(), menuClicks = new HashMap<>();
    /** Per robot: lesson tasks (new API, by lid) and textbook tasks (by tno). */
    private final Map<String, List<JsonObject>> lessonTasks = new HashMap<>(), courseTasks = new HashMap<>();
    private int nextTask = 1;

    Catalogue(Cloud cloud, JsonObject data) {
        this.cloud = cloud;
        for (JsonElement e : J.arr(data, "media")) media.add(e.getAsJsonObject());
        for (JsonElement e : J.arr(data, "playmenus")) menus.add(e.getAsJsonObject());
        for (JsonElement e : J.arr(data, "lessons")) lessons.add(e.getAsJsonObject());
        for (JsonElement e : J.arr(data, "courses")) courses.add(e.getAsJsonObject());
        for (JsonElement e : J.arr(data, "stories")) stories.add(e.getAsJsonObject());
        apps = J.arr(data, "apps");
        habitReminds = data.has("habitReminds") ? data.getAsJsonObject("habitReminds") : new JsonObject();
        pages = data.has("pages") ? data.getAsJsonObject("pages") : new JsonObject();
    }

    JsonElement handle(Cloud.Account me, int code, JsonObject q, Codec.Frame f) {
        switch (code) {
            case 0x164: return mediaPage(filter(me, true, "", J.s(q, "cate"), "%", J.s(q, "format")), q);
            case 0x165: { // played on demand: a click
                if (J.has(q, "mid")) menuClicks.merge(J.i(q, "mid", 0), 1, Integer::sum);
                else mediaClicks.merge(J.i(q, "id", 0), 1, Integer::sum);
                return J.obj("result", 0);
            }
            case 0x166: return favourite(me, q);
            case 0x167: {
                List<JsonObject> all = filter(me, false, "", "", "%", "");
                all.sort((a, b) -> J.i(b, "clickcount", 0) - J.i(a, "clickcount", 0));
                return mediaPage(all, q);
            }
            case 0x168: return mediaPage(filter(me, false, J.s(q, "name"), J.s(q, "cate"), J.s(q, "subcate"), J.s(q, "format")), q);
            case 0x169: {
                JsonObject data = new JsonObject();
                for (JsonElement c : J.arr(q, "cate")) {
                    Set<String> subs = new LinkedHashSet<>();
                    for (JsonObject m : media) if (J.s(m, "cate").equals(c.getAsString())) subs.add(J.s(m, "subcate"));
                    JsonArray a = new JsonArray();
                    subs.forEach(a::add);
                    data.add(c.getAsString(), a);
                }
                return J.obj("eid", 0, "data", data);
            }
            case 0x16a: {
                List<JsonObject> fav = new ArrayList<>();
                for (JsonObject m : filter(me, false, "", "", "%", J.s(q, "format"))) if (me.favMedia.contains(J.i(m, "id", 0))) fav.add(m);
                return mediaPage(fav, q);
            }
            case 0x16b: return mediaPage(filter(me, false, "", "", "%", "视频"), q);
            case 0x16e: return mainRecommend();
            case 0x16f: return recommendInfo(J.s(q, "page"));
            case 0x170: {
                JsonArray list = new JsonArray();
                boolean favourites = "?".equals(J.s(q, "subcate")); // "?": the play lists I collected; "*": all
                for (JsonObject m : menus) {
                    if (favourites && !me.favMenus.contains(J.i(m, "mid", 0))) continue;
                    if (!favourites && !J.s(q, "subcate").isEmpty() && !J.s(q, "subcate").equals("*") && !J.s(q, "subcate").equals(J.s(m, "subcate"))) continue;
                    if (!J.s(m, "name").contains(J.s(q, "q"))) continue;
                    int mid = J.i(m, "mid", 0);
                    list.add(J.obj("mid", mid, "name", J.s(m, "name"), "picurl", J.s(m, "picurl"), "desc", J.s(m, "desc"),
                            "clickCount", menuClicks.getOrDefault(mid, 0), "collectionCount", collectors(mid)));
                }
                return list;
            }
            case 0x171: return menuContent(me, q);
            case 0x173: {
                int playid = J.i(q, "playid", 0);
                for (JsonObject m : menus) {
                    for (JsonElement id : J.arr(m, "items")) {
                        if (id.getAsInt() == playid) {
                            JsonObject item = findMedia(String.valueOf(playid));
                            return J.obj("eid", 0, "mid", J.i(m, "mid", 0), "subcate", J.s(m, "subcate"), "format", J.s(item, "format"));
                        }
                    }
                }
                return J.obj("eid", 1, "emsg", "没有找到对应的歌单");
            }
            case 0x1c8: return apps.deepCopy();
            case 0x11e: return allStories(q);
            case 0x407: return J.array(lessonTasks.getOrDefault(J.s(q, "toyid"), new ArrayList<>()));
            case 0x503: return lessonList("");
            case 0x505: {
                JsonObject l = byInt(lessons, "lid", J.i(q, "lid", 0));
                if (l == null) return J.obj("eid", 1);
                JsonArray ch = new JsonArray();
                for (int i = 1; i <= J.i(l, "chapters", 0); i++) ch.add(J.obj("cid", i, "name", J.s(l, "name") + " 第" + i + "节"));
                return ch;
            }
            case 0x50d: case 0x60d: return taskState(q);
            case 0x602: return lessonList(J.s(q, "type"));
            case 0x60e: return J.array(lessonTasks.getOrDefault(J.s(q, "tid"), new ArrayList<>()));
            case 0x60b: return addLessonTask(q);
            case 0x60c: return cancelLessonTask(q);
            case 0x60f: {
                JsonObject t = lessonTask(J.s(q, "tid"), J.i(q, "taskid", 0));
                if (t == null) return J.obj("eid", 1, "emsg", "任务不存在");
                t.addProperty("status", 3);
                return J.obj("eid", 0, "taskid", J.i(t, "taskid", 0), "status", 3);
            }
            case 0x605: return courseList(q);
            case 0x606: {
                JsonObject c = byInt(courses, "cid", J.i(q, "cid", 0));
                if (c == null) return J.obj("eid", 1, "emsg", "教材不存在");
                JsonArray list = new JsonArray();
                for (JsonElement u : J.arr(c, "units")) {
                    JsonObject o = u.getAsJsonObject();
                    JsonArray audio = new JsonArray();
                    if (!J.s(o, "audio").isEmpty()) audio.add(J.s(o, "audio"));
                    list.add(J.obj("uid", J.i(o, "uid", 0), "name", J.s(o, "name"), "mname", J.s(o, "mname"),
                            "audio", audio, "format", "音频", "pid", J.i(c, "cid", 0)));
                }
                return list;
            }
            case 0x60a: return unitDetails(q, "text", "parts", "part");
            case 0x61e: return unitDetails(q, "word", "words", "wtype");
            case 0x623: return unitDetails(q, "kp", "kps", "kp");
            case 0x62a: {
                JsonObject u = unit(J.i(q, "uid", 0));
                if (u == null || !u.has("mathkps")) return J.obj("eid", 1, "emsg", "没有知识点");
                JsonArray ids = new JsonArray();
                u.getAsJsonObject("mathkps").keySet().forEach(ids::add);
                return J.obj("uid", J.i(u, "uid", 0), "kpids", ids);
            }
            case 0x62b: {
                JsonObject u = unit(J.i(q, "uid", 0));
                JsonObject kps = u == null || !u.has("mathkps") ? new JsonObject() : u.getAsJsonObject("mathkps");
                JsonArray details = new JsonArray();
                for (JsonElement g : J.arr(kps, J.s(q, "kp"))) {
                    JsonObject o = g.getAsJsonObject();
                    details.add(J.obj("gid", J.i(o, "gid", 0), "gname", J.s(o, "gname"), "kp", J.s(q, "kp"), "content", J.s(o, "gname")));
                }
                return J.obj("uid", J.i(q, "uid", 0), "ttp", "mathgq", "details", details);
            }
            case 0x624: return createCourseTask(q);
            case 0x626: return courseTaskList(q);
            case 0x625: {
                List<JsonObject> tasks = courseTasks.getOrDefault(J.s(q, "tid"), new ArrayList<>());
                boolean removed = tasks.removeIf(t -> J.i(t, "tno", -1) == J.i(q, "tno", -2));
                return removed ? J.obj("eid", 0) : J.obj("eid", 1, "emsg", "作业不存在");
            }
            case 0x627: {
                JsonArray list = new JsonArray();
                for (JsonObject c : courses) {
                    if (J.has(q, "cid") && J.i(q, "cid", 0) != 0 && J.i(q, "cid", 0) != J.i(c, "cid", 0)) continue;
                    int[] n = counts(J.s(q, "tid"), J.i(c, "cid", 0));
                    list.add(J.obj("course", J.s(c, "course"), "cid", J.i(c, "cid", 0), "running", n[0], "finished", n[1], "ext", J.s(c, "tdesc")));
                }
                return list;
            }
            case 0x629: {
                JsonArray list = new JsonArray();
                for (JsonElement name : J.arr(q, "course")) {
                    for (JsonObject c : courses) {
                        if (!J.s(c, "course").equals(name.getAsString())) continue;
                        int[] n = counts(J.s(q, "tid"), J.i(c, "cid", 0));
                        JsonArray ss = new JsonArray();
                        ss.add(J.obj("course", J.s(c, "course"), "cid", J.i(c, "cid", 0), "running", n[0], "finished", n[1]));
                        list.add(J.obj("cid", J.i(c, "cid", 0), "course", J.s(c, "course"), "ver", J.s(c, "ver"), "grade", J.s(c, "grade"),
                                "term", J.s(c, "term"), "type", J.i(c, "type", 0), "ext", J.s(c, "tdesc"), "ss", ss));
                        break;
                    }
                }
                return list;
            }
            default: return null;
        }
    }

    // ---------------------------------------------------------------- media

    /** A media item by id, name or url (used by the robot to know what a "play" names). */
    JsonObject findMedia(String token) {
        for (JsonObject m : media) {
            if (J.s(m, "name").equals(token) || J.s(m, "url").equals(token) || J.s(m, "id").equals(token)) return m;
        }
        return null;
    }

    /** The play list with this name and mid (what a "play all" names), or null. */
    JsonObject findMenu(String name, String mid) {
        for (JsonObject m : menus) if (J.s(m, "name").equals(name) && J.s(m, "mid").equals(mid)) return m;
        return null;
    }

    /** The play list a media item is opened in: one of its own sub-category first, else any holding it. */
    private JsonObject menuOf(JsonObject item) {
        JsonObject any = null;
        for (JsonObject m : menus) {
            for (JsonElement id : J.arr(m, "items")) {
                if (id.getAsInt() != J.i(item, "id", 0)) continue;
                if (J.s(m, "subcate").equals(J.s(item, "subcate"))) return m;
                if (any == null) any = m;
            }
        }
        return any;
    }

    /** Media matching the filters ("全部"/"" = any, subcate "%" = any), as DemandMedia for me. */
    private List<JsonObject> filter(Cloud.Account me, boolean recommended, String name, String cate, String subcate, String format) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : media) {
            if (recommended && J.i(m, "recommend", 0) == 0) continue;
            if (!J.s(m, "name").contains(name)) continue;
            if (!any(cate) && !cate.equals(J.s(m, "cate"))) continue;
            if (!any(subcate) && !subcate.equals(J.s(m, "subcate"))) continue;
            if (!any(format) && !format.equals(J.s(m, "format"))) continue;
            out.add(asDemandMedia(me, m));
        }
        return out;
    }

    private static boolean any(String v) {
        return v.isEmpty() || v.equals("全部") || v.equals("%");
    }

    private JsonObject asDemandMedia(Cloud.Account me, JsonObject m) {
        int id = J.i(m, "id", 0);
        JsonObject d = J.obj("id", id, "name", J.s(m, "name"), "url", J.s(m, "url"), "cate", J.s(m, "cate"),
                "subcate", J.s(m, "subcate"), "format", J.s(m, "format"), "picurl", J.s(m, "picurl"),
                "length", J.s(m, "length"), "clickcount", mediaClicks.getOrDefault(id, 0),
                "isfavourite", me != null && me.favMedia.contains(id) ? 1 : 0);
        return d;
    }

    private JsonElement mediaPage(List<JsonObject> all, JsonObject q) {
        int page = Math.max(1, J.i(q, "page", 1));
        return J.obj("eid", 0, "page", page, "data", J.array(J.page(all, page, J.i(q, "pagesize", 10))));
    }

    private JsonElement favourite(Cloud.Account me, JsonObject q) {
        boolean add = J.i(q, "click", 1) == 1;
        if (J.has(q, "mid")) {
            int mid = J.i(q, "mid", 0);
            if (byInt(menus, "mid", mid) == null) return J.obj("result", 1);
            if (add) me.favMenus.add(mid); else me.favMenus.remove(mid);
        } else {
            int id = J.i(q, "id", 0);
            if (findMedia(String.valueOf(id)) == null) return J.obj("result", 1);
            if (add) me.favMedia.add(id); else me.favMedia.remove(id);
        }
        return J.obj("result", 0);
    }

    private int collectors(int mid) {
        int n = 0;
        for (Cloud.Account a : cloud.accounts.values()) if (a.favMenus.contains(mid)) n++;
        return n;
    }

    private JsonElement menuContent(Cloud.Account me, JsonObject q) {
        JsonObject menu;
        List<JsonObject> items = new ArrayList<>();
        if (J.has(q, "mid")) {
            menu = byInt(menus, "mid", J.i(q, "mid", 0));
            if (menu == null) return J.obj("eid", 1, "emsg", "歌单不存在");
            for (JsonElement id : J.arr(menu, "items")) {
                JsonObject m = findMedia(id.getAsString());
                if (m != null) items.add(asDemandMedia(me, m));
            }
        } else { // a whole sub-category as one list
            String sub = J.s(q, "subcate");
            menu = J.obj("mid", 0, "name", sub, "desc", sub);
            items = filter(me, false, "", "", sub, "");
        }
        int mid = J.i(menu, "mid", 0);
        int page = Math.max(1, J.i(q, "page", 1));
        return J.obj("mid", mid, "name", J.s(menu, "name"), "desc", J.s(menu, "desc"), "total", items.size(), "page", page,
                "clickcount", menuClicks.getOrDefault(mid, 0), "collectcount", collectors(mid),
                "isfavourite", mid != 0 && me.favMenus.contains(mid) ? 1 : 0,
                "items", J.array(J.page(items, page, J.i(q, "pagesize", 20))));
    }

    /** 1/0x6e: per category (that of a list's first track), three of its play lists; a category with fewer has no row. */
    private JsonElement mainRecommend() {
        Map<String, JsonArray> byCate = new LinkedHashMap<>();
        for (JsonObject menu : menus) {
            JsonArray ids = J.arr(menu, "items");
            JsonObject first = ids.size() == 0 ? null : findMedia(ids.get(0).getAsString());
            if (first == null) continue;
            JsonArray items = byCate.computeIfAbsent(J.s(first, "cate"), k -> new JsonArray());
            if (items.size() < 3) {
                items.add(J.obj("mid", J.i(menu, "mid", 0), "name", J.s(menu, "name"), "picurl", J.s(menu, "picurl"),
                        "subcate", J.s(menu, "subcate")));
            }
        }
        JsonArray out = new JsonArray();
        byCate.forEach((cate, items) -> {
            if (items.size() == 3) out.add(J.obj("cate", cate, "desc", cate, "items", items));
        });
        return out;
    }

    /**
     * 1/0x6f: the sub-categories the page recommends (catalogue "pages"), each a row of three
     * recommended media (fewer: no row); an item carries its url and the mid of its play list.
     */
    private JsonElement recommendInfo(String page) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : J.arr(pages, page)) {
            String sub = e.getAsString();
            JsonArray items = new JsonArray();
            String format = "";
            for (JsonObject m : media) {
                if (items.size() == 3 || J.i(m, "recommend", 0) == 0 || !J.s(m, "subcate").equals(sub)) continue;
                JsonObject menu = menuOf(m);
                format = J.s(m, "format");
                items.add(J.obj("mid", menu == null ? 0 : J.i(menu, "mid", 0), "url", J.s(m, "url"), "name", J.s(m, "name"),
                        "picurl", J.s(m, "picurl")));
            }
            if (items.size() == 3) rows.add(J.obj("subcate", sub, "format", format, "desc", sub, "items", items));
        }
        return rows;
    }

    // ---------------------------------------------------------------- stories and lessons

    private JsonElement allStories(JsonObject q) {
        Cloud.Toy t = cloud.toys.get(J.s(q, "tid"));
        JsonArray out = new JsonArray();
        for (JsonObject s : stories) {
            JsonObject o = s.deepCopy();
            o.addProperty("exists", t != null && t.robot.lessons.contains(J.s(s, "audio")));
            out.add(o);
        }
        return out;
    }

    private JsonElement lessonList(String type) {
        JsonArray out = new JsonArray();
        for (JsonObject l : lessons) {
            if (!type.isEmpty() && !type.equals(J.s(l, "type"))) continue;
            JsonObject o = l.deepCopy();
            o.addProperty("status", 1); // not set yet; the task list (6/0xe) gives the state of those that are
            out.add(o);
        }
        return out;
    }

    private JsonObject lessonTask(String tid, int taskid) {
        for (Map.Entry<String, List<JsonObject>> e : lessonTasks.entrySet()) { // the reward (6/0xf) names only the taskid
            if (!tid.isEmpty() && !tid.equals(e.getKey())) continue;
            for (JsonObject t : e.getValue()) if (J.i(t, "taskid", 0) == taskid) return t;
        }
        return null;
    }

    private JsonElement addLessonTask(JsonObject q) {
        String tid = J.s(q, "tid");
        int lid = J.i(q, "lid", 0);
        if (byInt(lessons, "lid", lid) == null) return J.obj("eid", 2, "emsg", "课程不存在");
        List<JsonObject> tasks = lessonTasks.computeIfAbsent(tid, k -> new ArrayList<>());
        for (JsonObject t : tasks) {
            if (J.i(t, "lid", 0) == lid) return J.obj("eid", 1, "emsg", "该课程已被布置", "taskid", J.i(t, "taskid", 0), "status", J.i(t, "status", 0));
        }
        JsonObject t = J.obj("lid", lid, "taskid", nextTask++, "status", 0, "star", 0, "percent", 0.0); // 0: being learnt
        tasks.add(t);
        return J.obj("eid", 0, "taskid", J.i(t, "taskid", 0), "status", 0);
    }

    private JsonElement cancelLessonTask(JsonObject q) {
        JsonObject t = lessonTask(J.s(q, "tid"), J.i(q, "taskid", 0));
        if (t == null) return J.obj("eid", 1, "emsg", "任务已取消", "taskid", J.i(q, "taskid", 0), "status", 1);
        lessonTasks.get(J.s(q, "tid")).remove(t);
        return J.obj("eid", 0, "taskid", J.i(t, "taskid", 0), "status", 1); // 1: can be set again
    }

    private JsonElement taskState(JsonObject q) {
        String tid = J.has(q, "tid") ? J.s(q, "tid") : J.s(q, "toyid");
        int id = J.has(q, "taskid") ? J.i(q, "taskid", 0) : J.i(q, "rwid", 0);
        JsonObject t = lessonTask(tid, id);
        if (t == null) return J.obj("eid", 1, "emsg", "任务不存在");
        JsonObject o = t.deepCopy();
        o.addProperty("eid", 0);
        return o;
    }

    // ---------------------------------------------------------------- textbooks and homework

    private JsonElement courseList(JsonObject q) {
        JsonArray out = new JsonArray();
        for (JsonObject c : courses) {
            boolean match = true;
            for (String k : new String[] { "course", "ver", "grade", "term" }) {
                if (!J.s(q, k).isEmpty() && !J.s(q, k).equals(J.s(c, k))) match = false;
            }
            if (match) {
                out.add(J.obj("cid", J.i(c, "cid", 0), "course", J.s(c, "course"), "ver", J.s(c, "ver"), "grade", J.s(c, "grade"),
                        "term", J.s(c, "term"), "type", J.i(c, "type", 0), "img", J.s(c, "img"), "tdesc", J.s(c, "tdesc")));
            }
        }
        return out;
    }

    private JsonObject unit(int uid) {
        for (JsonObject c : courses) {
            for (JsonElement u : J.arr(c, "units")) if (J.i(u.getAsJsonObject(), "uid", 0) == uid) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject courseOfUnit(int uid) {
        for (JsonObject c : courses) {
            for (JsonElement u : J.arr(c, "units")) if (J.i(u.getAsJsonObject(), "uid", 0) == uid) return c;
        }
        return null;
    }

    /**
     * 6/0xa, 6/0x1e, 6/0x23: a unit's text parts ("pN"), word groups (wtype main/ext/sup) or knowledge
     * points as {details:[DetailModel]}, each with the learning modes (otp) its course offers for that kind.
     */
    private JsonElement unitDetails(JsonObject q, String ttp, String list, String key) {
        JsonObject u = unit(J.i(q, "uid", 0));
        if (u == null) return J.obj("eid", 1, "emsg", "单元不存在");
        JsonObject otp = courseOfUnit(J.i(u, "uid", 0)).getAsJsonObject("otp");
        JsonArray details = new JsonArray();
        for (JsonElement e : J.arr(u, list)) {
            JsonObject o = e.getAsJsonObject();
            details.add(J.obj(key, J.s(o, key), "mname", J.s(u, "mname"), "content", J.s(o, "content"),
                    "otp", otp == null ? new JsonArray() : J.arr(otp, ttp).deepCopy()));
        }
        return J.obj("tid", J.s(q, "tid"), "ttp", ttp, "uid", J.i(u, "uid", 0), "details", details);
    }

    /** A unit's item of a list whose key has this value (a part, word group or knowledge point), or null. */
    private static JsonObject item(JsonObject u, String list, String key, String value) {
        for (JsonElement e : J.arr(u, list)) if (J.s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    /**
     * 6/0x24: one task per chosen item and learning mode (the app counts them so), or per maths
     * level; a kp task is named by its knowledge point, a level's by the point it belongs to.
     */
    private JsonElement createCourseTask(JsonObject q) {
        int uid = J.i(q, "uid", 0);
        JsonObject u = unit(uid), c = courseOfUnit(uid);
        if (u == null) return J.obj("eid", 1, "emsg", "单元不存在");
        String ttp = J.s(q, "ttp");
        JsonArray tnos = new JsonArray();
        for (JsonElement e : J.arr(q, "details")) {
            JsonObject d = e.getAsJsonObject();
            String name = J.s(u, "name"), gname = "";
            if (ttp.equals("kp")) name = J.s(item(u, "kps", "kp", J.s(d, "kp")), "content");
            if (ttp.equals("mathgq")) {
                JsonObject kps = u.has("mathkps") ? u.getAsJsonObject("mathkps") : new JsonObject();
                for (String kp : kps.keySet()) {
                    JsonObject level = item(kps, kp, "gid", J.s(d, "gid"));
                    if (level != null) {
                        gname = J.s(level, "gname");
                        name = J.s(item(u, "kps", "kp", kp), "content");
                    }
                }
            }
            for (JsonElement mode : J.arr(d, "otp")) {
                int tno = nextTask++;
                courseTasks.computeIfAbsent(J.s(q, "tid"), k -> new ArrayList<>()).add(J.obj("tno", tno, "uid", uid,
                        "cid", J.i(c, "cid", 0), "name", name, "mname", J.s(u, "mname"), "gname", gname, "part", J.s(d, "part"),
                        "kp", J.s(d, "kp"), "wtype", J.s(d, "wtype"), "otp", mode.getAsString(), "ttp", ttp, "status", "running"));
                tnos.add(tno);
            }
        }
        if (tnos.size() == 0) return J.obj("eid", 2, "emsg", "请选择作业内容");
        return J.obj("tno", tnos);
    }

    private JsonElement courseTaskList(JsonObject q) {
        List<JsonObject> match = new ArrayList<>();
        List<JsonObject> tasks = courseTasks.getOrDefault(J.s(q, "tid"), new ArrayList<>());
        for (int i = tasks.size() - 1; i >= 0; i--) { // newest first
            JsonObject t = tasks.get(i);
            if (J.i(t, "cid", 0) == J.i(q, "cid", 0) && J.s(t, "status").equals(J.s(q, "type"))) match.add(t);
        }
        return J.array(J.page(match, J.i(q, "page", 1), J.i(q, "pagesize", 20)));
    }

    private int[] counts(String tid, int cid) {
        int[] n = new int[2];
        for (JsonObject t : courseTasks.getOrDefault(tid, new ArrayList<>())) {
            if (J.i(t, "cid", 0) == cid) n[J.s(t, "status").equals("finished") ? 1 : 0]++;
        }
        return n;
    }

    /** The robot finished all its homework and lesson tasks (a test or a person asks for it). */
    void finishTasks(String toyid) {
        for (JsonObject t : courseTasks.getOrDefault(toyid, new ArrayList<>())) t.addProperty("status", "finished");
        for (JsonObject t : lessonTasks.getOrDefault(toyid, new ArrayList<>())) {
            if (J.i(t, "status", 0) == 0) {
                t.addProperty("status", 2);
                t.addProperty("star", 3);
                t.addProperty("percent", 1.0);
            }
        }
    }

    private static JsonObject byInt(List<JsonObject> list, String key, int value) {
        for (JsonObject o : list) if (J.i(o, key, Integer.MIN_VALUE) == value) return o;
        return null;
    }
}
