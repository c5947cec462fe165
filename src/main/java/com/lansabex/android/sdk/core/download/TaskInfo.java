/*
 * Holds one download's URL, target path, total and downloaded sizes, and state; it has no
 * behavior.
 */
package com.lansabex.android.sdk.core.download;

/**
 * A download task as the tracker database stores it: one row per file being fetched.
 */
public class TaskInfo {
    private String url;
    private String filePath;
    private long totalSize;
    private long downloadedSize;
    private int state;
}
