/*
 * Stands in for the game's native library (libcocos2dlua.so) behind
 * com.dorrira.app.fzjh.jni.JniNative: the TEA cipher the game server stand-in speaks, the request
 * signature, the launch callback into LauncherActivity and the calls into the (absent) game script.
 * TEA: 16-byte ASCII key as four big-endian words, 32 rounds, ECB over 8-byte blocks of the UTF-8
 * text padded PKCS#7; cipher text is lowercase hex. Bad hex, length or padding decrypts to "".
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char NEW_KEY[] = "FzjhTeaKey2018!!";
static const char OLD_KEY[] = "FzjhTeaKey2016!!";
#define DELTA 0x9E3779B9u

static void load_key(const char *s, uint32_t k[4]) {
    int i;
    for (i = 0; i < 4; i++) {
        const unsigned char *p = (const unsigned char *) s + 4 * i;
        k[i] = ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
    }
}

static uint32_t get32(const unsigned char *p) {
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static void put32(unsigned char *p, uint32_t v) {
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static void tea_block(unsigned char *b, const uint32_t k[4], int decrypt) {
    uint32_t v0 = get32(b), v1 = get32(b + 4), sum = decrypt ? DELTA * 32 : 0;
    int i;
    for (i = 0; i < 32; i++) {
        if (decrypt) {
            v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >> 5) + k[3]);
            v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >> 5) + k[1]);
            sum -= DELTA;
        } else {
            sum += DELTA;
            v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >> 5) + k[1]);
            v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >> 5) + k[3]);
        }
    }
    put32(b, v0);
    put32(b + 4, v1);
}

/* String.getBytes("UTF-8") through JNI; returns a malloc'd buffer (NULL for a null string). */
static unsigned char *java_utf8(JNIEnv *env, jstring s, jsize *len) {
    jclass cls;
    jmethodID mid;
    jbyteArray arr;
    unsigned char *buf;
    *len = 0;
    if (s == NULL) return NULL;
    cls = (*env)->FindClass(env, "java/lang/String");
    mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    arr = (jbyteArray) (*env)->CallObjectMethod(env, s, mid, (*env)->NewStringUTF(env, "UTF-8"));
    if (arr == NULL || (*env)->ExceptionCheck(env)) return NULL;
    *len = (*env)->GetArrayLength(env, arr);
    buf = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, *len, (jbyte *) buf);
    buf[*len] = 0;
    return buf;
}

