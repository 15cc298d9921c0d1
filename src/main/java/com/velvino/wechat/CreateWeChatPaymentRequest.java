package com.velvino.wechat;

/**
 * Body for creating a WeChat Pay purchase; product_sku is the JSON key sent.
 */
public class CreateWeChatPaymentRequest {
    private String product_sku;

    public CreateWeChatPaymentRequest(String product_sku) {
        this.product_sku = product_sku;
    }
}
