// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): base of WeChat's responses. A response
// travels to the app's wxapi activity in intent extras named below.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    /**
     * These extra names are only this stub's; the OpenSDK uses its own _wxapi_ prefixed keys.
     */
    public static final String EXTRA_TYPE = "wxstandin.type";
    public static final String EXTRA_ERR_CODE = "wxstandin.errCode";
    public static final String EXTRA_ERR_STR = "wxstandin.errStr";
    public static final String EXTRA_TRANSACTION = "wxstandin.transaction";

    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_COMM = -1;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_SENT_FAILED = -3;
        public static final int ERR_AUTH_DENIED = -4;
        public static final int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
        bundle.putInt(EXTRA_ERR_CODE, errCode);
        bundle.putString(EXTRA_ERR_STR, errStr);
        bundle.putString(EXTRA_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(EXTRA_ERR_CODE, ErrCode.ERR_COMM);
        errStr = bundle.getString(EXTRA_ERR_STR);
        transaction = bundle.getString(EXTRA_TRANSACTION);
    }
}
