/*
 * Holds the cache limit settings: a maximum file count and a maximum size, each paired with a flag
 * saying whether that limit is on; a new instance starts with both values at zero and both flags
 * false.
 */
package com.telbevex.cloudz.storage;

public class CacheModel {

    private int maxCacheFilesNum;
    private int maxCacheFilesSize;
    /**
     * Each flag is set apart from its value, so turning a limit off and on again keeps the value
     * last set.
     */
    private boolean maxCacheFilesNumActive;
    private boolean maxCacheFilesSizeActive;

    public CacheModel(){}

    public int getMaxCacheFilesNum() {
        return maxCacheFilesNum;
    }

    public void setMaxCacheFilesNum(int maxCacheFilesNum) {
        this.maxCacheFilesNum = maxCacheFilesNum;
    }

    public int getMaxCacheFilesSize() {
        return maxCacheFilesSize;
    }

    public void setMaxCacheFilesSize(int maxCacheFilesSize) {
        this.maxCacheFilesSize = maxCacheFilesSize;
    }

    public boolean isMaxCacheFilesNumActive() {
        return maxCacheFilesNumActive;
    }

    public void setMaxCacheFilesNumActive(boolean maxCacheFilesNumActive) {
        this.maxCacheFilesNumActive = maxCacheFilesNumActive;
    }

    public boolean isMaxCacheFilesSizeActive() {
        return maxCacheFilesSizeActive;
    }

    public void setMaxCacheFilesSizeActive(boolean maxCacheFilesSizeActive) {
        this.maxCacheFilesSizeActive = maxCacheFilesSizeActive;
    }
}
