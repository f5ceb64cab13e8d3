/*
 * Stand-in for the robot cloud the app talks to, which cannot be had here: starts the TCP
 * gateway (port 5000) and the HTTP services (ports 8030 and 8031) on 127.0.0.1, with all state in
 * memory and the catalogue from catalogue.json. The app reaches them through the host names in
 * stubs/hosts (-Djdk.net.hosts.file=stubs/hosts). Tests use start()/stop() and the methods below
 * (verification codes, the simulated robots); a person runs main().
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Servers {

    public static final int TCP_PORT = 5000, HTTP_PORT = 8030, HTTP_PORT2 = 8031;

    static volatile Http http;
    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-timer");
        t.setDaemon(true);
        return t;
    });
    static volatile boolean quiet = Boolean.getBoolean("standin.quiet");

    /** The loopback address the servers listen on (stubs/hosts points the app's host names at it). */
    static InetAddress address() throws IOException {
        return InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1"));
    }

    private final Cloud cloud;
    private final Gateway gateway;
    private final Http httpServer;

    private Servers() throws IOException {
        JsonObject data = loadCatalogue();
        cloud = new Cloud(data);
        gateway = new Gateway(cloud);
        cloud.gateway = gateway;
        httpServer = new Http(cloud, data);
    }

    /** Starts everything on the app's ports (TCP 5000, HTTP 8030 and 8031) on 127.0.0.1. */
    public static Servers start() throws IOException {
        return start(TCP_PORT, HTTP_PORT, HTTP_PORT2);
    }

    /** Starts on other ports (0 = any free port; see tcpPort()). */
    public static Servers start(int tcpPort, int... httpPorts) throws IOException {
        Servers s = new Servers();
        http = s.httpServer;
        s.gateway.start(tcpPort);
        try {
            s.httpServer.start(httpPorts);
        } catch (IOException e) {
            s.stop();
            throw e;
        }
        log("gateway on 127.0.0.1:" + s.gateway.port() + ", http on " + java.util.Arrays.toString(httpPorts));
        return s;
    }

    public void stop() {
        gateway.stop();
        httpServer.stop();
    }

    public int tcpPort() {
        return gateway.port();
    }

    // ---------------------------------------------------------------- for tests and people

    /** The last verification code sent to this phone (1/0x15), or null; there is no SMS. */
    public String lastCode(String phone) {
        return cloud.lastCode(phone);
    }

    /** The account id (pid) of a phone number, or 0. */
    public int pidOf(String phone) {
        synchronized (cloud) {
            Cloud.Account a = cloud.byPhone(phone);
            return a == null ? 0 : a.pid;
        }
    }

    /** The simulated robot with this id (catalogue.json lists 100001..100003), or null. */
    public Robot robot(String toyid) {
        synchronized (cloud) {
            Cloud.Toy t = cloud.toys.get(toyid);
            return t == null ? null : t.robot;
        }
    }

    /** Makes a new, unbound and activated robot. */
    public Robot addRobot(String toyid, String imei) {
        synchronized (cloud) {
            Cloud.Toy t = new Cloud.Toy(cloud, toyid, imei, "vkkv" + imei.substring(Math.max(0, imei.length() - 12)), true);
            cloud.toys.put(toyid, t);
            return t.robot;
        }
    }

    /** The server drops the connections on which this phone's account is logged in; returns how many. */
    public int drop(String phone) {
        int pid = pidOf(phone), n = 0;
        for (Gateway.Session s : gateway.sessions) {
            if (pid != 0 && s.pid == pid) {
                s.close();
                n++;
            }
        }
        return n;
    }

    /** The server hangs (true) or recovers on the connections of this phone's account. */
    public void mute(String phone, boolean hung) {
        int pid = pidOf(phone);
        for (Gateway.Session s : gateway.sessions) {
            if (pid != 0 && s.pid == pid) s.muted = hung;
        }
    }

    /** Whether this phone's account is logged in on a live connection. */
    public boolean online(String phone) {
        int pid = pidOf(phone);
        for (Gateway.Session s : gateway.sessions) {
            if (pid != 0 && s.pid == pid) return true;
        }
        return false;
    }

    /** The push service and token the account's last login named ("partner/token"), or null. */
    public String pushTarget(String phone) {
        synchronized (cloud) {
            Cloud.Account a = cloud.byPhone(phone);
            return a == null ? null : a.pushPartner + "/" + a.pushToken;
        }
    }

    /** The robot has done all the homework and lesson tasks set on it. */
    public void finishTasks(String toyid) {
        synchronized (cloud) {
            cloud.catalogue.finishTasks(toyid);
        }
    }

    /** A common notification push (3/10) to the account of this phone. */
    public void notify(String phone, String type, String msg) {
        synchronized (cloud) {
            Cloud.Account a = cloud.byPhone(phone);
            if (a != null) cloud.push(a.pid, Cloud.COMMON_NOTIFICATION, J.obj("type", type, "msg", msg), null, "system");
        }
    }

    /** Publishes a new app version for the version check (/ver/listyqapp). */
    public void publishApp(int vercode, byte[] apk) {
        httpServer.publishApp(vercode, apk);
    }

    /** A file the HTTP side keeps (uploads, avatars, stories), by the last part of its URL. */
    public byte[] file(String name) {
        return httpServer.file(name);
    }

    /** The feedback posts received so far (form fields, plus "path"). */
    public List<Map<String, String>> feedbacks() {
        synchronized (httpServer) {
            return new java.util.ArrayList<>(httpServer.feedbacks);
        }
    }

    static void log(String msg) {
        if (!quiet) System.out.println("[standin] " + msg);
    }

    private static JsonObject loadCatalogue() throws IOException {
        try (InputStream in = Servers.class.getResourceAsStream("catalogue.json")) {
            if (in != null) return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String p : new String[] { System.getProperty("standin.catalogue", ""), "stubs/standin/catalogue.json" }) {
            Path path = Paths.get(p);
            if (!p.isEmpty() && Files.isRegularFile(path)) {
                return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        throw new IOException("catalogue.json not found (run from the project folder or set -Dstandin.catalogue=FILE)");
    }

    /** java -cp target/classes:GSON_JAR standin.Servers  (from the project folder) */
    public static void main(String[] args) throws Exception {
        Servers s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        log("running; verification codes appear in this log. Ctrl-C stops.");
        Thread.currentThread().join();
    }
}
