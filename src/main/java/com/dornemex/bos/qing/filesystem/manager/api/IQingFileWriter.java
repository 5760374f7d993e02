package com.dornemex.bos.qing.filesystem.manager.api;

import java.io.IOException;
import java.io.OutputStream;

public interface IQingFileWriter {

    OutputStream getOutputStream() throws IOException;

    /**
     * Closes the stream, then deletes the file when failure is not null, else finishes it.
     */
    void close(Exception failure);
}
