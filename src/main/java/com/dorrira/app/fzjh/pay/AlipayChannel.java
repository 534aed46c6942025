package com.dorrira.app.fzjh.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.dorrira.app.fzjh.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alipay: the order's pay string goes to the Alipay client, which blocks, so pay must run on a
 * worker thread. Its result map is sent to the handler as MSG_PAY_RESULT.
 */
public class AlipayChannel extends PayChannel {
	public static final int MSG_PAY_RESULT = 4001;

	private String orderInfo;

	public AlipayChannel(Activity activity, String itemId) {
		super(activity, itemId);
	}

	@Override
	protected String getChannelName() {
		return "alipay";
	}

	@Override
	protected void readOrder(JSONObject data) throws JSONException {
		orderInfo = data.getString("order_info");
	}

	@Override
	public boolean pay(Handler handler) {
		PayTask task = new PayTask(activity);
		Map<String, String> result = task.payV2(orderInfo, true);
		Log.w("AlipayChannel", "pay result = " + result);
		Message msg = handler.obtainMessage();
		msg.what = MSG_PAY_RESULT;
		msg.obj = result;
		handler.sendMessage(msg);
		return true;
	}
}
