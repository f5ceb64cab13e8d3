/*
 * Stand-in for the robot cloud's TCP gateway (host server.example, port 5000), which cannot be had
 * here: accepts the app's connections, takes each one's AES key from its key packet, answers
 * heartbeats, decodes the requests and hands them to Cloud, and sends the replies (same mt/st/seqno)
 * and the pushes (seqno 0) unencrypted.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class Gateway {

    private final Cloud cloud;
    private ServerSocket server;
    final List<Session> sessions = new CopyOnWriteArrayList<>();

    Gateway(Cloud cloud) {
        this.cloud = cloud;
    }

    void start(int port) throws IOException {
        server = new ServerSocket(port, 50, Servers.address());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Session s = new Session(server.accept());
                    sessions.add(s);
                    new Thread(s, "standin-session-" + s.sock.getPort()).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "standin-gateway");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) s.close();
    }

    /** One app connection; pid is the account logged in on it, or 0. */
    final class Session implements Runnable {
        final Socket sock;
        private final OutputStream out;
        private byte[] key;
        volatile int pid;
        volatile String imei = "";
        /** A hung server: requests are read and dropped, nothing is answered (heartbeats neither). */
        volatile boolean muted;

        Session(Socket sock) throws IOException {
            this.sock = sock;
            this.out = sock.getOutputStream();
        }

        @Override
        public void run() {
            try {
                Codec.Frame f;
                while ((f = Codec.read(sock.getInputStream())) != null) {
                    if (muted) {
                        Servers.log("no answer (server hung) to " + f.mt + "/" + f.st + " #" + f.seq);
                    } else if (f.mt == -1 && f.st == -1) {
                        key = Codec.unwrapKey(f.payload);
                    } else if (f.mt == 1 && f.st == 255) {
                        send(Codec.heartbeat((int) (System.currentTimeMillis() / 1000)));
                    } else {
                        Codec.decode(f, key);
                        cloud.handle(this, f);
                    }
                }
            } catch (Exception e) {
                if (!sock.isClosed()) Servers.log("connection " + sock.getPort() + " dropped: " + e);
            } finally {
                close();
            }
        }

        /** Sends a reply (seq of the request) or a push (seq 0). */
        void send(int mt, int st, int seq, String json, byte[] bin) {
            Servers.log((seq == 0 ? "push " : "reply ") + mt + "/" + st + " #" + seq + " -> pid " + pid + ": " + json);
            send(Codec.encode(mt, st, seq, json, bin, null, 0));
        }

        private synchronized void send(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        String peer() {
            return sock.getInetAddress().getHostAddress();
        }

        void close() {
            sessions.remove(this);
            try {
                sock.close();
            } catch (IOException ignored) {
            }
        }
    }
}
