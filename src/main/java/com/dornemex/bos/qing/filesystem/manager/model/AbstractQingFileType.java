package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * A kind of stored file; its files live in one sub-folder.
 */
public abstract class AbstractQingFileType {

    private final String subFolder;

    AbstractQingFileType(String subFolder) {
        this.subFolder = subFolder;
    }

    public String getSubFolder() {
        return subFolder;
    }
}
