/*
 * Stores a cookie as a fixed sequence of fields written by an ObjectOutputStream (name, value,
 * expiry, domain, path and three flags) and then hex-encodes the bytes. decode reads the same
 * fields back in the same order and rebuilds the cookie with Cookie.Builder.
 */
package com.selmero.okhttp.cookies;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okhttp3.Cookie;

/**
 * Turns an okhttp3 Cookie into a hex string (its fields written with an ObjectOutputStream) so it
 * can be kept in SharedPreferences, and back. decode gives null for text it cannot read.
 */
public class SerializableCookie {

    public String encode(Cookie cookie) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeUTF(cookie.name());
            out.writeUTF(cookie.value());
            // A session cookie is stored as -1, so decode leaves expiresAt unset and the rebuilt
            // cookie is again non-persistent.
            out.writeLong(cookie.persistent() ? cookie.expiresAt() : -1L);
            out.writeUTF(cookie.domain());
            out.writeUTF(cookie.path());
            out.writeBoolean(cookie.secure());
            out.writeBoolean(cookie.httpOnly());
            out.writeBoolean(cookie.hostOnly());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return byteArrayToHexString(bos.toByteArray());
    }

    public Cookie decode(String encodedCookie) {
        if (encodedCookie == null) {
            return null;
        }
        try {
            // Any read or build failure, including hex text of odd length, lands in the catch
            // below and gives null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(hexStringToByteArray(encodedCookie)));
            Cookie.Builder builder = new Cookie.Builder();
            builder.name(in.readUTF());
            builder.value(in.readUTF());
            long expiresAt = in.readLong();
            if (expiresAt != -1L) {
                builder.expiresAt(expiresAt);
            }
            // The domain is read at this point but applied last, once the host-only flag is known,
            // because host-only and ordinary domains use different builder calls.
            String domain = in.readUTF();
            builder.path(in.readUTF());
            if (in.readBoolean()) {
                builder.secure();
            }
            if (in.readBoolean()) {
                builder.httpOnly();
            }
            if (in.readBoolean()) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            in.close();
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte element : bytes) {
            // Masking with 0xff turns a negative byte into 0..255, so -1 becomes 255 and is
            // written as "ff". Values under 16 get a leading zero, so each byte takes exactly two
            // digits.
            int v = element & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    private static byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of hex digits makes one byte: for "a3", 10 shifted left by 4 gives 160,
            // and adding 3 gives 163.
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }
}
