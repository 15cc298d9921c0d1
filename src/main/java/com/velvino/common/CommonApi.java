/*
 * Retrofit declarations for account and purchase calls; each sends an Authorization header and the
 * app ID as a path segment. Only getPurchases returns a parsed body, the rest return Void.
 */
package com.velvino.common;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CommonApi {
    /**
     * Paths starting with a slash resolve from the host root, ignoring any path in the base URL;
     * the iap paths without one resolve relative to it.
     */
    @GET("/accounts/{appId}/me")
    Call<Void> autoLogin(
        @Header("Authorization") String authorization,
        @Path("appId") String appId
    );

    @POST("/accounts/{appId}/delete-account")
    Call<Void> deleteAccount(
        @Header("Authorization") String authorization,
        @Path("appId") String appId
    );

    @GET("iap/{appId}/access")
    Call<PurchasesResponse> getPurchases(
        @Header("Authorization") String authorization,
        @Path("appId") String appId
    );

    @POST("/accounts/{appId}/logout")
    Call<Void> logoutAccount(
        @Header("Authorization") String authorization,
        @Path("appId") String appId
    );

    @POST("iap/{appId}/purchase/verify")
    Call<Void> verifySKUPayment(
        @Header("Authorization") String authorization,
        @Path("appId") String appId,
        @Body VerifyPaymentRequest request
    );
}
