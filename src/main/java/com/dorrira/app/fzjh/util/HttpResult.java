/*
 * Holds one HTTP response from HttpUtil: status code, status message, body as text and optional
 * raw bytes; toString prints only the byte length.
 */
package com.dorrira.app.fzjh.util;

public class HttpResult {
    /** 返回的状态码*/
    public int code;
    /** 返回的消息*/
    public String message;
    /** 返回的内容*/
    public String content;
    /** 返回的二进制数据 */
    public byte[] data;

    @Override
    public String toString() {
        return "code=" + code + ",message=" + message + ",content=" + content + "," + (data == null ? "byte=" + null :("byte length=" + data.length));
    }
}
