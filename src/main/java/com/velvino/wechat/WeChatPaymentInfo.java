/*
 * Carries the six WeChat Pay strings from payment_info, timestamp included, readable only through
 * getters, since the class has no setter or constructor that fills them.
 */
package com.velvino.wechat;

/**
 * The fields of a WeChat Pay request; names mirror the server's JSON keys.
 */
public class WeChatPaymentInfo {
    private String partner_id;
    private String prepay_id;
    private String package_value;
    private String nonce_str;
    private String timestamp;
    private String sign;

    public String getPartnerId() {
        return partner_id;
    }

    public String getPrepayId() {
        return prepay_id;
    }

    public String getPackageValue() {
        return package_value;
    }

    public String getNonceStr() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
