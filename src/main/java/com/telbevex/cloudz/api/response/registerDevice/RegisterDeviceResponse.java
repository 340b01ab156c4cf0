/*
 * Gson target for the device registration reply: "err" and "data" are bound by field name, and a
 * key absent from the JSON leaves that field null.
 */
package com.telbevex.cloudz.api.response.registerDevice;

import com.telbevex.cloudz.model.errors.ErrorsModel;
import com.telbevex.cloudz.model.register.RegisterDeviceDataModel;

public class RegisterDeviceResponse {

    private ErrorsModel err;

    private RegisterDeviceDataModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public RegisterDeviceDataModel getData() {
        return data;
    }

    public void setData(RegisterDeviceDataModel data) {
        this.data = data;
    }
}
