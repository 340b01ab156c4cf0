package com.telbevex.cloudz.model.guest;

import android.content.Context;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.util.Constants;

import java.util.Date;

/**
 * Gson model of one file or folder ("type" "d" or "f") of a folder content reply; the server
 * keys are item_id, item_name, type, url and remote_cloud_id. encryptedFileName and dateOpened
 * are kept locally for the recent files list.
 */
public class AllFilesModel {

    private String item_id;

    private String item_name;

    private String type;

    private String url;

    private String remote_cloud_id;

    private String encryptedFileName;

    private Date dateOpened;

    /**
     * Starts as the root folder, id "0", named by the all files title.
     */
    public AllFilesModel(Context context) {
        this.item_id = Constants.CONTENT_GET_ROOT;
        this.item_name = context.getString(R.string.all_files);
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getRemote_cloud_id() {
        return remote_cloud_id;
    }

    public String getEncryptedFileName() {
        return encryptedFileName;
    }

    public void setEncryptedFileName(String encryptedFileName) {
        this.encryptedFileName = encryptedFileName;
    }

    public Date getDateOpened() {
        return dateOpened;
    }

    public void setDateOpened(Date dateOpened) {
        this.dateOpened = dateOpened;
    }
}
