/*
 * Holds a download URL and a file-size string, and parses the size to an int on every call.
 */
package com.telbevex.cloudz.clouds.response;

public class GoogleDriveResponseModel extends CloudResponseModel {

    private String downloadUrl;
    private String fileSize;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public int getFileSize() {
        return Integer.parseInt(fileSize);
    }
}
