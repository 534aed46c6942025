// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat's answer to a PayReq.
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stores prepayId in bundles under a key of this stub's own.
 */
public class PayResp extends BaseResp {
    public static final String EXTRA_PREPAY_ID = "wxstandin.prepayId";

    public String prepayId;

    @Override
    public int getType() {
        return PayReq.TYPE;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString(EXTRA_PREPAY_ID, prepayId);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        prepayId = bundle.getString(EXTRA_PREPAY_ID);
    }
}
