package com.dorrira.app.fzjh.pay;

import android.app.Activity;
import android.os.Handler;

import com.dorrira.app.fzjh.WeixinManager;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat Pay: the order becomes a PayReq. WeChat answers through WXPayEntryActivity.onResp; the
 * paid state comes from the server.
 */
public class WeixinPayChannel extends PayChannel {
	private PayReq req;

	public WeixinPayChannel(Activity activity, String itemId) {
		super(activity, itemId);
	}

	@Override
	protected String getChannelName() {
		return "weixin";
	}

	@Override
	protected void readOrder(JSONObject data) throws JSONException {
		PayReq r = new PayReq();
		r.appId = data.getString("appid");
		r.partnerId = data.getString("partnerid");
		r.prepayId = data.getString("prepayid");
		r.packageValue = data.getString("package");
		r.nonceStr = data.getString("noncestr");
		r.timeStamp = data.getString("timestamp");
		r.sign = data.getString("sign");
		req = r;
	}

	/** False when WeChat is missing or refuses the request. */
	@Override
	public boolean pay(Handler handler) {
		return WeixinManager.getApi().sendReq(req);
	}

	@Override
	public boolean isAvailable() {
		return WeixinManager.getApi().isWXAppInstalled();
	}
}
