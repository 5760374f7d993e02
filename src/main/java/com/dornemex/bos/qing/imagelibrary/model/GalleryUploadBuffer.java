package com.dornemex.bos.qing.imagelibrary.model;

/**
 * One uploaded chunk: its position and the UPLOAD temp file holding it.
 */
public class GalleryUploadBuffer {
    private int index;
    private String fileName;

    public int getIndex() {
        return index;
    }

    public String getFileName() {
        return fileName;
    }
}
