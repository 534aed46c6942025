/*
 * Receives WeChat SDK callbacks for sharing: the incoming intent goes to the shared IWXAPI, which
 * calls back onReq or onResp. onResp reports the outcome to AndroidSdkProvider as a status word
 * and picks a message. The message is displayed only when the custom result view is enabled;
 * otherwise the activity closes at once.
 */
package com.dorrira.app.fzjh.wxapi;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.dorrira.app.fzjh.R;
import com.dorrira.app.fzjh.WeixinManager;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.util.Log;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI wxApi = null;
	private boolean useCustomView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// the custom result view stays off on every API level, so the activity finishes on the response
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
			useCustomView = false;
		}
        super.onCreate(savedInstanceState);
		// The layout is inflated only for the custom view, so the findViewById calls in onResp
		// need this flag to have the same value there.
		if (useCustomView) {
			setContentView(R.layout.wxentry);
		}
        
        wxApi = WeixinManager.getApi();
        wxApi.handleIntent(getIntent(), this);
    }

	public void onBackView(View v) {
		finish();
	}

    @Override
    public void onReq(BaseReq req) {
    	Log.w("WXEntryActivity", "onReq :" + req + " " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
    	String text = null;
    	Log.w("WXEntryActivity", "onResp : " + resp.errStr + " " + resp.errCode);
    	// Auth denied and any unlisted code both report failure; only ERR_OK reports success, and
    	// only ERR_USER_CANCEL reports cancel.
    	switch (resp.errCode) {
    	case BaseResp.ErrCode.ERR_AUTH_DENIED:
    		AndroidSdkProvider.WeiXin_CallFunc("失败");
    		text = "授权未通过，分享失败";
    		break;
    	case BaseResp.ErrCode.ERR_OK:
    		AndroidSdkProvider.WeiXin_CallFunc("成功");
    		text = "分享成功";
    		break;
    	case BaseResp.ErrCode.ERR_USER_CANCEL:
    		AndroidSdkProvider.WeiXin_CallFunc("取消");
    		text = "分享已被用户取消";
    		break;
    	default:
    		AndroidSdkProvider.WeiXin_CallFunc("失败");
    		text = "未知异常，分享被终止";
    		break;
    	}
    	if (!useCustomView) {
    		finish();
    	}
    	else {
    		TextView tv = findViewById(R.id.text);
    		ImageView icon = findViewById(R.id.icon);
    	
    		// This compares against the success text, so only ERR_OK gets the success icon.
    		if ("分享成功".equals(text)) {
    			icon.setImageResource(R.drawable.ic_plugin_weixinpay_success);
    		} else {
    			icon.setImageResource(R.drawable.ic_plugin_weixinpay_fail);
    		}
    		tv.setText(text);
    		icon.setVisibility(View.VISIBLE);
    		tv.setVisibility(View.VISIBLE);
    	}
		
    }

	@Override
	public void finish() {
		super.finish();
	}
}
