package com.telbevex.cloudz.api.response.questions;

import com.telbevex.cloudz.model.errors.ErrorsModel;

/**
 * Gson model of the question validation reply; "data" is "1" for a valid question and "0"
 * otherwise.
 */
public class ValidateQuestionResponse {

    private ErrorsModel err;

    private String data;

    public ErrorsModel getErr() {
        return err;
    }

    public String getData() {
        return data;
    }
}
