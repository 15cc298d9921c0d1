// Stand-in for the WeChat OpenSDK and the WeChat app behind it (a sign-in and billing service that
// can't be had here). sendReq does the app's part: a login answers with a fresh auth code through
// <package>.wxapi.WXEntryActivity, a payment answers unpaid (ERR_USER_CANCEL) through
// <package>.wxapi.WXPayEntryActivity. The answer travels in the Intent's extras.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.UUID;

public class WXAPIFactory {
    public static final String EXTRA_TYPE = "wx_type";
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_ERR_STR = "wx_err_str";
    public static final String EXTRA_CODE = "wx_code";

    /**
     * In this stub, appId and checkSignature are ignored; in the WeChat OpenSDK, checkSignature
     * decides whether the WeChat app's signature is verified.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // The OpenSDK's registerApp registers the id with the installed WeChat app, while
                // this stub contacts nothing and only checks that the id is not empty.
                return id != null && !id.isEmpty();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String activity;
                Intent intent = new Intent();
                if (req instanceof SendAuth.Req) {
                    activity = ".wxapi.WXEntryActivity";
                    intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                    intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString());
                } else if (req instanceof PayReq) {
                    activity = ".wxapi.WXPayEntryActivity";
                    intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                    intent.putExtra(EXTRA_ERR_STR, "Payment cancelled in WeChat");
                } else {
                    return false;
                }
                intent.putExtra(EXTRA_TYPE, req.getType());
                intent.setClassName(context.getPackageName(), context.getPackageName() + activity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp;
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
