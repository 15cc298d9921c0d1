/*
 * Receives WeChat payment results: when started or handed a new intent, it creates a WeChat API
 * handle with UnityBridge's app ID and lets it dispatch the intent to onReq or onResp. onResp maps
 * the error code to a success flag and a message for UnityBridge.handleWeChatPayResult, then
 * closes the activity. Requests are only logged.
 */
package com.velvino.baby.piano.games.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velvino.UnityBridge;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXAPIFactory.createWXAPI(this, UnityBridge.WECHAT_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return this newer intent instead of the one that first started
        // the activity.
        setIntent(intent);

        IWXAPI api = WXAPIFactory.createWXAPI(this, UnityBridge.WECHAT_APP_ID, false);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(final BaseReq req) {
        Log.d(TAG, "onReq: " + req.getType());
    }

    @Override
    public void onResp(final BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + ", errStr = " + resp.errStr);
        // Only ERR_OK reports success; cancel, denial and any other code report false, and the
        // default message appends errStr after "Payment failed: ".
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i(TAG, "WeChat Pay successful " + UnityBridge.unityActivity);
                UnityBridge.handleWeChatPayResult(true, "Payment successful");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i(TAG, "WeChat Pay cancelled by user");
                UnityBridge.handleWeChatPayResult(false, "Payment cancelled");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.e(TAG, "WeChat Pay auth denied");
                UnityBridge.handleWeChatPayResult(false, "Payment auth denied");
                break;
            default:
                Log.e(TAG, "WeChat Pay failed: " + resp.errStr);
                UnityBridge.handleWeChatPayResult(false, "Payment failed: " + resp.errStr);
                break;
        }
        finish();
    }
}
