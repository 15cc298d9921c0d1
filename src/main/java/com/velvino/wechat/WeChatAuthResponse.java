package com.velvino.wechat;

/**
 * Response of WeChat login; data.access_token is the backend's token for the account.
 */
public class WeChatAuthResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String access_token;

        public String getAccessToken() {
            return access_token;
        }
    }
}
