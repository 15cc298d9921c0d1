/*
 * Retrofit declaration of one authorized POST that creates an Alipay payment for the request's SKU
 * under the given app ID.
 */
package com.velvino.alipay;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AlipayApi {
    @POST("iap/{appId}/alipay/purchase/create")
    Call<AlipayPaymentResponse> createAlipayPayment(
        @Header("Authorization") String authorization,
        @Path("appId") String appId,
        @Body CreateAlipayPaymentRequest request
    );
}
