/*
 * Write-only record of an uploaded font file: its stored name, the name shown to users and its
 * size.
 */
package com.dornemex.bos.qing.fontlibrary.model;

/**
 * The stored record of an uploaded font file.
 */
public class UploadFileInfo {

    private String fileName;
    private String displayName;
    /**
     * Defaults to 0 until set.
     */
    private long fileSize;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
