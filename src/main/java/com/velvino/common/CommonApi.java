package com.velvino.common;

import w6.b_2;

import y6.a_2;
import y6.f_2;
import y6.i_2;
import y6.o_2;
import y6.s_2;

/**
 * Account and purchase endpoints; each call needs the Authorization header and appId.
 */
public interface CommonApi {
    @f_2("/accounts/{appId}/me")
    b_2<Void> autoLogin(
        @i_2("Authorization") String authorization,
        @s_2("appId") String appId
    );

    @o_2("/accounts/{appId}/delete-account")
    b_2<Void> deleteAccount(
        @i_2("Authorization") String authorization,
        @s_2("appId") String appId
    );

    /**
     * iap paths are relative, while accounts paths start with a slash.
     */
    @f_2("iap/{appId}/access")
    b_2<PurchasesResponse> getPurchases(
        @i_2("Authorization") String authorization,
        @s_2("appId") String appId
    );

    @o_2("/accounts/{appId}/logout")
    b_2<Void> logoutAccount(
        @i_2("Authorization") String authorization,
        @s_2("appId") String appId
    );

    /**
     * Void body: the outcome is carried only by the HTTP status code.
     */
    @o_2("iap/{appId}/purchase/verify")
    b_2<Void> verifySKUPayment(
        @i_2("Authorization") String authorization,
        @s_2("appId") String appId,
        @a_2 VerifyPaymentRequest request
    );
}
