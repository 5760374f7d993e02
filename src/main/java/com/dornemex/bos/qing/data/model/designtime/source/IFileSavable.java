package com.dornemex.bos.qing.data.model.designtime.source;

/**
 * A source whose data is a file kept in Qing's file store.
 */
public interface IFileSavable {
    String getFileName();

    void setFileName(String fileName);

    String getFileUrl();

    void setFileUrl(String fileUrl);
}
