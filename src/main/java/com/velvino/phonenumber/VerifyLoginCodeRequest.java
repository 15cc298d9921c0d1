/*
 * Request body for checking a phone login code, pairing the phone_number that received the code
 * with the code the user entered.
 */
package com.velvino.phonenumber;

/**
 * Request model for verifying a phone login code
 */
public class VerifyLoginCodeRequest {
    private String phone_number;
    private String code;

    public VerifyLoginCodeRequest(String phone_number, String code) {
        this.phone_number = phone_number;
        this.code = code;
    }

    /**
     * The no-argument constructor leaves both fields null until their setters run.
     */
    public VerifyLoginCodeRequest() {
    }

    public String getCode() {
        return code;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
