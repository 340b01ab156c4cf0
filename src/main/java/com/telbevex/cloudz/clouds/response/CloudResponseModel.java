/*
 * Abstract base whose subclasses each report a file size as an int.
 */
package com.telbevex.cloudz.clouds.response;

public abstract class CloudResponseModel {

    public abstract int getFileSize();
}
