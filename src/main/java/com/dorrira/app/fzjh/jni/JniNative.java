/*
 * Declares static native entry points that are implemented outside Java. Each call needs the
 * native library to be loaded first, or it throws UnsatisfiedLinkError.
 */
package com.dorrira.app.fzjh.jni;

import com.dorrira.app.fzjh.activity.LauncherActivity;

public class JniNative {
    public static native void CallFunc(int funcId, String param);

    public static native void ss(LauncherActivity activity);

    public static native String GetUserValue(String key);

    public static native String doMd5ForHttpRequest(String nonce, String time);

    public static native String TeaEncrypt(String plainText);

    public static native String TeaDecrypt(String cipherText);

    public static native String UpdateManagerGetVersion();

    /**
     * Takes raw bytes with an offset and length and returns a new byte array.
     */
    public static native byte[] quickDecrypt(byte[] key, int offset, int length);

    public static native String OldTeaEncrypt(String plainText);
}
