/*
 * Optional sharing backend that, when set, AndroidSdkProvider uses instead of its default WeChat
 * webpage share.
 */
package com.dorrira.app.fzjh.sdk;

/**
 * 分享
 */
public interface ShareInterface {
    boolean shareToWeixinFriend();
    boolean shareToWeixinFriends();
    boolean shareToWeixinCollect();
}
