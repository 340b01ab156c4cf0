/*
 * Reads only the "err" object of a reply; Gson ignores every other JSON key.
 */
package com.telbevex.cloudz.api.response.retrieveKeys;

import com.telbevex.cloudz.model.errors.ErrorsModel;

public class RetrieveKeysResponse {

    private ErrorsModel err;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }
}
