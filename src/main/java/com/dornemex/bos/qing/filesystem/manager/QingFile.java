/*
 * A handle to one local file plus, for persistent types, its rows in T_QING_FILE_RESOURCE. Content
 * is written either in one step through write or in pieces through createWriter. Both remove the
 * file on failure and, on success, call finish, which inserts the resource row when resource info
 * and an executor are present. delete checks that every row for this name belongs to the context's
 * user before removing the file and its rows, while deleteIgnoreUserId removes them unchecked.
 */
package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.stream.QingInputStream;
import com.dornemex.bos.qing.util.CloseUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * One stored file. A persistent file made with resource info gets its T_QING_FILE_RESOURCE row
 * when it is finished; the statements join the caller's thread transaction.
 */
class QingFile implements IQingFile {

    private static final String INSERT_RESOURCE = "INSERT INTO T_QING_FILE_RESOURCE (FID, FFILENAME, FDISPLAYNAME,"
            + " FFILESIZE, FFROMID, FFROMTYPE, FUSERID, FCREATEDATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String SELECT_RESOURCE_USERS = "SELECT FUSERID FROM T_QING_FILE_RESOURCE WHERE FFILENAME = ?";
    private static final String DELETE_RESOURCE = "DELETE FROM T_QING_FILE_RESOURCE WHERE FFILENAME = ?";

    private final File file;
    private final AbstractQingFileType fileType;
    private final String name;
    private final QingContext context;
    private final QingFileResourceInfo resourceInfo;
    private final IDBExcuter dbExcuter;

    QingFile(File file, AbstractQingFileType fileType, String name, QingContext context,
            QingFileResourceInfo resourceInfo, IDBExcuter dbExcuter) {
        this.file = file;
        this.fileType = fileType;
        this.name = name;
        this.context = context;
        this.resourceInfo = resourceInfo;
        this.dbExcuter = dbExcuter;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public AbstractQingFileType getFileType() {
        return fileType;
    }

    @Override
    public boolean exists() {
        return file.isFile();
    }

    @Override
    public QingInputStream getInputStream() throws IOException {
        // Opens the file read-only on each call and throws FileNotFoundException when it is
        // missing.
        return new QingInputStream(file);
    }

    @Override
    public File getLocalFileSystemFile() {
        return file;
    }

    @Override
    public String getLocalFullPath() throws IOException {
        if (!exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file.getAbsolutePath();
    }

    @Override
    public void write(IWriteCall call, boolean overwrite) throws IOException {
        // On any failure, from the call, the close or the row insert, done stays false and the
        // finally closes the stream and removes the partial file.
        OutputStream out = openOutputStream();
        boolean done = false;
        try {
            call.call(out);
            // Closed before finish so that file.length there sees every byte written.
            out.close();
            finish();
            done = true;
        } finally {
            if (!done) {
                CloseUtil.close(out);
                file.delete();
            }
        }
    }

    @Override
    public IQingFileWriter createWriter() throws IOException {
        final OutputStream out = openOutputStream();
        return new IQingFileWriter() {
            @Override
            public OutputStream getOutputStream() {
                return out;
            }

            @Override
            public void close(Exception failure) {
                // The stream is closed before either branch, so the caller must not use it after
                // close.
                CloseUtil.close(out);
                if (failure != null) {
                    file.delete();
                    return;
                }
                try {
                    finish();
                } catch (IOException e) {
                    file.delete();
                    throw new UncheckedIOException(e);
                }
            }
        };
    }

    @Override
    public boolean delete() {
        // Ownership is checked only for persistent files with an executor; temp files are removed
        // without a check.
        if (isRecorded() && !isOwnedByUser()) {
            return false;
        }
        return remove();
    }

    @Override
    public boolean deleteIgnoreUserId() {
        return remove();
    }

    private OutputStream openOutputStream() throws IOException {
        File folder = file.getParentFile();
        // Missing parent folders are created on first write, so a new sub-folder needs no set-up.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can not create folder " + folder);
        }
        return new FileOutputStream(file);
    }

    private void finish() throws IOException {
        // Without resource info or an executor no row is written, which is how temp files and
        // persistent files made without info finish.
        if (resourceInfo == null || dbExcuter == null) {
            return;
        }
        String fromType = resourceInfo.getFromType() == null ? null : resourceInfo.getFromType().name();
        // Each row gets its own random id, the file name, the size in bytes after close, the
        // source, the context's user (null without context) and the current time.
        Object[] params = {UUID.randomUUID().toString(), name, resourceInfo.getDisplayName(), file.length(),
                resourceInfo.getFromId(), fromType, getUserId(), new Timestamp(System.currentTimeMillis())};
        try {
            dbExcuter.execute(INSERT_RESOURCE, params);
        } catch (Exception e) {
            throw new IOException("save qing file resource failed: " + name, e);
        }
    }

    /**
     * Only persistent files have resource rows.
     */
    private boolean isRecorded() {
        return dbExcuter != null && fileType instanceof QingPersistentFileType;
    }

    private boolean isOwnedByUser() {
        final String userId = getUserId();
        try {
            return dbExcuter.query(SELECT_RESOURCE_USERS, new Object[]{name}, new ResultHandler<Boolean>() {
                @Override
                public Boolean handle(ResultSet rs) throws SQLException {
                    // Returns false as soon as one row has a different user; with no rows at all
                    // the file counts as the user's.
                    while (rs.next()) {
                        String owner = rs.getString("FUSERID");
                        // A null owner matches only a null user id, so a row written without
                        // context is owned only by a caller that also has none.
                        if (owner == null ? userId != null : !owner.equals(userId)) {
                            return false;
                        }
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            throw new IntegratedRuntimeException(e);
        }
    }

    private boolean remove() {
        // A file that was already absent counts as removed, so its rows are still deleted.
        boolean removed = file.delete() || !file.exists();
        if (removed && isRecorded()) {
            try {
                dbExcuter.execute(DELETE_RESOURCE, new Object[]{name});
            } catch (Exception e) {
                throw new IntegratedRuntimeException(e);
            }
        }
        return removed;
    }

    private String getUserId() {
        return context == null ? null : context.getUserId();
    }
}
