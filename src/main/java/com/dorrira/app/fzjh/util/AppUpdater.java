/*
 * Downloads an update package, checks its MD5 against expectedMd5, and hands it to the system
 * installer. download picks a directory with more than minSpaceKb free, trying the external
 * downloads directory before the internal files directory. It then shows a progress dialog and
 * starts a FileDownloader task. UpdateDownloadListener routes progress, success and error back to
 * the UI thread through the small Runnable classes. onDownloadFinished is the common endpoint: on
 * a matching hash it records the file, launches the installer and finishes the activity; otherwise
 * it shows an error dialog whose only button exits.
 */
package com.dorrira.app.fzjh.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.dorrira.app.fzjh.DownloadRecord;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.LocalFileProvider;
import com.dorrira.app.fzjh.base.R;

import java.io.File;

public class AppUpdater {
	/**
	 * Replaced through setActivity; every dialog, UI-thread post and finish call uses whichever
	 * activity is set at that moment.
	 */
	Activity activity;
    private final String versionName;
    private final String expectedMd5;
    private final int updateCode;
    private final int minSpaceKb;

    /**
     * Created only in showProgressDialog, so it stays null until download gets past its space
     * checks, which is why the listener and onDownloadFinished test it for null.
     */
    ProgressDialog progressDialog;

    private BaseDownloadTask downloadTask;
    private String filePath;

    /**
     * PENDING from construction, RUNNING once download starts the task, and FINISHED when the
     * listener sees completed, paused or error; the noSpace and error early returns in download
     * leave it PENDING.
     */
    AsyncTask.Status status;

    public AppUpdater(Activity context, String versionName, String expectedMd5, int updateCode, int minSpaceKb) {
        activity = context;
        this.versionName = versionName;
        this.expectedMd5 = expectedMd5;
        this.updateCode = updateCode;
        this.minSpaceKb = minSpaceKb;
        this.status = AsyncTask.Status.PENDING;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it while the download runs;
     * ProgressRunnable feeds it a 0–100 value.
     */
    protected void showProgressDialog() {
        progressDialog = new ProgressDialog(activity, R.style.UpdateTheme);
        progressDialog.setMessage("正在下载放置江湖" + versionName);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * A null file does nothing. From Android N on, a content URI from LocalFileProvider is used
     * with a temporary read grant, because the installer cannot open a plain file URI there; older
     * releases accept Uri.fromFile. The provider authority is the channel name plus a fixed
     * suffix, so it has to match how the provider is registered for that channel.
     */
    public static void installApk(Activity activity, File file) {

        if (file != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                data = LocalFileProvider.getUriForFile(activity, FzjhApplication.getChannel() + ".fzjh.files.provider", file);
            } else {
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    /**
     * Returns "noSpace", "error" or "success". The first two are already reported through
     * onDownloadFinished before returning, while "success" only means the task was started and the
     * real outcome arrives later through the listener. Free space is compared in KB: with
     * minSpaceKb 50000, an SD card with 40000 KB free falls through to internal storage, and if
     * that also has 50000 KB or less the result is "noSpace".
     */
    public String download(String url) {
        String rootPath;
        if (StorageUtil.getSdCardFreeKb() > minSpaceKb) {
            File externalFileDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (!externalFileDir.exists())
            {
                externalFileDir.mkdirs();
            }
            rootPath = externalFileDir.getAbsolutePath();
        } else if (StorageUtil.getInternalFreeKb(this.activity) > minSpaceKb) {
            rootPath = StorageUtil.getFilesDirPath(this.activity);
        } else {
            onDownloadFinished("noSpace");
            return "noSpace";
        }
        Log.e("UpdateTool", "rootPath = " + rootPath);
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            try {
                rootFile.mkdirs();
            } catch (Exception e) {
                Log.e("UpdateTool", e.getMessage(), e);
                onDownloadFinished("error");
                return "error";
            }
        }
        // The local name is the last URL path segment, so ".../pkg/game_2.apk" saves as
        // "game_2.apk"; anything after that final slash, including a query string, stays in the
        // name.
        String[] split = url.split("/");
        String fileName = split[split.length - 1];
        File localFile = new File(rootFile, fileName);

        // Kept in a field because onDownloadFinished, which runs later from a listener callback,
        // hashes, records and possibly deletes this file.
        this.filePath = localFile.getAbsolutePath();
        Log.d("UpdateTool", "update filePath = " + filePath);

        // The dialog is shown before the task starts so that early progress callbacks find a
        // non-null progressDialog.
        showProgressDialog();
        this.status = AsyncTask.Status.RUNNING;
        this.downloadTask = FileDownloader.getImpl().create(url);
        this.downloadTask.setPath(localFile.getAbsolutePath());
        this.downloadTask.setListener(new UpdateDownloadListener(this));
        this.downloadTask.start();

        return "success";
    }

    /**
     * Shows and dismisses dialogs, so it has to run on the UI thread; the listener posts it there
     * through runOnUiThread. Md5Util returns uppercase hex that is lowercased here, so expectedMd5
     * must be lowercase hex to match.
     */
    protected void onDownloadFinished(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result.equals("success")) {
            final String downloadedMd5 = Md5Util.fileMd5(filePath).toLowerCase();
            Log.w("UpdateTool", "cumMd5:" + downloadedMd5);
            if (expectedMd5.equals(downloadedMd5)) {
            	// DownloadRecord stores updateCode together with the file path before the
            	// installer is launched.
            	DownloadRecord.save(activity, updateCode, filePath);
                installApk(this.activity, new File(this.filePath));
                this.activity.finish();
                return;
            } else {
                // On a hash mismatch the file is deleted so a bad package is not left behind; the
                // dialog shows the generic failure text because result is still "success".
                showErrorDialog(result);
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } else {
            showErrorDialog(result);
        }
    }

    /**
     * Pausing triggers the listener's paused callback, which only sets status to FINISHED and
     * leaves the progress dialog alone; download must have created downloadTask before this is
     * called.
     */
    public void cancelDownload(boolean isTerminate) {
        downloadTask.pause();
    }

    /**
     * Any result other than "noSpace" gets the generic failure message. The dialog cannot be
     * cancelled, and its single button finishes the activity through ExitClickListener.
     */
    private void showErrorDialog(String result) {

        String msg = "新版本《放置江湖》更新失败，请稍后再试";
        if (result.equals("noSpace")) {
            msg = "存储空间不足";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.UpdateTheme);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("退出", new ExitClickListener(this));
        builder.create().show();
    }

    public AsyncTask.Status getStatus() {
        return this.status;
    }
    
}
