/*
 * Pluggable login backend that AndroidSdkProvider forwards start, info, logout and callback-handle
 * calls to.
 */
package com.dorrira.app.fzjh.sdk;

/**
 * 登录
 */
public interface LoginInterface {
    void startLogin(final String param);
    String loginInfo();
    boolean logout();
    boolean setLoginCallBack(int nCallback);
}
