/*
 * Request body for sending a phone login code, holding only phone_number.
 */
package com.velvino.phonenumber;

/**
 * Request model for sending a phone verification code
 */
public class SendLoginCodeRequest {
    private String phone_number;

    public SendLoginCodeRequest(String phone_number) {
        this.phone_number = phone_number;
    }

    /**
     * The no-argument constructor leaves phone_number null until setPhone_number is called.
     */
    public SendLoginCodeRequest() {
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
