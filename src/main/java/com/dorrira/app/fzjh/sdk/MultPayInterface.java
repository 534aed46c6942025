/*
 * Payment backend AndroidSdkProvider calls to pay for a named product from the current activity.
 */
package com.dorrira.app.fzjh.sdk;

import android.app.Activity;

/**
 * 支付
 */
public interface MultPayInterface {
	void init(Activity activity);
	void pay(Activity activity, String productName);
}
