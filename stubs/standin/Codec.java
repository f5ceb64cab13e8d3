/*
 * Stand-in for the robot cloud's TCP gateway, which cannot be had here: the frame codec of
 * com.mitenia.tcp.PkxTcpClient / PkxTcpUtil seen from the other end. A frame is a 16-byte
 * little-endian header (len, mt, st, seqno, version, encode, sum) and len payload bytes; the
 * payload is JSON, optionally NUL and binary, zlib-compressed (encode 0x10) and AES/ECB-encrypted
 * (encode 0x04) with the key the peer sent in its DES-wrapped key packet (mt = st = seqno = -1).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Codec {

    static final int ENCODE_AES_ECB = 0x04;
    static final int COMPRESS_ZLIB = 0x10;
    static final int COMPRESS_MIN_BYTES = 32;
    private static final byte[] DES_KEY = { 'P', 'L', 'A', 'C', 'E', 'H', 'L', 'D' };

    /** One received frame: header fields, the raw payload and, once decoded, JSON and binary. */
    public static final class Frame {
        public short mt, st, sum;
        public int seq, encode;
        public byte[] payload;
        public String json = "";
        public byte[] bin = new byte[0];
    }

    private Codec() {
    }

    /** Reads one frame (header and payload, still encoded); null at end of stream. */
    public static Frame read(InputStream in) throws IOException {
        byte[] h = new byte[16];
        DataInputStream din = new DataInputStream(in);
        try {
            din.readFully(h);
        } catch (java.io.EOFException e) {
            return null;
        }
        Frame f = new Frame();
        int len = leInt(h, 0);
        f.mt = (short) leShort(h, 4);
        f.st = (short) leShort(h, 6);
        f.seq = leInt(h, 8);
        f.encode = h[13] & 0xff;
        f.sum = (short) leShort(h, 14);
        if (len < 0 || len > 64 << 20) throw new IOException("bad frame length " + len);
        f.payload = new byte[len];
        din.readFully(f.payload);
        return f;
    }

    /** Decrypts (with aesKey), inflates and splits the payload at the first NUL. */
    public static void decode(Frame f, byte[] aesKey) throws IOException {
        byte[] data = f.payload;
        if ((f.encode & 0x0f) == ENCODE_AES_ECB) {
            if (aesKey == null) throw new IOException("encrypted frame before the key packet");
            data = aes(Cipher.DECRYPT_MODE, aesKey, data);
        }
        if ((f.encode & 0xf0) == COMPRESS_ZLIB) data = unzip(data);
        int nul = 0;
        while (nul < data.length && data[nul] != 0) nul++;
        f.json = new String(data, 0, nul, StandardCharsets.UTF_8);
        f.bin = nul < data.length ? java.util.Arrays.copyOfRange(data, nul + 1, data.length) : new byte[0];
    }

    /**
     * Builds a frame: JSON (and NUL + binary when bin is not empty), zlib when that is at least
     * 32 bytes and gets smaller, AES when aesKey is given (the server sends without, encode 0).
     */
    public static byte[] encode(int mt, int st, int seq, String json, byte[] bin, byte[] aesKey, int sum) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] j = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        body.write(j, 0, j.length);
        if (bin != null && bin.length > 0) {
            body.write(0);
            body.write(bin, 0, bin.length);
        }
        byte[] data = body.toByteArray();
        int encode = 0;
        if (data.length >= COMPRESS_MIN_BYTES) {
            byte[] z = zip(data);
            if (z.length < data.length) {
                data = z;
                encode |= COMPRESS_ZLIB;
            }
        }
        if (aesKey != null && data.length > 0) {
            data = aes(Cipher.ENCRYPT_MODE, aesKey, data);
            encode |= ENCODE_AES_ECB;
        }
        return frame(data.length, mt, st, seq, 2, encode, sum, data);
    }

    /** The key packet a client sends: mt = st = seqno = -1, payload = the wrapped 16-byte key. */
    public static byte[] keyPacket(byte[] aesKey) {
        byte[] w = wrapKey(aesKey);
        return frame(w.length, -1, -1, -1, 1, 2, 0, w);
    }

    /** A heartbeat frame (mt 1, st 255, seqno 0) carrying the given Unix time. */
    public static byte[] heartbeat(int unixSeconds) {
        byte[] t = new byte[4];
        putInt(t, 0, unixSeconds);
        return frame(4, 1, 255, 0, 1, 0, 0, t);
    }

    static byte[] frame(int len, int mt, int st, int seq, int version, int encode, int sum, byte[] data) {
        byte[] out = new byte[16 + data.length];
        putInt(out, 0, len);
        putShort(out, 4, mt);
        putShort(out, 6, st);
        putInt(out, 8, seq);
        out[12] = (byte) version;
        out[13] = (byte) encode;
        putShort(out, 14, sum);
        System.arraycopy(data, 0, out, 16, data.length);
        return out;
    }

    /** octmm_v2 decode: XOR bytes 1..n-1 with byte 0, then DES/ECB/PKCS5 with the fixed key. */
    public static byte[] unwrapKey(byte[] wrapped) {
        byte[] b = wrapped.clone();
        for (int i = 1; i < b.length; i++) b[i] ^= b[0];
        return des(Cipher.DECRYPT_MODE, b);
    }

    /** octmm_v2 encode: DES/ECB/PKCS5, then XOR bytes 1..n-1 with byte 0. */
    public static byte[] wrapKey(byte[] key) {
        byte[] b = des(Cipher.ENCRYPT_MODE, key);
        for (int i = 1; i < b.length; i++) b[i] ^= b[0];
        return b;
    }

    private static byte[] des(int mode, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(DES_KEY, "DES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("key packet: " + e, e);
        }
    }

    static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key, "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES: " + e, e);
        }
    }

    static byte[] zip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            z.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static byte[] unzip(byte[] data) throws IOException {
        try (InflaterInputStream z = new InflaterInputStream(new java.io.ByteArrayInputStream(data))) {
            return z.readAllBytes();
        }
    }

    static int leInt(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
    }

    static int leShort(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8;
    }

    static void putInt(byte[] b, int o, int v) {
        b[o] = (byte) v;
        b[o + 1] = (byte) (v >> 8);
        b[o + 2] = (byte) (v >> 16);
        b[o + 3] = (byte) (v >> 24);
    }

    static void putShort(byte[] b, int o, int v) {
        b[o] = (byte) v;
        b[o + 1] = (byte) (v >> 8);
    }
}
