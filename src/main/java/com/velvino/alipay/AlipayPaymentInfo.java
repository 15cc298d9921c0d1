/*
 * Carries the details of one created Alipay payment: the merchant order number, the amount, the
 * app ID, the Alipay trade number, the order string used to start payment and a custom unique
 * order number. The constructor sets all six values, getters expose all six, and five of them have
 * setters.
 */
package com.velvino.alipay;

public class AlipayPaymentInfo {
    private String out_trade_no;      // 商户订单号
    private double amount;            // 价格
    private String appid;             // 小程序appid
    private String trade_no;          // 支付宝交易号
    private String order_string;      // 支付宝支付token
    private String custom_order_string; // 自定义的唯一订单号

    // 注意JSON字段名要与服务器返回的字段名完全匹配
    public AlipayPaymentInfo(
        String out_trade_no,
        double amount,
        String appid,
        String trade_no,
        String order_string,
        String custom_order_string
    ) {
        this.out_trade_no = out_trade_no;
        this.amount = amount;
        this.appid = appid;
        this.trade_no = trade_no;
        this.order_string = order_string;
        this.custom_order_string = custom_order_string;
    }

    public double getAmount() {
        return amount;
    }

    public String getAppid() {
        return appid;
    }

    /**
     * custom_order_string has no setter, so after construction it changes only by building a new
     * instance.
     */
    public String getCustomOrderString() {
        return custom_order_string;
    }

    public String getOrderString() {
        return order_string;
    }

    public String getOutTradeNo() {
        return out_trade_no;
    }

    public String getTradeNo() {
        return trade_no;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setOrderString(String order_string) {
        this.order_string = order_string;
    }

    public void setOutTradeNo(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setTradeNo(String trade_no) {
        this.trade_no = trade_no;
    }
}
