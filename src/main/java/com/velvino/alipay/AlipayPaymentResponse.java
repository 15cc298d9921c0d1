/*
 * Result of createAlipayPayment, pairing an AlipayPaymentData in data with an ErrorResponse in
 * error; nothing here forces exactly one of the two to be set.
 */
package com.velvino.alipay;

import com.velvino.common.ErrorResponse;

public class AlipayPaymentResponse {
    private AlipayPaymentData data;
    private ErrorResponse error;

    public AlipayPaymentResponse(AlipayPaymentData data, ErrorResponse error) {
        this.data = data;
        this.error = error;
    }

    public AlipayPaymentData getData() {
        return data;
    }

    public ErrorResponse getError() {
        return error;
    }

    public void setData(AlipayPaymentData data) {
        this.data = data;
    }

    public void setError(ErrorResponse error) {
        this.error = error;
    }
}
