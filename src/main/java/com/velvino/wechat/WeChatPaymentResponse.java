package com.velvino.wechat;

/**
 * Response of the WeChat Pay order endpoint; data.payment_info is null when no order was opened.
 */
public class WeChatPaymentResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private WeChatPaymentInfo payment_info;

        public WeChatPaymentInfo getPayment_info() {
            return payment_info;
        }
    }
}
