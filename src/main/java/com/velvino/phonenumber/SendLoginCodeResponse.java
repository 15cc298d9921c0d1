/*
 * Result of the send-code call: data carries a message on success, and error holds whatever error
 * value arrives.
 */
package com.velvino.phonenumber;

/**
 * Response model for the send login code endpoint
 */
public class SendLoginCodeResponse {
    private Data data;
    /**
     * error is typed as Object, so its shape is not fixed here and callers must inspect its
     * runtime type.
     */
    private Object error;

    public SendLoginCodeResponse(Data data, Object error) {
        this.data = data;
        this.error = error;
    }

    public SendLoginCodeResponse() {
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
         * Holds just the server's message text.
         */
        private String message;

        public Data(String message) {
            this.message = message;
        }

        public Data() {
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
