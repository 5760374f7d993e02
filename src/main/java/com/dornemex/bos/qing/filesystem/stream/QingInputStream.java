/*
 * An InputStream over a RandomAccessFile opened read-only, so the read position can be moved with
 * seek before or between reads.
 */
package com.dornemex.bos.qing.filesystem.stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A stored file's content, readable from any position.
 */
public class QingInputStream extends InputStream {

    private final RandomAccessFile file;

    public QingInputStream(File file) throws FileNotFoundException {
        // Throws FileNotFoundException at once when the file is missing or is a directory.
        this.file = new RandomAccessFile(file, "r");
    }

    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Returns -1 at end of file, as InputStream requires.
        return file.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
