package com.velvino.wechat;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * WeChat login and WeChat Pay order endpoints; paths are relative, as in AlipayApi.
 */
public interface WeChatApi {
    @POST("accounts/{appId}/wechat/login")
    Call<WeChatAuthResponse> weChatLogin(
        @Path("appId") String appId,
        @Body WeChatAuthRequest request
    );

    @POST("iap/{appId}/wechat/purchase/create")
    Call<WeChatPaymentResponse> createWeChatPayment(
        @Header("Authorization") String authorization,
        @Path("appId") String appId,
        @Body CreateWeChatPaymentRequest request
    );
}
