/*
 * Wraps one AlipayPaymentInfo as the data part of AlipayPaymentResponse, with a getter and setter
 * over its single field.
 */
package com.velvino.alipay;

public class AlipayPaymentData {
    private AlipayPaymentInfo payment_info;

    public AlipayPaymentData(AlipayPaymentInfo payment_info) {
        this.payment_info = payment_info;
    }

    public AlipayPaymentInfo getPaymentInfo() {
        return payment_info;
    }

    public void setPaymentInfo(AlipayPaymentInfo payment_info) {
        this.payment_info = payment_info;
    }
}
