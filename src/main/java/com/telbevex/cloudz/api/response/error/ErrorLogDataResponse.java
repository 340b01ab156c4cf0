package com.telbevex.cloudz.api.response.error;

/**
 * Gson model of the "data" object of the error log reply; "info" is "OK" when the logs were taken.
 */
public class ErrorLogDataResponse {

    private String info;

    public String getInfo() {
        return info;
    }
}
