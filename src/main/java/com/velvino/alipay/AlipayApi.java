package com.velvino.alipay;

import w6.b_2;

import y6.a_2;
import y6.i_2;
import y6.o_2;
import y6.s_2;

public interface AlipayApi {
    /**
     * Relative path with no leading slash; appId fills the {appId} segment.
     */
    @o_2("iap/{appId}/alipay/purchase/create")
    b_2<AlipayPaymentResponse> createAlipayPayment(
        @i_2("Authorization") String authorization,
        @s_2("appId") String appId,
        @a_2 CreateAlipayPaymentRequest request
    );
}
