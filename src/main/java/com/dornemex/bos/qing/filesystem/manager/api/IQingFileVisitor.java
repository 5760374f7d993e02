/*
 * Read-only access to a stored file: its name and type, whether it exists, a seekable input
 * stream, and where it lies on the local disk.
 */
package com.dornemex.bos.qing.filesystem.manager.api;

import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.stream.QingInputStream;

import java.io.File;
import java.io.IOException;

public interface IQingFileVisitor {

    String getName();

    AbstractQingFileType getFileType();

    boolean exists();

    QingInputStream getInputStream() throws IOException;

    File getLocalFileSystemFile();

    /**
     * Throws FileNotFoundException when the file does not exist.
     */
    String getLocalFullPath() throws IOException;
}
