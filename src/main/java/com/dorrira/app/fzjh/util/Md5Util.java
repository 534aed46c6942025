/*
 * Computes an uppercase hex MD5 of a file by streaming it in 1024-byte chunks. toHex and charToHex
 * share the HEX_CHARS lookup table.
 */
package com.dorrira.app.fzjh.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    private static final char HEX_CHARS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * The high nibble is written first; masking keeps negative bytes positive, so 0x3C gives "3C"
     * and -1 gives "FF".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX_CHARS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_CHARS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Only the low 8 bits of the char are used: 'A' (0x41) gives "41", and any higher bits of a
     * wider char are dropped.
     */
    public static String charToHex(char c) {
        StringBuilder sb = new StringBuilder(2);
        sb.append(HEX_CHARS[(c & 0xf0) >>> 4]);
        sb.append(HEX_CHARS[c & 0x0f]);
        return sb.toString();
    }

    /**
     * Returns null on any failure, including a missing file. The loop stops once read returns 0 or
     * -1.
     */
    public static String fileMd5(String path) {
        MessageDigest messagedigest;
        try (InputStream is = new FileInputStream(path)) {
            byte[] buffer = new byte[1024];
            int length = -1;
            messagedigest = MessageDigest.getInstance("MD5");
            while ((length = is.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, length);
            }
            return toHex(messagedigest.digest());

        } catch (Exception ex) {
            System.out.println("error");
            return null;
        }

    }

}
