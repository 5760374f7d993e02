/*
 * Turns a file type and a name into a QingFile handle at a path under the root stored by init, and
 * adds helpers to clear, copy and read such files. init has to run first, since every path and
 * every QingFile built here uses the root and executor it stores. New temp and persistent files
 * get a random UUID as name, and handles opened without a context carry a null user id.
 */
package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/**
 * Stored files: plain bytes under {@code <root>/<temp|persistent>/<subFolder>/<name>}. New files get
 * a fresh UUID name and exist only once written.
 */
public final class FileFactory {

    /**
     * Volatile so that values set once by init are seen by request threads without further
     * locking.
     */
    private static volatile File root;
    private static volatile IDBExcuter dbExcuter;

    private FileFactory() {
    }

    /**
     * dbExcuter writes the T_QING_FILE_RESOURCE rows of persistent files.
     */
    public static void init(File root, IDBExcuter dbExcuter) {
        FileFactory.root = root;
        FileFactory.dbExcuter = dbExcuter;
    }

    public static IQingFileVisitor newFileVisitor(AbstractQingFileType fileType, String name) {
        return open(null, fileType, name, null);
    }

    public static IQingFileUpdater newFileUpdater(QingContext context, AbstractQingFileType fileType, String name) {
        return open(context, fileType, name, null);
    }

    public static IQingFile newTempFile(QingTempFileType fileType) {
        // A random UUID name contains no slash, backslash or two dots in a row, so it always
        // passes the check in locate.
        return open(null, fileType, UUID.randomUUID().toString(), null);
    }

    /**
     * With resourceInfo the file gets its resource row when it is finished; without, none.
     */
    public static IQingFile newPersistentFile(QingContext context, QingFileResourceInfo resourceInfo,
            QingPersistentFileType fileType) {
        return open(context, fileType, UUID.randomUUID().toString(), resourceInfo);
    }

    /**
     * Null-safe; a failure is only logged.
     */
    public static void clearFile(IQingFile file) {
        if (file == null) {
            return;
        }
        try {
            // Skips the ownership check of delete, so clearing removes a file whatever user
            // recorded it.
            file.deleteIgnoreUserId();
        } catch (RuntimeException e) {
            LogUtil.error("clear qing file failed: " + file.getName(), e);
        }
    }

    public static void clearFile(List<IQingFile> files) {
        for (IQingFile file : files) {
            clearFile(file);
        }
    }

    public static void clearTempFile(QingTempFileType fileType, String name) {
        clearFile(open(null, fileType, name, null));
    }

    public static void copy(IQingFileVisitor from, IQingFile to, boolean overwrite) throws IOException {
        InputStream in = from.getInputStream();
        try {
            // The copy call is told not to close the input, because the finally below closes it
            // whether or not the write succeeds.
            to.write(new CopyWriteCall(in, false), overwrite);
        } finally {
            CloseUtil.close(in);
        }
    }

    public static byte[] getFileContent(AbstractQingFileType fileType, String name) throws IOException {
        File file = locate(fileType, name);
        // A missing file or a directory of that name both give FileNotFoundException with the
        // sub-folder and name, not the full local path.
        if (!file.isFile()) {
            throw new FileNotFoundException(fileType.getSubFolder() + "/" + name);
        }
        return Files.readAllBytes(file.toPath());
    }

    private static QingFile open(QingContext context, AbstractQingFileType fileType, String name,
            QingFileResourceInfo resourceInfo) {
        return new QingFile(locate(fileType, name), fileType, name, context, resourceInfo, dbExcuter);
    }

    private static File locate(AbstractQingFileType fileType, String name) {
        // Names come from requests: anything that could leave the sub-folder is refused.
        if (name == null || name.isEmpty() || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf('\0') >= 0 || name.contains("..")) {
            throw new IllegalArgumentException("illegal qing file name: " + name);
        }
        // Any type that is not a persistent type falls into the temp tree; for example the export
        // temp type and name abc gives root/temp/export/abc.
        String kind = fileType instanceof QingPersistentFileType ? "persistent" : "temp";
        return new File(new File(new File(root, kind), fileType.getSubFolder()), name);
    }
}
