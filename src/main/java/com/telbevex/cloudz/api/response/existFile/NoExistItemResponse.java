package com.telbevex.cloudz.api.response.existFile;

import com.telbevex.cloudz.model.errors.ErrorsModel;

/**
 * Gson model of a reply that carries only "err", used when the reply does not fit the expected
 * class.
 */
public class NoExistItemResponse {

    private ErrorsModel err;

    public ErrorsModel getErr() {
        return err;
    }
}
