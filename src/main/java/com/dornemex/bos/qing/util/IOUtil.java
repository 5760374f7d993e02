/*
 * Stream helpers: copy moves bytes through an 8 KB buffer, and writeZipEntry uses it to put one
 * stored file into a zip.
 */
package com.dornemex.bos.qing.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;

public class IOUtil {

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at end of stream; neither stream is closed or flushed here.
        while ((len = in.read(buffer)) > -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Writes the stored file as one zip entry named entryPath. The zip stream stays open.
     */
    public static void writeZipEntry(ZipOutputStream zos, AbstractQingFileType fileType, String fileName,
            String entryPath) throws IOException {
        // Opened before the try, so if opening fails there is nothing to close.
        InputStream in = FileFactory.newFileVisitor(fileType, fileName).getInputStream();
        try {
            // putNextEntry throws a ZipException if entryPath was already written to this zip
            // stream.
            zos.putNextEntry(new ZipEntry(entryPath));
            copy(in, zos);
            zos.closeEntry();
        } finally {
            CloseUtil.close(in);
        }
    }
}
