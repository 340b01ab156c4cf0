/*
 * @SerializedName binds the JSON keys "err" and "data" to the fields error and errorData, so the
 * Java fields can be renamed freely while the JSON key strings must stay as they are.
 */
package com.telbevex.cloudz.api.response.error;

import com.telbevex.cloudz.model.errors.ErrorsModel;
import com.google.gson.annotations.SerializedName;

public class ErrorLogResponse {

    @SerializedName("err")
    private ErrorsModel error;

    @SerializedName("data")
    private ErrorLogDataResponse errorData;

    public ErrorsModel getError() {
        return error;
    }

    public void setError(ErrorsModel error) {
        this.error = error;
    }

    public ErrorLogDataResponse getErrorData() {
        return errorData;
    }

    public void setErrorData(ErrorLogDataResponse errorData) {
        this.errorData = errorData;
    }
}
