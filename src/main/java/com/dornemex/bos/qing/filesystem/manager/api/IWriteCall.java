package com.dornemex.bos.qing.filesystem.manager.api;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a file's content into the stream the file system opened; the file system closes it.
 */
public interface IWriteCall {

    void call(OutputStream out) throws IOException;
}
