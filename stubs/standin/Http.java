/*
 * Stand-in for the robot cloud's HTTP services (ports 8030 and 8031 under the host names of
 * stubs/hosts), which cannot be had here: the robot's history lists (/action, /action2), the
 * chat media upload (/yqrobot/upload, /yqrobot/upload/q and /s, keeping the bytes), the
 * cloud-backup delete (/yqrobot/file/, /robot/file/), the story publish, the version check,
 * the feedback posts, and /files/ serving every stored file. The path decides; the host name
 * does not matter.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class Http {

    static final String FILES = "http://media.example:8030/files/";

    private final Cloud cloud;
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
    final List<Map<String, String>> feedbacks = new ArrayList<>();
    private int appVersion, nextStory = 1;

    Http(Cloud cloud, JsonObject data) {
        this.cloud = cloud;
        appVersion = data.has("app") ? J.i(data.getAsJsonObject("app"), "vercode", 1) : 1;
    }

    void start(int... ports) throws IOException {
        for (int port : ports) {
            HttpServer s = HttpServer.create(new InetSocketAddress(Servers.address(), port), 50);
            s.createContext("/", this::serve);
            s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            servers.add(s);
        }
    }

    void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    /** Keeps bytes under a name and returns the URL that serves them. */
    synchronized String store(String name, byte[] data) {
        files.put(name, data.clone());
        return FILES + name;
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    synchronized void publishApp(int vercode, byte[] apk) {
        appVersion = vercode;
        store("ParentClient-" + vercode + ".apk", apk);
    }

    private void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        Servers.log("http " + x.getRequestMethod() + " " + x.getRequestURI() + (body.length > 0 ? " + " + body.length + " bytes" : ""));
        try {
            if (path.startsWith("/files/")) {
                byte[] f = file(path.substring(7));
                if (f == null) send(x, 404, "text/plain", "no such file");
                else send(x, 200, "application/octet-stream", f);
            } else if (path.equals("/action2") || path.equals("/action")) {
                Robot r = cloud.toys.containsKey(q.getOrDefault("tid", "")) ? cloud.toys.get(q.get("tid")).robot : null;
                if (r == null) { send(x, 200, "application/json", J.obj("eid", 1, "emsg", "机器人不存在").toString()); return; }
                String sub = q.getOrDefault("subcate", q.getOrDefault("class", ""));
                int size = Integer.parseInt(q.getOrDefault("pagesize", q.getOrDefault("size", "12")));
                int page = Integer.parseInt(q.getOrDefault("page", path.equals("/action") ? "1" : "0"));
                send(x, 200, "application/json", r.history(q.getOrDefault("cate", ""), sub, page, size).toString());
            } else if (path.equals("/yqrobot/upload/q")) {
                synchronized (this) {
                    ByteArrayOutputStream u = uploads.get(q.getOrDefault("sid", ""));
                    send(x, 200, "text/plain", String.valueOf(u == null ? 0 : u.size()));
                }
            } else if (path.equals("/yqrobot/upload/s")) {
                send(x, 200, "application/json", resumableUpload(q, body).toString());
            } else if (path.equals("/yqrobot/upload")) {
                send(x, 200, "application/json", formUpload(x, body).toString());
            } else if (path.equals("/yqrobot/file/") || path.equals("/robot/file/")) {
                send(x, 200, "application/json", deleteBackup(q).toString());
            } else if (path.equals("/yqrobot/publishstory/")) {
                send(x, 200, "application/json", publishStory(x, body).toString());
            } else if (path.equals("/ver/listyqapp")) {
                JsonArray a = new JsonArray();
                synchronized (this) {
                    String name = q.getOrDefault("name", "ParentClient");
                    a.add(J.obj("name", name, "vercode", appVersion,
                            "url", FILES.substring(7) + name + "-" + appVersion + ".apk"));
                }
                send(x, 200, "application/json", a.toString());
            } else if (path.equals("/robot/feedback") || path.equals("/robot/feedback2")) {
                Map<String, String> fields = new LinkedHashMap<>(q);
                String type = x.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/")) {
                    for (Part p : multipart(type, body)) {
                        fields.put(p.name, p.filename == null ? p.text() : store("feedback-" + System.nanoTime() + "-" + p.filename, p.data));
                    }
                } else if (body.length > 0) {
                    fields.putAll(query(new String(body, StandardCharsets.UTF_8)));
                }
                fields.put("path", path);
                synchronized (this) {
                    feedbacks.add(fields);
                }
                send(x, 200, "application/json", J.obj("eid", 0, "emsg", "ok").toString());
            } else {
                send(x, 404, "text/plain", "not found: " + path);
            }
        } catch (RuntimeException e) {
            Servers.log("http error: " + e);
            send(x, 500, "text/plain", String.valueOf(e));
        }
    }

    /** /yqrobot/upload/s: bytes from offset on; the file then goes to the robot duser. */
    private JsonObject resumableUpload(Map<String, String> q, byte[] body) {
        Cloud.Account a = cloud.bySkey(q.get("skey"));
        if (a == null) return J.obj("eid", 2, "emsg", "skey无效");
        Cloud.Toy t = cloud.toys.get(q.getOrDefault("duser", ""));
        if (t == null) return J.obj("eid", 4, "emsg", "机器人不存在");
        String sid = q.getOrDefault("sid", "");
        String url;
        synchronized (this) {
            ByteArrayOutputStream u = uploads.computeIfAbsent(sid, k -> new ByteArrayOutputStream());
            if (Long.parseLong(q.getOrDefault("offset", "0")) != u.size()) return J.obj("eid", 3, "emsg", "offset不匹配: " + u.size());
            u.write(body, 0, body.length);
            url = store("upload-" + sid + "." + q.getOrDefault("fmt", "bin"), u.toByteArray());
        }
        synchronized (cloud) {
            t.robot.receive(q.getOrDefault("type", "file"), J.obj("sender", a.pid, "url", url, "rt", q.getOrDefault("rt", "0"),
                    "fmt", q.getOrDefault("fmt", "")));
        }
        return J.obj("eid", 0, "emsg", "ok", "url", url);
    }

    /** /yqrobot/upload: a multipart form (Utils.uploadFile) with skey, suser, duser, rt, fmt, type, name and the file. */
    private JsonObject formUpload(HttpExchange x, byte[] body) {
        Map<String, String> f = new HashMap<>();
        Part file = null;
        for (Part p : multipart(x.getRequestHeaders().getFirst("Content-Type"), body)) {
            if (p.filename != null) file = p;
            else f.put(p.name, p.text());
        }
        Cloud.Account a = cloud.bySkey(f.get("skey"));
        if (a == null) return J.obj("eid", 2, "emsg", "skey无效");
        Cloud.Toy t = cloud.toys.get(f.getOrDefault("duser", ""));
        if (t == null) return J.obj("eid", 4, "emsg", "机器人不存在");
        if (file == null || file.data.length == 0) return J.obj("eid", 1, "emsg", "没有文件");
        String url = store("upload-" + System.nanoTime() + "-" + file.filename, file.data);
        synchronized (cloud) {
            t.robot.receive(f.getOrDefault("type", "file"), J.obj("sender", a.pid, "url", url, "rt", f.getOrDefault("rt", "0"),
                    "fmt", f.getOrDefault("fmt", ""), "name", f.getOrDefault("name", "")));
        }
        return J.obj("eid", 0, "emsg", "ok", "url", url);
    }

    private JsonObject deleteBackup(Map<String, String> q) {
        if (cloud.bySkey(q.get("skey")) == null) return J.obj("eid", 2, "emsg", "skey无效");
        Cloud.Toy t = cloud.toys.get(q.getOrDefault("toyid", ""));
        if (t == null || !t.robot.deleteCloudFile(q.getOrDefault("sid", ""))) return J.obj("eid", 1); // no message: already deleted
        return J.obj("eid", 0);
    }

    /** /yqrobot/publishstory/: wav1..wavN joined into one story; S1 robots (audio=1) get its id and url back. */
    private JsonObject publishStory(HttpExchange x, byte[] body) {
        Map<String, String> f = new HashMap<>();
        TreeMap<Integer, byte[]> wavs = new TreeMap<>();
        for (Part p : multipart(x.getRequestHeaders().getFirst("Content-Type"), body)) {
            if (p.name.matches("wav\\d+")) wavs.put(Integer.parseInt(p.name.substring(3)), p.data);
            else f.put(p.name, p.text());
        }
        Cloud.Account a = cloud.bySkey(f.get("skey"));
        if (a == null) return J.obj("eid", 2, "emsg", "skey无效");
        Cloud.Toy t = cloud.toys.get(f.getOrDefault("tid", ""));
        if (t == null) return J.obj("eid", 4, "emsg", "机器人不存在");
        if (wavs.isEmpty()) return J.obj("eid", 1, "emsg", "没有录音");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        wavs.values().forEach(b -> all.write(b, 0, b.length));
        int id;
        synchronized (this) {
            id = nextStory++;
        }
        String url = store("story-" + id + f.getOrDefault("wavfmt", ".amr"), all.toByteArray());
        if ("1".equals(f.get("audio"))) return J.obj("id", id, "url", url);
        synchronized (cloud) {
            t.robot.receive("story", J.obj("sender", a.pid, "id", id, "url", url));
        }
        return J.obj("eid", 0, "emsg", "ok");
    }

    // ---------------------------------------------------------------- plumbing

    private static final class Part {
        String name = "", filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Splits a multipart/form-data body into its parts. */
    private static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        String b = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            for (String h : head.split("\r\n")) {
                if (!h.toLowerCase().startsWith("content-disposition")) continue;
                for (String kv : h.split(";")) {
                    kv = kv.trim();
                    if (kv.startsWith("name=")) p.name = kv.substring(5).replace("\"", "");
                    if (kv.startsWith("filename=")) p.filename = kv.substring(9).replace("\"", "");
                }
            }
            p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static void send(HttpExchange x, int status, String type, String text) throws IOException {
        send(x, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(data);
        }
    }
}
