package com.velvino.phonenumber;

import w6.b_2;

import y6.a_2;
import y6.o_2;
import y6.s_2;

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
    @o_2("accounts/{bundle}/phone-number/send-code")
    b_2<SendLoginCodeResponse> sendLoginCode(
        @s_2("bundle") String bundle,
        @a_2 SendLoginCodeRequest request
    );

    /**
     * Verifies the code sent to a phone number
     *
     * @param bundle  The bundle identifier
     * @param request Request containing the phone number and verification code
     * @return Response with access token or error
     */
    @o_2("accounts/{bundle}/phone-number/verify-code")
    b_2<VerifyLoginCodeResponse> verifyLoginCode(
        @s_2("bundle") String bundle,
        @a_2 VerifyLoginCodeRequest request
    );
}
