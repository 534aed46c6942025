// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the message a share request carries.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }
}
