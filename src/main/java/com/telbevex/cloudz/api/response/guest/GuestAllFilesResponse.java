/*
 * Gson target where "data" is a JSON array mapped to a list of file models; an absent "data" key
 * leaves the list null rather than empty, so callers must check it.
 */
package com.telbevex.cloudz.api.response.guest;

import com.telbevex.cloudz.model.errors.ErrorsModel;
import com.telbevex.cloudz.model.guest.AllFilesModel;

import java.util.List;

public class GuestAllFilesResponse {
    private ErrorsModel err;

    private List<AllFilesModel> data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public List<AllFilesModel> getData() {
        return data;
    }

    public void setData(List<AllFilesModel> data) {
        this.data = data;
    }
}
