package com.dorrira.app.fzjh;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the WeChat API for the app id the update info gave.
 */
public class WeixinManager {
    private static IWXAPI api;

    public static void register(Context context) {
        api = WXAPIFactory.createWXAPI(context, ApiConfig.weixinAppId, true);
        api.registerApp(ApiConfig.weixinAppId);
    }

    public static IWXAPI getApi() {
        return api;
    }
}
