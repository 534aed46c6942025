// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a shared web page.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0;
    }
}
