/*
 * Plain holder for an HTTP status, reason text and body, filled as text or bytes, with a debugging
 * string form.
 */
package com.dorrira.app.gamewatcher.util;

public class HttpResponse {
    public int code;
    public String message;
    public String content;
    public byte[] bytes;

    @Override
    public String toString() {
        // When bytes is null this prints "byte=null"; otherwise it prints only the array length,
        // never the contents.
        return "code=" +code + ",message=" +message
                + ",content=" +content +","+((bytes==null) ? "byte=" +bytes : "byte length=" + bytes.length);
    }
}
