package com.dorrira.app.fzjh.pay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.dorrira.app.fzjh.ApiConfig;
import com.dorrira.app.fzjh.jni.JniNative;
import com.dorrira.app.fzjh.util.HttpResult;
import com.dorrira.app.fzjh.util.HttpUtil;
import com.dorrira.app.fzjh.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way to pay for an item. prepareOrder orders the item on the game server (on a worker
 * thread) and keeps the order; pay then hands that order to the payment app.
 */
public abstract class PayChannel {
	private static final String TAG = "PayChannel";

	protected final Activity activity;
	protected final String itemId;
	private boolean sandbox = false;
	private String orderId = null;

	public PayChannel(Activity activity, String itemId) {
		this.activity = activity;
		this.itemId = itemId;
	}

	/** The channel name the order request carries. */
	protected abstract String getChannelName();

	/** Reads the channel's pay parameters from the order's data; throws if one is missing. */
	protected abstract void readOrder(JSONObject data) throws JSONException;

	/** Starts paying the prepared order; handler runs on the UI thread. */
	public abstract boolean pay(Handler handler);

	/**
	 * Any earlier order is dropped first, so a failed request leaves no order behind.
	 */
	public boolean prepareOrder() {
		orderId = null;
		try {
			JSONObject body = new JSONObject();
			body.put("item", itemId);
			body.put("channel", getChannelName());
			body.put("sandbox", sandbox);
			HttpResult result = HttpUtil.signedRequest(ApiConfig.orderUrl, "POST",
					null, "UTF-8", JniNative.TeaEncrypt(body.toString()));
			if (result == null || TextUtils.isEmpty(result.content)) {
				Log.w(TAG, "order: no response");
				return false;
			}
			JSONObject response = new JSONObject(JniNative.TeaDecrypt(result.content));
			int errorCode = response.getInt("errcode");
			if (errorCode != 0) {
				Log.w(TAG, "order refused: " + errorCode + " " + response.optString("errmsg"));
				return false;
			}
			JSONObject data = response.getJSONObject("data");
			String id = data.getString("order_id");
			readOrder(data);
			orderId = id;
		} catch (JSONException e) {
			Log.e(TAG, "order: bad response", e);
			return false;
		}
		return isOrderValid();
	}

	public boolean isOrderValid() {
		return !TextUtils.isEmpty(orderId);
	}

	public String getOrderId() {
		return orderId;
	}

	public boolean isAvailable() {
		return true;
	}

	public void setSandbox(boolean sandbox) {
		this.sandbox = sandbox;
	}

	public boolean isSandbox() {
		return sandbox;
	}
}
