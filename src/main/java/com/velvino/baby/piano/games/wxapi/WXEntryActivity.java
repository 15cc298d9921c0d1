/*
 * Receives WeChat login callbacks: on creation or on a new intent it builds a WeChat API handle
 * with UnityBridge's app ID and has it dispatch the intent to onReq or onResp. Requests are only
 * logged by type. An auth response becomes an auth code, or null, for
 * UnityBridge.onWeChatLoginResult, and every response closes the activity.
 */
package com.velvino.baby.piano.games.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velvino.UnityBridge;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXAPIFactory.createWXAPI(this, UnityBridge.WECHAT_APP_ID, false);
        try {
            // Exceptions from handleIntent here are logged and swallowed, so onCreate returns
            // normally.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the launching one.
        setIntent(intent);

        IWXAPI api = WXAPIFactory.createWXAPI(this, UnityBridge.WECHAT_APP_ID, false);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Log.d(TAG, "Received request to get message from WeChat");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Log.d(TAG, "Received request to show message from WeChat");
                break;
            default:
                Log.d(TAG, "Received unknown request type: " + req.getType());
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // Only a SENDAUTH response is cast to SendAuth.Resp; any other response type is logged and
        // ignored.
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            handleAuthResponse((SendAuth.Resp) resp);
        } else {
            Log.d(TAG, "Received unknown response type: " + resp.getType());
        }
        finish();
    }

    private void handleAuthResponse(SendAuth.Resp resp) {
        String authCode = null;
        String result;
        // authCode stays null on every branch but ERR_OK, so the bridge receives only the code or
        // null, while the text in result reaches only the log.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i(TAG, "WeChat auth successful");
                authCode = resp.code;
                result = "Auth successful";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i(TAG, "WeChat auth cancelled by user");
                result = "Auth cancelled";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.e(TAG, "WeChat auth denied");
                result = "Auth denied";
                break;
            default:
                Log.e(TAG, "WeChat auth failed: " + resp.errStr);
                result = "Auth failed: " + resp.errStr;
                break;
        }

        UnityBridge.onWeChatLoginResult(authCode);

        // Every branch assigns result exactly once, keeping it effectively final so this anonymous
        // Runnable can capture it; the Runnable only logs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, result);
            }
        });

        Log.d(TAG, "Auth result: " + result);
    }
}
