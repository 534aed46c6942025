/*
 * Contract for converting a string, or a byte array with a given length.
 */
package com.dorrira.app.gamewatcher.util;

public interface Cipher {

    public String convertString(String s);

    public byte[] convertBytes(byte[] bytes, int length);
}
