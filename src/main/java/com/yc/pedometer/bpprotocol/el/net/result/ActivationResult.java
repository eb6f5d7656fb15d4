/*
 * Gson fills these fields by name from the server's JSON. data may be missing, so getData can
 * return null.
 */
package com.yc.pedometer.bpprotocol.el.net.result;

/** Answer of the algorithm licence server (Gson). */
public class ActivationResult {
    private boolean status;
    private String message;
    private DataBean data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The snake_case field name matches the JSON key, so Gson can fill it.
         */
        private String activation_code;

        public String getActivation_code() {
            return activation_code;
        }
    }
}
