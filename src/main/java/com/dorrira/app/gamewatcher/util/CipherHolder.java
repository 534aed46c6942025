/*
 * Holds one global Cipher shared by all callers; while it is null, both conversions return their
 * input unchanged.
 */
package com.dorrira.app.gamewatcher.util;

public class CipherHolder {

    public static Cipher cipher = null;

    public static String convertString(String instr){

        return cipher != null ? cipher.convertString(instr) : instr;

    }

    public static byte[] convertBytes(byte[] bytes, int length){

        return cipher != null ? cipher.convertBytes(bytes, length) : bytes;
    }
}
