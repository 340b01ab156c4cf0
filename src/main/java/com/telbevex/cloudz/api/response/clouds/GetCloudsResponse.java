/*
 * Gson target for a reply with an "err" object and cloud data under "data". With a plain new
 * Gson(), as in ServerApiVolleyTask.parseResponse, @Expose has no effect and both fields are
 * filled.
 */
package com.telbevex.cloudz.api.response.clouds;

import com.telbevex.cloudz.model.clouds.Clouds;
import com.telbevex.cloudz.model.errors.ErrorsModel;
import com.google.gson.annotations.Expose;

public class GetCloudsResponse {

    private ErrorsModel err;

    @Expose
    private Clouds data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public Clouds getData() {
        return data;
    }

    public void setData(Clouds data) {
        this.data = data;
    }
}
