/*
 * Checks the file factory against the shared server's metadata database. A persistent font file,
 * once written with the finishing flag, gets a resource row with its display name, byte size,
 * source type and owner. It can then be read back by type and name. Only an updater for its owning
 * user can delete it, and that delete also removes the row. A second test checks that a name
 * leaving its folder is refused.
 */
package com.dornemex.bos.qing.filesystem;

import com.dornemex.bos.qing.QingTestSupport;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;

public class FileFactoryTest {

    private static IDBExcuter db;

    @BeforeClass
    public static void setUp() {
        db = QingTestSupport.server().getDbExcuter();
    }

    private static QingContext user(String id) {
        QingContext context = new QingContext();
        context.setUserId(id);
        return context;
    }

    @Test
    public void finishedPersistentFileGetsRowAndOnlyOwnerDeletes() throws Exception {
        QingFileResourceInfo info = new QingFileResourceInfo();
        info.setFromId("font1");
        info.setFromType(ResourceFromType.FONTLIBRARY);
        info.setDisplayName("a.ttf");
        IQingFile file = FileFactory.newPersistentFile(user("u1"), info, QingPersistentFileType.FONT_LIB);
        // The true argument marks the write as finished, after which the resource row must exist.
        file.write(out -> out.write("abc".getBytes(StandardCharsets.UTF_8)), true);

        String sql = "SELECT FDISPLAYNAME, FFILESIZE, FFROMTYPE, FUSERID FROM T_QING_FILE_RESOURCE WHERE FFILENAME = ?";
        // The four columns are joined with | so one assertion checks them all; null means no row.
        String row = db.query(sql, new Object[]{file.getName()}, rs -> rs.next()
                ? rs.getString(1) + "|" + rs.getLong(2) + "|" + rs.getString(3) + "|" + rs.getString(4) : null);
        // The size 3 is the byte count of abc.
        assertEquals("a.ttf|3|FONTLIBRARY|u1", row);
        assertEquals("abc", new String(FileFactory.getFileContent(QingPersistentFileType.FONT_LIB, file.getName()),
                StandardCharsets.UTF_8));
        assertTrue(Files.exists(Paths.get(file.getLocalFullPath())));

        // u2 does not own the file, so delete answers false and leaves both the file and its row
        // in place.
        assertFalse(FileFactory.newFileUpdater(user("u2"), QingPersistentFileType.FONT_LIB, file.getName()).delete());
        assertTrue(file.exists());
        assertTrue(FileFactory.newFileUpdater(user("u1"), QingPersistentFileType.FONT_LIB, file.getName()).delete());
        assertFalse(file.exists());
        assertNull(db.query(sql, new Object[]{file.getName()}, rs -> rs.next() ? "row" : null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nameLeavingItsFolderIsRefused() {
        // .. would point at the parent of the upload folder.
        FileFactory.newFileVisitor(QingTempFileType.UPLOAD, "..");
    }
}
