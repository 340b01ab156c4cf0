/*
 * Reports the size string, parsed as a decimal int, as the file size.
 */
package com.telbevex.cloudz.clouds.response;

public class OneDriveResponseModel extends CloudResponseModel {

    private String size;

    @Override
    public int getFileSize() {
        return Integer.parseInt(size);
    }
}
