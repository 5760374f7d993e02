package com.dornemex.bos.qing.filesystem.stream;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Packages are plain zips. The flag only marks, for the current thread, what kind of package is
 * being read.
 */
public final class QingEncryptedStreamUtil {

    public enum EncryptedType {
        IMPORT
    }

    private static final ThreadLocal<EncryptedType> ENCRYPTED_FLAG = new ThreadLocal<EncryptedType>();

    private QingEncryptedStreamUtil() {
    }

    public static void setEncryptedFlag(EncryptedType type) {
        ENCRYPTED_FLAG.set(type);
    }

    public static void clearEncryptedFlag() {
        ENCRYPTED_FLAG.remove();
    }

    public static ZipInputStream createZipInputStream(InputStream in) {
        return new ZipInputStream(in);
    }
}
