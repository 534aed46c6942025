/*
 * Static helpers: a check that compares the app's signing certificate MD5 with a fixed
 * fingerprint, lowercase hex MD5 of a byte array, DecimalFormat number formatting, and lossless
 * PNG compression of a bitmap into bytes. checkSignature depends on md5Hex for its comparison.
 */
package com.dorrira.app.fzjh.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class AppUtil
{

    /**
     * Looks up the package named by FzjhApplication.getMainProcessName(), hashes its first signing
     * certificate and compares the result with a fixed hex string, ignoring case. A mismatch or a
     * missing package both end in AndroidSdkProvider's dialog-and-exit.
     */
    public static void checkSignature(Context context)
    {
        try
        {
            Signature[] signatures = context.getPackageManager().getPackageInfo(FzjhApplication.getMainProcessName(),
                    PackageManager.GET_SIGNATURES).signatures;
            if (!"37d64950145294856b4ce293fde9edc4".equalsIgnoreCase(md5Hex(signatures[0].toByteArray())))
            {
                AndroidSdkProvider.showDialogAndExit("该应用为盗版，请去各大应用市场或官网下载！");
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e("MassUtil", e.getMessage(), e);
            AndroidSdkProvider.showDialogAndExit("系统异常，请重新启动设备。");
        }
    }

    /**
     * Each digest byte is masked to 0–255 and padded to two hex digits, so 0x0A becomes "0a"
     * rather than "a", giving 32 lowercase characters for MD5. If MD5 is unavailable, the empty
     * builder is returned as an empty string.
     */
    public static String md5Hex(byte[] source)
    {
        StringBuffer result = new StringBuffer();
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            byte[] digest = messageDigest.digest(source);
            for (int index = 0; index < digest.length; index++)
            {
                if (Integer.toHexString(0xFF & digest[index]).length() == 1)
                {
                    result.append("0").append(Integer.toHexString(0xFF & digest[index]));
                } else
                {
                    result.append(Integer.toHexString(0xFF & digest[index]));
                }
            }
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * For example, the pattern "0.00" with 3.14159 gives "3.14".
     */
    public static String formatNumber(String format, double value)
    {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }

    /**
     * 压缩位图。
     *
     * @param bitmap
     * @param recycle 是否针对当前bitmap进行回收（即执行bitmap.recycle()方法）。
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean recycle)
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
        if (recycle)
        {
            // Recycling is safe at this point because the compressed bytes are already in the
            // buffer.
            bitmap.recycle();
        }
        byte[] result = buffer.toByteArray();
        try
        {
            buffer.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
