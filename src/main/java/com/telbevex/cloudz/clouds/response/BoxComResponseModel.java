/*
 * Holds a size string and reports it, parsed as an int, as the file size.
 */
package com.telbevex.cloudz.clouds.response;

public class BoxComResponseModel extends CloudResponseModel {

    private String size;

    @Override
    public int getFileSize() {
        return Integer.parseInt(size);
    }
}
