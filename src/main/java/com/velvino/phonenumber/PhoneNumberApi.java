package com.velvino.phonenumber;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Phone number authentication API interface
 */
public interface PhoneNumberApi {

    /**
     * Sends a verification code to the specified phone number
     *
     * @param bundle  The bundle identifier
     * @param request Request containing the phone number
     * @return Response with success message or error
     */
    @POST("accounts/{bundle}/phone-number/send-code")
    Call<SendLoginCodeResponse> sendLoginCode(
        @Path("bundle") String bundle,
        @Body SendLoginCodeRequest request
    );

    /**
     * Verifies the code sent to a phone number
     *
     * @param bundle  The bundle identifier
     * @param request Request containing the phone number and verification code
     * @return Response with access token or error
     */
    @POST("accounts/{bundle}/phone-number/verify-code")
    Call<VerifyLoginCodeResponse> verifyLoginCode(
        @Path("bundle") String bundle,
        @Body VerifyLoginCodeRequest request
    );
}
