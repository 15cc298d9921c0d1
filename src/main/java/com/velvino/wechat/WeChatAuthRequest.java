package com.velvino.wechat;

/**
 * Body for WeChat login; code is the auth code WeChat handed to WXEntryActivity.
 */
public class WeChatAuthRequest {
    private String code;

    public WeChatAuthRequest(String code) {
        this.code = code;
    }
}
