/*
 * Drives the purchase of one item. It loads goods details from the server, lets the user pick
 * Alipay or WeChat Pay, prepares an order, hands off to the payment app, then polls the server for
 * the order's status and shows the result. Network work runs on a dedicated HandlerThread through
 * workHandler, and results return to the UI thread through handler and posted runnables. Fields
 * such as goodsLoaded, orderId and gotoPay are written on the worker and read on the UI thread.
 * gotoPay is set when payment launches and consumed in onResume, which starts the status query.
 */
package com.dorrira.app.fzjh.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.dorrira.app.fzjh.ApiConfig;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.R;
import com.dorrira.app.fzjh.WeixinManager;
import com.dorrira.app.fzjh.pay.AlipayChannel;
import com.dorrira.app.fzjh.pay.PayChannel;
import com.dorrira.app.fzjh.pay.PayConfirmDialog;
import com.dorrira.app.fzjh.pay.PayItem;
import com.dorrira.app.fzjh.pay.PayItemView;
import com.dorrira.app.fzjh.pay.WeixinPayChannel;
import com.dorrira.app.fzjh.jni.JniNative;
import com.dorrira.app.fzjh.util.AppUtil;
import com.dorrira.app.fzjh.util.HttpResult;
import com.dorrira.app.fzjh.util.HttpUtil;
import com.dorrira.app.fzjh.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements
        IWXAPIEventHandler {
	private IWXAPI wxApi;
	private Toast toast;

	/**
	 * A single progress dialog is reused for loading, order preparation and status queries. It is
	 * created in onCreate only when an item id is present, so the helpers check it for null.
	 */
	ProgressDialog progressDialog = null;
	LinearLayout optionsLayout;
	/**
	 * The result dialog from PayResultHandler is kept so that a new result replaces the previous
	 * dialog instead of stacking on it.
	 */
	PayConfirmDialog payDialog = null;

	ImageView icon ;
	TextView titleText;
	TextView nameText;
	TextView priceText;
	TextView errorText;
	View resultView;
	Button testModeButton;

	/**
	 * Set by loadGoodsInfo on the worker thread once name and price are parsed; UpdateViewRunnable
	 * reads it to choose between the goods view and the error text.
	 */
	boolean goodsLoaded = false;
	String goodsName;
	String goodsPrice;

	PayItemView alipayOption;
	PayItemView weixinOption;
	Button payButton;
	/**
	 * Index into payChannels: -1 means none chosen, 0 Alipay, 1 WeChat Pay. startPay and launchPay
	 * index with it directly, so they need 0 or 1.
	 */
	int selectedPosition = -1;

	private String itemId;
	/**
	 * True from the moment a valid order is handed to a payment app until onResume turns it into a
	 * status query; it is also saved across recreation.
	 */
	private boolean gotoPay = false;

	/**
	 * Message codes for PayWorkHandler; codes 1 (startPay) and 2 (launchPay) have no constant
	 * here.
	 */
	private static final int MSG_GET_GOODS_INFO = 0;
	private static final int MSG_QUERY_STATUS = 3;

	private HandlerThread payThread;
	Handler workHandler;

	/**
	 * The order being paid, taken from the channel in launchPay or restored from saved state;
	 * queryPayStatus sends it to the server.
	 */
	private String orderId = null;

	ArrayList<PayItem> payChannels;

	/**
	 * The bundle from onCreate is kept so UpdateViewRunnable can re-read the saved selection after
	 * goods load.
	 */
	Bundle savedState;
	/**
	 * Created during construction without a looper argument, so it binds to the thread
	 * constructing the activity, the UI thread. It shows results and runs posted view updates.
	 */
	private Handler handler = new PayResultHandler(this);

    /**
     * Runs on the pay thread. It posts the item id, encrypted through JniNative, to the goods
     * endpoint and parses the decrypted JSON, trying up to three times. A null or empty response,
     * a non-zero errcode or a JSON error just moves on to the next attempt. UpdateViewRunnable is
     * posted exactly once at the end; its title and methods stay null unless an attempt got that
     * far.
     */
    final void loadGoodsInfo() {
    	int network_try = 3;
    	String yuanbao = null;
    	String[] methods = null;
    	while (!goodsLoaded && network_try > 0) {
    		network_try -= 1;
	    	String body = "{\"key\":\"" + itemId + "\"}";
	    	String content = JniNative.TeaEncrypt(body);
	    	Log.w("WXPayEntryActivity", "content = " + content);
	    	HttpResult result = HttpUtil.signedRequest(ApiConfig.goodsInfoUrl, "POST",
	                null, "UTF-8", content);
	    	if (result != null && 
	    		TextUtils.isEmpty(result.content) == false) {
	    		Log.w("WXPayEntryActivity", result.content);
	            Log.w("WXPayEntryActivity", "decode: " + JniNative.TeaDecrypt(result.content));
	    		try {
	                JSONObject responseBody = new JSONObject(JniNative.TeaDecrypt(result.content));
	                int errorCode = responseBody.getInt("errcode");
	                if (errorCode == 0) {
	                	JSONArray array;
						JSONObject data = responseBody.getJSONObject("data");
	                	JSONObject goods = data.getJSONObject("goods");
                		goodsName = goods.getString("name");
                		double price = goods.getDouble("real_price");
                		goodsPrice = "¥" + AppUtil.formatNumber("#######0.00", price);
                		// goodsLoaded is set before the optional fields are read. A JSON error
                		// while reading yuanbao or pay still ends the loop, with the goods shown
                		// and only whatever yuanbao and methods held before the error.
                		goodsLoaded = true;
                		if (data.has("yuanbao")) {
                			yuanbao = data.getString("yuanbao");
                		}
                		if (data.has("pay")) {
                			array = data.getJSONArray("pay");
                			if (array != null) {
			                	methods = new String[array.length()];
			                	for (int i = 0; i < array.length(); i += 1) {
			                		methods[i] = array.getString(i);
			                	}
                			}
                		}
	                	break;
		            }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	    	}
    	}

    	handler.post(new UpdateViewRunnable(this, yuanbao, methods));
    }

    /**
     * Runs on the pay thread for a payment request. It shows the loading dialog, asks the selected
     * channel to prepare an order and, on success, launches payment in the same thread; on failure
     * it posts OrderFailedRunnable.
     */
    final void startPay() {
		FzjhApplication.getMainHandler().post(new ShowLoadingRunnable(this));
    	
		PayChannel channel = payChannels.get(selectedPosition).channel;
		if (channel.prepareOrder()) {
			launchPay();
		}
		else {
			handler.post(new OrderFailedRunnable(this));
		}
    }

	/**
	 * Does nothing unless the selected channel reports a valid order. gotoPay and orderId are set
	 * before pay() so that returning from the payment app makes onResume query this order. Alipay
	 * hides the progress dialog before paying; WeChat Pay hides it afterwards and warns if pay()
	 * reports the app could not be opened.
	 */
	final void launchPay() {
		PayChannel channel = payChannels.get(selectedPosition).channel;
		if (channel.isOrderValid()) {
			gotoPay = true;
			orderId = channel.getOrderId();
			if (channel instanceof AlipayChannel) {
				FzjhApplication.getMainHandler().post(new DismissProgressRunnable(this));

				channel.pay(handler);
			} else {
				boolean launched = channel.pay(handler);
				FzjhApplication.getMainHandler().post(new WeixinUnavailableRunnable(this, launched));
			}
		}
	}

	/**
	 * Polls the payment status endpoint up to three times, sleeping two seconds before each
	 * request, so a full run takes at least six seconds. Status starts at 1 and changes only on a
	 * successful response, and 4 or higher stops polling early. The last status is always sent to
	 * PayResultHandler as message 4000; for example, replies of 2 and then 4 stop after the second
	 * poll and report paid.
	 */
	final void queryPayStatus() {
		handler.post(new ShowQueryStatusRunnable(this));

		int network_try = 3;
		int status = 1;
		while (status != 5 && network_try > 0) {
    		network_try -= 1;
	    	String body = "{\"order_id\":\"" + orderId + "\"}";
	    	String content = JniNative.OldTeaEncrypt(body);
	        try {
				// An interrupted sleep is only logged, and the request still goes out.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	HttpResult result = HttpUtil.signedRequest(ApiConfig.payStatusUrl, "POST",
	                null, "UTF-8", content);
	    	if (result != null && 
	    		TextUtils.isEmpty(result.content) == false) {

	    		Log.w("WXPayEntryActivity", result.content);
	            Log.w("WXPayEntryActivity", JniNative.TeaDecrypt(result.content));

	            try {
	                JSONObject responseBody = new JSONObject(JniNative.TeaDecrypt(result.content));
	                int errorCode = responseBody.getInt("errcode");
	                if (errorCode == 0) {
						JSONObject data = responseBody.getJSONObject("data");
	                	status = data.getInt("pay_status");
	                	if (status >= 4) {
	                		break;
	                	}
		            }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	    	}
    	}

    	Message msg = handler.obtainMessage();
    	msg.what = 4000;
    	msg.obj = status;
    	handler.sendMessage(msg);
	}

	/**
	 * getLooper() gives a usable looper only after start(); onDestroy quits this thread.
	 */
	private void initWorkThread() {
		payThread = new HandlerThread("pay_thread");
		payThread.start();
		workHandler = new PayWorkHandler(this, payThread.getLooper());
	}

	/**
	 * Builds the two options in a fixed order, Alipay at index 0 and WeChat Pay at index 1;
	 * selectedPosition, initViews and the click listeners rely on these indices. Each channel
	 * receives itemId, so this must run after itemId is read.
	 */
	private void initPayChannels() {
		payChannels = new ArrayList<PayItem>();
		PayChannel alipayChannel = new AlipayChannel(this, itemId);
		PayChannel weixinChannel = new WeixinPayChannel(this, itemId);

		PayItem alipay = new PayItem();
		alipay.type = 0;
		alipay.title = "支付宝";
		alipay.subtitle = "数亿用户都在用，安全可托付";
		alipay.channel = alipayChannel;
		alipay.icon = getResources().getDrawable(R.drawable.ic_plugin_alipay);
		payChannels.add(alipay);

		PayItem weixin = new PayItem();
		weixin.type = 1;
		weixin.title = "微信支付";
		weixin.subtitle = "亿万用户的选择，更快更安全";
		weixin.channel = weixinChannel;
		weixin.icon = getResources().getDrawable(R.drawable.ic_plugin_weixin);
		payChannels.add(weixin);
	}

	/**
	 * Needs payChannels already built, since it binds items 0 and 1. The pay button starts
	 * disabled until an option row is clicked or a saved selection is restored.
	 */
	private void initViews() {
		icon = findViewById(R.id.goods_icon);
		nameText = findViewById(R.id.goods_name);
		priceText = findViewById(R.id.price);
		optionsLayout = findViewById(R.id.options);
		payButton = findViewById(R.id.pay_btn);
		errorText = findViewById(R.id.error_text);
		resultView = findViewById(R.id.result_view);
		testModeButton = findViewById(R.id.test_mode_btn);
		titleText = findViewById(R.id.header_title);

		payButton.setEnabled(false);
		payButton.setOnClickListener(new PayClickListener(this));

		alipayOption = new PayItemView(optionsLayout);
		alipayOption.bind(payChannels.get(0));

		View line = new View(this);
		line.setBackgroundColor(0xffeeeeee);
		// Adds a two-pixel separator between the two option rows.
		optionsLayout.addView(line, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 2);

		weixinOption = new PayItemView(optionsLayout);
		weixinOption.bind(payChannels.get(1));

		alipayOption.setOnClickListener(new AlipayClickListener(this));
		weixinOption.setOnClickListener(new WeixinClickListener(this));
		testModeButton.setOnClickListener(new TestModeClickListener(this));
	}

	/**
	 * Saves the selection and order only while a payment hand-off is pending, so a recreated
	 * activity can still query that order when it resumes.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e("WXPayEntryActivity", "fzjh onSaveInstanceState order = " + orderId);
		if (gotoPay) {
			outState.putBoolean("isGotoPay", gotoPay);
			outState.putInt("selectPosition", selectedPosition);
			outState.putString("order", orderId);
		}
	}

    /**
     * Order matters here: itemId is read before initPayChannels, channels are built before
     * initViews, and the work thread exists before the goods request is queued. The goods request
     * is queued here and any pending status query is queued later in onResume on the same looper,
     * so goods loading runs first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		Log.e("WXPayEntryActivity", "fzjh onCreate");
    	savedState = savedInstanceState;

		Bundle extras = getIntent().getExtras();
		itemId = extras.getString("item", null);

		initPayChannels();

        wxApi = WeixinManager.getApi();
        wxApi.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_layout);
		initViews();
		initWorkThread();

		if (itemId == null) {
			showToast("请重启应用");
			finish();
		}
		else {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_text),false, true,
				new PayCancelListener(this));

			// Back and outside taps cannot dismiss the loading dialog, so PayCancelListener runs
			// only if the dialog is cancelled in code.
			progressDialog.setCancelable(false);  
			progressDialog.setCanceledOnTouchOutside(false); 

			Message msg = workHandler.obtainMessage();
			msg.what = MSG_GET_GOODS_INFO;
			workHandler.sendMessage(msg);

			if (savedState != null) {
				gotoPay = savedState.getBoolean("isGotoPay", false);
				Log.e("WXPayEntryActivity", "fzjh nIsGotoPay = " + gotoPay);
				selectedPosition = savedState.getInt("selectPosition", -1);

				orderId = savedState.getString("order");
				Log.w("WXPayEntryActivity", "fzjh order = " + orderId);
			}
		}
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Consumes gotoPay: on return from the payment app, or after recreation with a pending
	 * payment, it queues one status query and clears the flag so later resumes do not query again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (gotoPay == true) {
			sendQueryMessage();
			gotoPay = false;
		}
	}

	/**
	 * Queues queryPayStatus on the pay thread; msg.obj is not read there, because the method uses
	 * the orderId field.
	 */
	final void sendQueryMessage() {
		Message msg = workHandler.obtainMessage();
		msg.what = MSG_QUERY_STATUS;
		msg.obj = orderId;
		workHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		// Looper.quit() discards queued messages, so pending goods or status work does not start
		// after destruction.
		payThread.quit();
		super.onDestroy();
	}

	/**
	 * This exit path hides the loading dialog and reports code 9, the same code onBackPressed
	 * sets.
	 */
	public void onBackView(View v) {
		Log.w("WXPayEntryActivity", "onBackView");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		setResultCode(9);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResultCode(9);
		super.onBackPressed();
	}

	/**
	 * Updates the message even while the dialog is showing and re-shows it if it was dismissed; it
	 * does nothing if onCreate never created the dialog.
	 */
	void showProgress(String text) {
		if (progressDialog != null) {
			progressDialog.setMessage(text);
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			Log.w("WXPayEntryActivity", "dismiss");
			progressDialog.dismiss();
		}
	}

	/**
	 * Cancels the previous toast so quick successive messages replace one another instead of
	 * queuing.
	 */
	final void showToast(String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Codes used here are 0 for paid, 4 for cancelled or failed, and 9 for left with back. The
	 * result is always RESULT_OK, and the outcome travels only in the code extra.
	 */
	void setResultCode(int code) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		intent.putExtra("code", code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.w("WXPayEntryActivity", requestCode + ", " + resultCode + ", " + data);
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * When WeChat Pay returns to an existing instance, the new intent is stored and passed to the
     * SDK so that onResp fires.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Maps the WeChat Pay response to status strings: 9000 for success, 6001 for user cancel and
	 * 4000 otherwise. These are sent as message 4002; the displayed outcome still comes from the
	 * server status query queued by onResume.
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode + ", errStr = " + resp.errStr);

		String status = null;
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				status = "9000";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				status = "6001";
				break;
			default:
				status = "4000";
				break;
		}
		
		Message msg = handler.obtainMessage();
		msg.what = 4002;
		msg.obj = status;
		handler.sendMessage(msg);
	}
}
