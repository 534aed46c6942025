/*
 * Sends HTTP requests with HttpURLConnection and wraps each response in an HttpResult. The three
 * request builders fill the same identity headers from AndroidSdkProvider and differ in the uuid
 * source and in the nouce, sig, time, hotver and userid values. Each builder then hands off to
 * execute when content is empty, or to executeWithBody otherwise. Only signedRequest advances the
 * shared static s_counter and signs it through buildNonceAndSig. Both executors copy the
 * response's Date header into lastServerTime once the body has been read.
 */
package com.dorrira.app.fzjh.util;

import android.text.TextUtils;

import com.dorrira.app.fzjh.jni.JniNative;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Set;

/** HTTP工具类 */
public class HttpUtil {
	/**
	 * Added to s_counter on each signedRequest; at four decimals it is the smallest step the
	 * "#0.0000" format can show.
	 */
	private static final double s_basecounter = 0.0001;
	/**
	 * Sent as the signed "time" value; from the default 0.0 the first signedRequest sends "0.0001"
	 * and the second "0.0002".
	 */
	public static double s_counter;

	/**
	 * Epoch milliseconds from the last response's Date header, or 0 if the header was absent; left
	 * unchanged when a request throws before its body is read.
	 */
	public static long lastServerTime;

	/** 签名请求POST或者GET */
	public static HttpResult signedRequest(String url, String method, HashMap<String, String> headers, String charset, String content) {

		// 构建URL
		URL httpUrl;
		// Stays null only when the URL is malformed; execute and executeWithBody always return an
		// HttpResult object.
		HttpResult result = null;
		try {
			httpUrl = new URL(url);

			// headers
			if (headers == null) {
				// A map passed in by the caller is changed in place, so the added headers remain
				// in it afterwards and replace any same-named entries.
				headers = new HashMap<String, String>();
			}
			headers.put("uuid", AndroidSdkProvider.getIdfv());
			headers.put("userid", JniNative.GetUserValue("userid"));
			headers.put("channel", AndroidSdkProvider.getChannel());
			headers.put("pkname", AndroidSdkProvider.getPackageName());
			headers.put("pksig", AndroidSdkProvider.getSignature());
			headers.put("platform", AndroidSdkProvider.getPlatformName());

			// 计算之
			DecimalFormat df = new DecimalFormat("#0.0000");
			// The counter is advanced before formatting so that the string passed to the signature
			// is exactly the one sent as "time".
			s_counter += s_basecounter;
			String strCounter = df.format(s_counter);
			String[] nonceAndSig;
			nonceAndSig = buildNonceAndSig(strCounter);
			headers.put("nouce", nonceAndSig[0]);
			headers.put("sig", nonceAndSig[1]);
			headers.put("time", strCounter);
			headers.put("device", AndroidSdkProvider.getDevInfo());
			headers.put("ver", AndroidSdkProvider.getVersion());
			headers.put("hotver", JniNative.UpdateManagerGetVersion());
			Log.w("http", headers.toString());
			// TextUtils.isEmpty treats both null and "" as no body, so such requests never open an
			// output stream.
			if (TextUtils.isEmpty(content)) {
				result = execute(httpUrl, method, headers, charset);
			} else {
				result = executeWithBody(httpUrl, method, headers, charset, content);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 明文请求 */
	public static HttpResult plainRequest(String url, String method, HashMap<String, String> headers, String charset, String content) {

		// 构建URL
		URL httpUrl;
		HttpResult result = null;
		try {
			httpUrl = new URL(url);

			// headers
			if (headers == null) {
				headers = new HashMap<String, String>();
			}
			headers.put("uuid", AndroidSdkProvider.getIdfv());
			headers.put("device", AndroidSdkProvider.getDevInfo());
			headers.put("ver", AndroidSdkProvider.getVersion());
			headers.put("channel", AndroidSdkProvider.getChannel());
			headers.put("pkname", AndroidSdkProvider.getPackageName());
			headers.put("pksig", AndroidSdkProvider.getSignature());
			headers.put("platform", AndroidSdkProvider.getPlatformName());
			// The signing fields are sent as "" or "0" rather than left out, and s_counter is not
			// touched, so plain requests leave the signed sequence unchanged.
			headers.put("nouce", "");
			headers.put("sig", "");
			headers.put("time", "0");
			headers.put("hotver", "0");
			headers.put("userid", "");
			Log.w("http", headers.toString());
			// 执行请求
			if (TextUtils.isEmpty(content)) {
				result = execute(httpUrl, method, headers, charset);
			} else {
				result = executeWithBody(httpUrl, method, headers, charset, content);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 用设备信息生成的uuid发送请求 */
	public static HttpResult deviceRequest(String url, String method, HashMap<String, String> headers, String charset, String content) {

		// 构建URL
		URL httpUrl;
		HttpResult result = null;
		try {
			httpUrl = new URL(url);

			// headers
			if (headers == null) {
				headers = new HashMap<String, String>();
			}
			// Same headers as plainRequest, except that the uuid comes from getUuidByDeviceInfo
			// instead of getIdfv.
			headers.put("uuid", AndroidSdkProvider.getUuidByDeviceInfo());
			headers.put("device", AndroidSdkProvider.getDevInfo());
			headers.put("ver", AndroidSdkProvider.getVersion());
			headers.put("channel", AndroidSdkProvider.getChannel());
			headers.put("pkname", AndroidSdkProvider.getPackageName());
			headers.put("pksig", AndroidSdkProvider.getSignature());
			headers.put("platform", AndroidSdkProvider.getPlatformName());
			headers.put("nouce", "");
			headers.put("sig", "");
			headers.put("time", "0");
			headers.put("hotver", "0");
			headers.put("userid", "");
			Log.w("http", headers.toString());
			// 执行请求
			if (TextUtils.isEmpty(content)) {
				result = execute(httpUrl, method, headers, charset);
			} else {
				result = executeWithBody(httpUrl, method, headers, charset, content);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 构建nonce和签名 */
	private static String[] buildNonceAndSig(String strCounter) {
		// 随机一个nouce
		String[] data = new String[2];
		StringBuilder nonce = new StringBuilder();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			// nextInt(57) yields 0..56, giving codes 65..121: 65-90 are 'A'-'Z' and 97-121 are
			// 'a'-'y'. Codes 91-96 and 'e' are drawn again, so 'z' never appears.
			int tmp = 65 + random.nextInt(57);
			while ((tmp > 90 && tmp < 97) || tmp == 'e') {
				tmp = 65 + random.nextInt(57);
			}
			// 跳过大小写字母之间的符号以及'e'
			nonce.append((char) tmp);
		}
		data[0] = nonce.toString();
		// The signature input is the nonce plus the same counter string that signedRequest sends
		// as "time".
		data[1] = JniNative.doMd5ForHttpRequest(data[0], strCounter);
		return data;
	}

	/** 执行没有请求体的请求 */
	public static HttpResult execute(URL url, String method, HashMap<String, String> headers, String charset) {

		Log.w("HttpUtil", "request url = " + url.toString());

		// 执行结果
		HttpResult result = new HttpResult();

		// Declared outside the try block so that finally can close the reader and disconnect even
		// when an earlier step throws.
		HttpURLConnection connection = null;
		InputStreamReader in = null;
		StringBuffer content = new StringBuffer();
		try {
			// 打开连接
			connection = (HttpURLConnection) url.openConnection();

			// 设置超时
			connection.setConnectTimeout(10 * 1000);
			// 设置请求方法
			connection.setRequestMethod(method);

			// 添加headers http
			if (headers != null) {
				Set<String> keys = headers.keySet();
				for (String key : keys) {
					String value = headers.get(key);
					connection.addRequestProperty(key, value);
				}
			}

			// 建立链接
			connection.connect();

			// 接受返回结果
			int code = connection.getResponseCode();
			String message = connection.getResponseMessage();

			Log.w("HttpUtil", url + " " + method + " " + code + " " + message);
			// Kept even when an error status makes getInputStream throw.
			result.code = code;
			result.message = message;

			// 读取内容
			InputStream is = connection.getInputStream();
			// 解析返回的内容
			charset = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
			in = new InputStreamReader(is, charset);

			int readlen;
			char buffer[] = new char[4096];
			// read returns -1 at end of stream; only the first readlen chars of each 4096-char
			// chunk are copied, so a short final read adds nothing left over from the previous
			// chunk.
			while ((readlen = in.read(buffer)) > 0) {
				for (int i = 0; i < readlen; i++) {
					content.append(buffer[i]);
				}
			}

			// 服务器时间
			long serverTimeMillis = connection.getDate();

			java.util.Date date = new java.util.Date(serverTimeMillis);

			// The hour, minute and second are shown in the device's default time zone.
			Log.w("HttpUtil", date.getHours() + "时" + date.getMinutes() + "分" + date.getSeconds() + "秒");

			lastServerTime = date.getTime();

			// 封装结果
			result.content = content.toString();

		} catch (Exception e) {
			// Every failure is only logged. If it happens before the status line is read, code
			// stays 0 and message stays null; in every failure case content stays null.
			Log.e("HttpUtil", e.toString(), e);
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, releasing the response stream and the connection.
			StorageUtil.closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/** 执行带请求体的请求 */
	public static HttpResult executeWithBody(URL url, String method, HashMap<String, String> headers, String charset, String content) {

		Log.w("HttpUtil", "request url = " + url.toString() + " content = " + content);

		// 执行结果
		HttpResult result = new HttpResult();

		HttpURLConnection connection = null;
		InputStreamReader in = null;
		StringBuffer contentResult = new StringBuffer();
		try {
			// 打开连接
			connection = (HttpURLConnection) url.openConnection();

			// 设置超时
			connection.setConnectTimeout(10 * 1000);
			// 设置请求方法
			connection.setRequestMethod(method);

			// 添加headers http
			if (headers != null) {
				Set<String> keys = headers.keySet();
				for (String key : keys) {
					String value = headers.get(key);
					connection.addRequestProperty(key, value);
				}
			}
			connection.setDoInput(true);
			// Output must be enabled before connect() so that getOutputStream can be used to send
			// the body.
			connection.setDoOutput(true);

			// 建立链接
			connection.connect();

			// http body
			OutputStream out = connection.getOutputStream();
			// The resolved charset decodes only the response; the request body goes through an
			// OutputStreamWriter created without a charset, which means the platform default.
			charset = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(out));
			pw.write(content);
			// Closing the writer flushes the body and closes the connection's output stream before
			// getResponseCode waits for the reply.
			pw.close();

			// 接受返回结果
			int code = connection.getResponseCode();
			String message = connection.getResponseMessage();

			Log.w("HttpUtil", url + " " + method + " " + code + " " + message);
			// Kept even when an error status makes getInputStream throw.
			result.code = code;
			result.message = message;

			// 读取内容
			InputStream is = connection.getInputStream();
			// 解析返回的内容
			in = new InputStreamReader(is, charset);

			int readlen;
			char buffer[] = new char[4096];
			while ((readlen = in.read(buffer)) > 0) {
				// Each chunk is also passed to Log.hex with its real length before it is appended.
				Log.hex("http", buffer, readlen);
				for (int i = 0; i < readlen; i++) {
					contentResult.append(buffer[i]);
				}
			}

			// 服务器时间
			long serverTimeMillis = connection.getDate();

			java.util.Date date = new java.util.Date(serverTimeMillis);

			Log.w("HttpUtil", date.getHours() + "时" + date.getMinutes() + "分" + date.getSeconds() + "秒");

			lastServerTime = date.getTime();

			// 封装结果
			result.content = contentResult.toString();

		} catch (Exception e) {
			// Same failure handling as execute: content stays null, and code and message keep
			// whatever had been set.
			Log.e("HttpUtil", e.toString(), e);
			e.printStackTrace();
		} finally {
			StorageUtil.closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
}
