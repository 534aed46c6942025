/*
 * Decryption is delegated to the native JniNative.TeaDecrypt; the stored context is not used by
 * decrypt.
 */
package com.dorrira.app.fzjh.util;

import android.content.Context;

import com.dorrira.app.fzjh.jni.JniNative;

public class StringDecryptor
{
    private Context context;

    public StringDecryptor(Context context)
    {
        this.context = context;
    }

    public String decrypt(String target)
    {
        return JniNative.TeaDecrypt(target);
    }
}
