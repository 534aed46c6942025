/*
 * Shares a web page to WeChat. It wraps the URL in a webpage object and builds a message with the
 * title, the description and a thumbnail compressed from a bundled drawable. It then tags the
 * request with a timestamped transaction id and sends it through the API held by WeixinManager.
 * Between steps it reports progress labels to the SDK provider.
 */
package com.dorrira.app.fzjh.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.dorrira.app.fzjh.WeixinManager;
import com.dorrira.app.fzjh.base.R;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.util.AppUtil;

public class WeChatShare {
    /**
     * With a null prefix the result is just the millisecond count. With prefix "webpage" and 123
     * ms it gives "webpage123".
     */
    private static String appendTimestamp(String prefix) {
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }

    /**
     * 分享网页
     *
     * @param ctx        {@link Context}
     * @param address    网址
     * @param title      标题
     * @param text       正文内容
     * @param wechatType 微信分享场景
     */
    public static boolean shareWebpage(Context ctx, String address, String title, String text, int wechatType) {
        AndroidSdkProvider.WeiXin_CallFunc("构建微信网页对象");
        IWXAPI wxapi = WeixinManager.getApi();

        AndroidSdkProvider.WeiXin_CallFunc("设置链接");
        WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = address;

        AndroidSdkProvider.WeiXin_CallFunc("传递消息内容");

        AndroidSdkProvider.WeiXin_CallFunc("分享内容的传送");
        WXMediaMessage msg = new WXMediaMessage(obj);
        msg.title = title;
        msg.description = text;
        Bitmap thumb = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.share_main_photo);
        // The second argument to compressBitmap is passed as true.
        msg.thumbData = AppUtil.compressBitmap(thumb, true);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each request its own transaction id.
        req.transaction = appendTimestamp("webpage");
        req.message = msg;
        // wechatType picks the WeChat share scene and is passed through unchecked.
        req.scene = wechatType;

        AndroidSdkProvider.WeiXin_CallFunc("接收返回结果");
        // Returns sendReq's boolean, which tells whether the request was dispatched, not whether
        // the share finished.
        return wxapi.sendReq(req);
    }
}
