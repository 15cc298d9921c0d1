/*
 * Result of the verify-code call: data carries the access token on success, and error holds
 * whatever error value arrives.
 */
package com.velvino.phonenumber;

/**
 * Response model for the verify login code endpoint
 */
public class VerifyLoginCodeResponse {
    private Data data;
    /**
     * error is typed as Object, so its shape is not fixed here and callers must inspect its
     * runtime type.
     */
    private Object error;

    public VerifyLoginCodeResponse(Data data, Object error) {
        this.data = data;
        this.error = error;
    }

    public VerifyLoginCodeResponse() {
    }

    public Data getData() {
        return data;
    }

    public Object getError() {
        return error;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setError(Object error) {
        this.error = error;
    }

    /**
     * Data object for successful responses
     */
    public static class Data {
        /**
         * access_token is the only success value; with the no-argument Data constructor it stays
         * null until set.
         */
        private String access_token;

        public Data(String access_token) {
            this.access_token = access_token;
        }

        public Data() {
        }

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }
    }
}
