package com.dornemex.bos.qing.filesystem.manager.api;

public interface IQingFileUpdater {

    boolean exists();

    /**
     * Removes the file and its resource row. Returns false, deleting nothing, when the row belongs
     * to another user.
     */
    boolean delete();

    boolean deleteIgnoreUserId();
}
