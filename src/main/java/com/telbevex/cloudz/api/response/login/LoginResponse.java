/*
 * Gson target holding the "err" object and login data under "data". With a plain new Gson(), as
 * parseResponse uses, @Expose has no effect and both fields map.
 */
package com.telbevex.cloudz.api.response.login;

import com.telbevex.cloudz.model.errors.ErrorsModel;
import com.telbevex.cloudz.model.login.LoginDataModel;
import com.google.gson.annotations.Expose;

public class LoginResponse {

    private ErrorsModel err;

    @Expose
    private LoginDataModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public LoginDataModel getData() {
        return data;
    }

    public void setData(LoginDataModel data) {
        this.data = data;
    }
}
