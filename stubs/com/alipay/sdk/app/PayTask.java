// Stand-in for the Alipay client SDK (com.alipay.sdk.app.PayTask), a billing service: it never
// takes money, so every payment ends unpaid. An empty order string fails ("4000"); any other order
// is cancelled by the user ("6001"). Called on a worker thread, as the real client must be.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (orderInfo == null || orderInfo.length() == 0) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单信息为空，支付失败");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
