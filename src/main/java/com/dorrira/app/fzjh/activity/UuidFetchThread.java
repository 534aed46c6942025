/*
 * Background step that makes sure a device uuid is stored before JniNative.ss is called. A uuid
 * already in AppPrefs skips the network. Otherwise a uuid is fetched, uploaded as an encrypted
 * new_uuid JSON, and saved only after the upload returns errcode 0. Any failure posts
 * UuidFailureRunnable to the main handler and returns without calling JniNative.ss.
 */
package com.dorrira.app.fzjh.activity;

import android.text.TextUtils;

import com.dorrira.app.fzjh.ApiConfig;
import com.dorrira.app.fzjh.AppPrefs;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.jni.JniNative;
import com.dorrira.app.fzjh.util.HttpResult;
import com.dorrira.app.fzjh.util.HttpUtil;
import com.dorrira.app.fzjh.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class UuidFetchThread extends Thread {
    final LauncherActivity activity;

    UuidFetchThread(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean isFailed = false;
        String uuid = AppPrefs.getUuid(activity);
        Log.w(LauncherActivity.TAG, "uuid = " + uuid);
        if (TextUtils.isEmpty(uuid)) {
            HttpResult result = HttpUtil.deviceRequest(ApiConfig.uuidFetchUrl, "GET", null, "UTF-8", "");
            // A missing response or an empty body counts as failure, as do a nonzero errcode and
            // unparsable JSON below.
            if (result == null || TextUtils.isEmpty(result.content)) {
                isFailed = true;
            } else {
                String dec = JniNative.TeaDecrypt(result.content);
                Log.w(LauncherActivity.TAG, "content = " + dec);
                try {
                    JSONObject jsonObject = new JSONObject(dec);
                    int code = jsonObject.getInt("errcode");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            // getString throws when uuid is missing, and the catch below turns
                            // that into a failure.
                            uuid = data.getString("uuid");
                        }
                        if (TextUtils.isEmpty(uuid)) {
                            isFailed = true;
                        }
                    } else {
                        isFailed = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isFailed = true;
                }
            }
            Log.w(LauncherActivity.TAG, "uuid = " + uuid);
            if (!isFailed) {
                String value = "{\"new_uuid\": \"" + uuid + "\"}";
                Log.w(LauncherActivity.TAG, "upload content = " + value);
                value = JniNative.OldTeaEncrypt(value);
                Log.w(LauncherActivity.TAG, "upload content = " + value);
                result = HttpUtil.deviceRequest(ApiConfig.uuidUploadUrl, "POST", null, "UTF-8", value);
                if (result == null || TextUtils.isEmpty(result.content)) {
                    isFailed = true;
                } else {
                    value = JniNative.TeaDecrypt(result.content);
                    Log.w(LauncherActivity.TAG, "content = " + value);
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        int code = jsonObject.getInt("errcode");
                        if (code == 0) {
                            // Because the uuid is saved only after a successful upload, a failed
                            // upload stores nothing, and the next launch fetches again.
                            AppPrefs.saveUuid(activity, uuid);
                            Log.w(LauncherActivity.TAG, "contentuuid = " + uuid);
                        } else {
                            isFailed = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isFailed = true;
                    }
                }
            }
            // The alert is posted to the main handler because this runs off the UI thread; the
            // return skips JniNative.ss.
            if (isFailed) {
                FzjhApplication.getMainHandler().post(new UuidFailureRunnable(this));
                return;
            }
        }
        // Reached with a cached uuid or right after a new uuid has been saved.
        JniNative.ss(activity);
    }

}
