/*
 * Reports free space in KB on the internal files directory and on external storage through StatFs,
 * and also provides directory paths, a mount check and a quiet close helper. AppUpdater uses the
 * two free-space methods to decide where to save its download.
 */
package com.dorrira.app.fzjh.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class StorageUtil
{

    /**
     * 获得内存中空闲的空间。
     *
     * @param context
     */
    public static long getInternalFreeKb(Context context)
    {
        long blockSize = 0;
        long freeBlocks = 0;
        try
        {
            File path = new File(StorageUtil.getFilesDirPath(context));
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            freeBlocks = stat.getAvailableBlocks();
        } catch (Exception e)
        {
            Log.e("StorageUtil", e.toString());
            e.printStackTrace();
        }
        // Both factors are long, so the byte product is computed in 64 bits before dividing down
        // to KB.
        return blockSize * freeBlocks / 1024;
    }

    /**
     * 获取SDCARD中空闲的存储空间，单位KB.
     */
    public static long getSdCardFreeKb()
    {
        long freeKb = 0;
        try
        {
            File path = new File(getSdCardPath());
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // The block count is widened to long by blockSize: 2000000 blocks of 4096 bytes gives
            // 8000000 KB.
            freeKb = stat.getAvailableBlocks() * blockSize / 1024;
            Log.i("StorageUtil", "getSDCardFreeMemoryByKB() freeKb = " + freeKb);
        } catch (Exception e)
        {
            Log.e("StorageUtil", e.toString());
            e.printStackTrace();
        }
        return freeKb;
    }

    /**
     * 取得SDCARD目录。
     */
    public static String getSdCardPath()
    {
        // Returns the path whether or not the storage is mounted; isSdCardMounted is the separate
        // check for that.
        File file = Environment.getExternalStorageDirectory();
        return file.getAbsolutePath();
    }

    /**
     * 取得手机内部存储空间的files目录。
     *
     * @param context
     */
    public static String getFilesDirPath(Context context)
    {
        // Goes through the application context, so the directory is the same whichever component
        // passes its context in.
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 判断sdcard是否存在。
     */
    public static boolean isSdCardMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 关闭当前流。
     *
     * @param stream
     */
    public static final void closeQuietly(Closeable stream)
    {
        try
        {
            if (stream != null)
            {
                stream.close();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
