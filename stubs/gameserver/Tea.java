// Stands in for the game server's side of its TEA cipher (the one stubs/native/cocos2dlua.c speaks):
// 16-byte ASCII key as four big-endian words, 32 rounds, ECB over 8-byte blocks of the UTF-8 text
// padded PKCS#7; cipher text is lowercase hex. Bad hex, length or padding decrypts to "".
package gameserver;

import java.nio.charset.StandardCharsets;

/**
 * decryptOld takes the older key; GameServer uses it for uuid upload and pay status bodies, and
 * the current key for goods, orders and every reply.
 */
public class Tea {
    public static final String KEY = "FzjhTeaKey2018!!";
    public static final String OLD_KEY = "FzjhTeaKey2016!!";
    private static final int DELTA = 0x9E3779B9;
    private static final String HEX = "0123456789abcdef";

    public static String encrypt(String text) {
        return encrypt(text, KEY);
    }

    public static String decrypt(String hex) {
        return decrypt(hex, KEY);
    }

    public static String decryptOld(String hex) {
        return decrypt(hex, OLD_KEY);
    }

    public static String encrypt(String text, String key) {
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        // Padding always adds 1 to 8 bytes: a 5-byte text gets three bytes of 3, and an 8-byte
        // text gets a whole extra block of 8s.
        int total = (in.length / 8 + 1) * 8;
        byte[] buf = new byte[total];
        System.arraycopy(in, 0, buf, 0, in.length);
        for (int i = in.length; i < total; i++) {
            buf[i] = (byte) (total - in.length);
        }
        int[] k = key(key);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < total; i += 8) {
            block(buf, i, k, false);
        }
        for (byte b : buf) {
            sb.append(HEX.charAt((b >> 4) & 15)).append(HEX.charAt(b & 15));
        }
        return sb.toString();
    }

    public static String decrypt(String hex, String key) {
        if (hex == null || hex.length() == 0 || hex.length() % 16 != 0) {
            return "";
        }
        byte[] buf = new byte[hex.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            int hi = HEX.indexOf(Character.toLowerCase(hex.charAt(2 * i)));
            int lo = HEX.indexOf(Character.toLowerCase(hex.charAt(2 * i + 1)));
            if (hi < 0 || lo < 0) {
                return "";
            }
            buf[i] = (byte) (hi << 4 | lo);
        }
        int[] k = key(key);
        for (int i = 0; i < buf.length; i += 8) {
            block(buf, i, k, true);
        }
        int pad = buf[buf.length - 1];
        if (pad < 1 || pad > 8) {
            return "";
        }
        for (int i = buf.length - pad; i < buf.length; i++) {
            if (buf[i] != pad) {
                return "";
            }
        }
        return new String(buf, 0, buf.length - pad, StandardCharsets.UTF_8);
    }

    private static int[] key(String key) {
        byte[] b = key.getBytes(StandardCharsets.US_ASCII);
        int[] k = new int[4];
        for (int i = 0; i < 4; i++) {
            k[i] = get(b, 4 * i);
        }
        return k;
    }

    private static int get(byte[] b, int off) {
        return (b[off] & 255) << 24 | (b[off + 1] & 255) << 16 | (b[off + 2] & 255) << 8 | (b[off + 3] & 255);
    }

    private static void put(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static void block(byte[] b, int off, int[] k, boolean decrypt) {
        int v0 = get(b, off);
        int v1 = get(b, off + 4);
        int sum = decrypt ? DELTA * 32 : 0;
        for (int i = 0; i < 32; i++) {
            if (decrypt) {
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                sum -= DELTA;
            } else {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
        }
        put(b, off, v0);
        put(b, off + 4, v1);
    }
}
