/*
 * Each endpoint is fixed at class load by joining API_HOST with a path, while the ad and WeChat
 * fields are public, writable and read as empty strings until other code assigns them.
 */
package com.dorrira.app.fzjh;

/**
 * The game server's URLs, and the values the update info sets at start.
 */
public class ApiConfig {
    /**
     * All six URLs below are built from this value, so changing the host moves every endpoint at
     * once.
     */
    public static final String API_HOST = "http://api.fzjh.example";

    public static final String updateInfoUrl = API_HOST + "/android/update/info";
    public static final String uuidFetchUrl = API_HOST + "/android/uuid/fetch";
    public static final String uuidUploadUrl = API_HOST + "/android/uuid/upload";
    public static final String goodsInfoUrl = API_HOST + "/android/pay/goods";
    public static final String orderUrl = API_HOST + "/android/pay/order";
    public static final String payStatusUrl = API_HOST + "/android/pay/status";

    public static String adsType = "";
    public static String youmiAdsAppId = "";
    public static String youmiAdsAppSecret = "";
    public static String vungleAdsAppId = "";
    public static String unityAdsAppId = "";
    /**
     * WeixinManager.register reads this field when it runs, so a value assigned later does not
     * reach an API it already created.
     */
    public static String weixinAppId = "";
}
