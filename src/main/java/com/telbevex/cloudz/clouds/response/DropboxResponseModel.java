/*
 * Reports the bytes string, parsed as a decimal int, as the file size.
 */
package com.telbevex.cloudz.clouds.response;

public class DropboxResponseModel extends CloudResponseModel {

    private String bytes;

    @Override
    public int getFileSize() {
        return Integer.parseInt(bytes);
    }
}
