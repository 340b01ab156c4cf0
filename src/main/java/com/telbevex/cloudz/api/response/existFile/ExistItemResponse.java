/*
 * Gson binds the JSON keys "data" and "err" by field name, so renaming a field changes which key
 * it reads; a key missing from the reply leaves its field null.
 */
package com.telbevex.cloudz.api.response.existFile;

import com.telbevex.cloudz.model.errors.ErrorsModel;
import com.telbevex.cloudz.model.existFile.ExistItemModel;

public class ExistItemResponse {

    private ExistItemModel data;

    private ErrorsModel err;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public ExistItemModel getData() {
        return data;
    }

    public void setData(ExistItemModel data) {
        this.data = data;
    }
}
