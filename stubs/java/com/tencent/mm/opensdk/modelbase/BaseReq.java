// Stand-in for the WeChat OpenSDK (it hands every call to the WeChat app, which can't be had here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