/* new String(bytes, "UTF-8") through JNI. */
static jstring new_java_string(JNIEnv *env, const unsigned char *bytes, jsize len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) bytes);
    return (jstring) (*env)->NewObject(env, cls, ctor, arr, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring tea_encrypt(JNIEnv *env, jstring text, const char *key) {
    static const char HEX[] = "0123456789abcdef";
    uint32_t k[4];
    jsize len, total, i;
    unsigned char *in = java_utf8(env, text, &len), *buf;
    char *hex;
    jstring result;
    if (in == NULL) return (*env)->ExceptionCheck(env) ? NULL : (*env)->NewStringUTF(env, "");
    total = (len / 8 + 1) * 8;
    buf = malloc(total);
    memcpy(buf, in, len);
    memset(buf + len, total - len, total - len);
    load_key(key, k);
    for (i = 0; i < total; i += 8) tea_block(buf + i, k, 0);
    hex = malloc(total * 2 + 1);
    for (i = 0; i < total; i++) {
        hex[2 * i] = HEX[buf[i] >> 4];
        hex[2 * i + 1] = HEX[buf[i] & 15];
    }
    hex[total * 2] = 0;
    result = (*env)->NewStringUTF(env, hex);
    free(in); free(buf); free(hex);
    return result;
}

static int hex_value(unsigned char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static jstring tea_decrypt(JNIEnv *env, jstring cipher, const char *key) {
    uint32_t k[4];
    jsize len, n, i;
    int pad = 0, ok = 1;
    unsigned char *in = java_utf8(env, cipher, &len), *buf;
    jstring result;
    if (in == NULL) return (*env)->ExceptionCheck(env) ? NULL : (*env)->NewStringUTF(env, "");
    if (len == 0 || len % 16 != 0) {
        free(in);
        return (*env)->NewStringUTF(env, "");
    }
    n = len / 2;
    buf = malloc(n);
    for (i = 0; i < n && ok; i++) {
        int hi = hex_value(in[2 * i]), lo = hex_value(in[2 * i + 1]);
        if (hi < 0 || lo < 0) ok = 0;
        else buf[i] = (unsigned char) (hi << 4 | lo);
    }
    if (ok) {
        load_key(key, k);
        for (i = 0; i < n; i += 8) tea_block(buf + i, k, 1);
        pad = buf[n - 1];
        if (pad < 1 || pad > 8) ok = 0;
        for (i = n - pad; ok && i < n; i++) {
            if (buf[i] != pad) ok = 0;
        }
    }
    result = ok ? new_java_string(env, buf, n - pad) : (*env)->NewStringUTF(env, "");
    free(in); free(buf);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_dorrira_app_fzjh_jni_JniNative_TeaEncrypt(JNIEnv *env, jclass cls, jstring text) {
    return tea_encrypt(env, text, NEW_KEY);
}

JNIEXPORT jstring JNICALL Java_com_dorrira_app_fzjh_jni_JniNative_OldTeaEncrypt(JNIEnv *env, jclass cls, jstring text) {
    return tea_encrypt(env, text, OLD_KEY);
}

JNIEXPORT jstring JNICALL Java_com_dorrira_app_fzjh_jni_JniNative_TeaDecrypt(JNIEnv *env, jclass cls, jstring cipher) {
    return tea_decrypt(env, cipher, NEW_KEY);
}

/* Lowercase hex MD5 of the UTF-8 bytes of nonce + time, through java.security.MessageDigest. */
JNIEXPORT jstring JNICALL Java_com_dorrira_app_fzjh_jni_JniNative_doMd5ForHttpRequest(JNIEnv *env, jclass cls,
        jstring nonce, jstring time) {
    static const char HEX[] = "0123456789abcdef";
    jsize alen, blen, i;
    unsigned char *a = java_utf8(env, nonce, &alen), *b = java_utf8(env, time, &blen), digest[16];
    char hex[33];
    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject md = (*env)->CallStaticObjectMethod(env, mdClass,
            (*env)->GetStaticMethodID(env, mdClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "MD5"));
    jbyteArray arr, out;
    if ((*env)->ExceptionCheck(env)) {
        free(a); free(b);
        return NULL;
    }
    arr = (*env)->NewByteArray(env, alen + blen);
    (*env)->SetByteArrayRegion(env, arr, 0, alen, (const jbyte *) a);
    (*env)->SetByteArrayRegion(env, arr, alen, blen, (const jbyte *) b);
    free(a); free(b);
    out = (jbyteArray) (*env)->CallObjectMethod(env, md,
            (*env)->GetMethodID(env, mdClass, "digest", "([B)[B"), arr);
    if ((*env)->ExceptionCheck(env)) return NULL;
    (*env)->GetByteArrayRegion(env, out, 0, 16, (jbyte *) digest);
    for (i = 0; i < 16; i++) {
        hex[2 * i] = HEX[digest[i] >> 4];
        hex[2 * i + 1] = HEX[digest[i] & 15];
    }
    hex[32] = 0;
    return (*env)->NewStringUTF(env, hex);
}

/* Hands (id, text) to the game script, which is absent: prints "CallFunc <id> <text>" on System.out. */
JNIEXPORT void JNICALL Java_com_dorrira_app_fzjh_jni_JniNative_CallFunc(JNIEnv *env, jclass cls, jint funcId, jstring param) {
    char prefix[32];
    jsize plen, len;
    unsigned char *text = java_utf8(env, param, &len), *line;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jclass ps = (*env)->GetObjectClass(env, out);
    snprintf(prefix, sizeof prefix, "CallFunc %d ", (int) funcId);
    plen = strlen(prefix);
    if (text == NULL) len = 4;
    line = malloc(plen + len);
    memcpy(line, prefix, plen);
    memcpy(line + plen, text != NULL ? text : (const unsigned char *) "null", len);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"),
            new_java_string(env, line, plen + len));
    free(text); free(line);
}

/* The launch check: starts the game through LauncherActivity.startGameNN, or startError on failure. */
JNIEXPORT void JNICALL Java_com_dorrira_app_fzjh_jni_JniNative_ss(JNIEnv *env, jclass cls, jobject activity) {
    jclass launcher = (*env)->FindClass(env, "com/dorrira/app/fzjh/activity/LauncherActivity");
    jmethodID start, error;
    if (launcher == NULL) return;
    start = (*env)->GetStaticMethodID(env, launcher, "startGameNN",
            "(Lcom/dorrira/app/fzjh/activity/LauncherActivity;)V");
    if (start != NULL) {
        (*env)->CallStaticVoidMethod(env, launcher, start, activity);
        if (!(*env)->ExceptionCheck(env)) return;
    }
    (*env)->ExceptionDescribe(env);
    error = (*env)->GetStaticMethodID(env, launcher, "startError",
            "(Lcom/dorrira/app/fzjh/activity/LauncherActivity;)V");
    if (error != NULL) (*env)->CallStaticVoidMethod(env, launcher, error, activity);
}

/* No game script has stored a value. */
JNIEXPORT jstring JNICALL Java_com_dorrira_app_fzjh_jni_JniNative_GetUserValue(JNIEnv *env, jclass cls, jstring key) {
    return (*env)->NewStringUTF(env, "");
}

/* No hot update has been applied. */
JNIEXPORT jstring JNICALL Java_com_dorrira_app_fzjh_jni_JniNative_UpdateManagerGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "0");
}

/* Plain data: returns a copy of key[offset, offset + length). */
JNIEXPORT jbyteArray JNICALL Java_com_dorrira_app_fzjh_jni_JniNative_quickDecrypt(JNIEnv *env, jclass cls,
        jbyteArray key, jint offset, jint length) {
    jbyte *buf;
    jbyteArray result;
    if (length < 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"), "length < 0");
        return NULL;
    }
    buf = malloc(length + 1);
    (*env)->GetByteArrayRegion(env, key, offset, length, buf);
    if ((*env)->ExceptionCheck(env)) {
        free(buf);
        return NULL;
    }
    result = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, result, 0, length, buf);
    free(buf);
    return result;
}
