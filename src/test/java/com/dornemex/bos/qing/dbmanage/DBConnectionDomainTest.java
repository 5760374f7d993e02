/*
 * Walks one public database connection through its life in the shared test server's metadata
 * store, acting as the admin user. The steps are: save, duplicate checks, an update by id, a
 * permission grant to the plain user, loading per user, a file-backed SQLite connection, and
 * delete. conn builds each connection from a name and a source's JSON. Passwords come back masked,
 * and a masked password sent back on update keeps the stored one.
 */
package com.dornemex.bos.qing.dbmanage;

import static org.junit.Assert.*;

import com.dornemex.bos.qing.QingTestSupport;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.data.DataSourceTest;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.designtime.source.FileSavableDBSource;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.exception.DBDuplicateHashcodeException;
import com.dornemex.bos.qing.dbmanage.exception.DBDuplicateNameException;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.ValueTextPair;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;

import java.util.Collections;

import org.junit.Test;

/** Public DB connections kept in the H2 metadata DB. */
public class DBConnectionDomainTest {

    static DBConnection conn(String name, String source) {
        return SourceFactory.decodeFromJson("{name:'" + name + "',dbSourceType:'DB',dbSource:" + source + "}", DBConnection.class);
    }

    @Test
    public void saveLoadUpdateDelete() throws Exception {
        QingContext ctx = new QingContext();
        ctx.setUserId(QingTestSupport.ADMIN);
        // The domain shares the server's executor and transaction manager, so its rows land in the
        // same database that the raw count query reads later.
        DBConnectionDomain d = new DBConnectionDomain(QingTestSupport.server().getDbExcuter(), QingTestSupport.server().getTx(), ctx);
        String pg = "{dbType:'POSTGRESQL',dbAddress:'127.0.0.1',dbPort:'5432',dbName:'x',userName:'u',password:'cGFzcw=='}";
        DBConnection c = d.saveDBConnection(conn("pg", pg), true);
        // The saved connection returns a masked password, not the one that was sent.
        String masked = ((DBSource) c.getDbSource()).getPassword();
        assertNotEquals("cGFzcw==", masked);
        try {
            // The same source under another name is refused because its source hash code matches
            // an existing connection.
            d.saveDBConnection(conn("other", pg), true);
            fail();
        } catch (DBDuplicateHashcodeException e) {
        }
        try {
            // Changing dbName to y gives a new hash code, but the name pg is already taken, so the
            // name check refuses it.
            d.saveDBConnection(conn("pg", pg.replace("'x'", "'y'")), true);
            fail();
        } catch (DBDuplicateNameException e) {
        }
        // Sending the masked value back with the existing id makes the update keep the stored
        // password. Loading by the new name pg2 shows this.
        DBConnection sent = conn("pg2", pg.replace("cGFzcw==", masked));
        sent.setId(c.getId());
        d.updateDBConnection(sent, false);
        assertEquals("cGFzcw==", ((DBSource) d.loadDBConnByName("pg2").getDbSource()).getPassword());

        ValueTextPair user = new ValueTextPair();
        user.setValue(QingTestSupport.USER);
        c.setUsers(Collections.singletonList(user));
        // Granting the plain user access also creates exactly one message row for that user, which
        // the count below checks.
        d.saveOrUpdateDBPermissionInfo(c, false, "app");
        DBConnection loaded = d.loadDBConnections(QingTestSupport.USER).get(0);
        assertNotEquals("cGFzcw==", ((DBSource) loaded.getDbSource()).getPassword());
        // The admin is not in the connection's user list, so loading for the admin returns
        // nothing.
        assertTrue(d.loadDBConnections(QingTestSupport.ADMIN).isEmpty());
        assertNotEquals("cGFzcw==", ((DBSource) d.loadDBConnWithoutDBCenter().get(0).getDbSource()).getPassword());
        d.loadDBPermissionInfo(loaded);
        // Loading permission info fills in each user's display text.
        assertEquals("Plain user", loaded.getUsers().get(0).getText());
        assertTrue(d.isDBConnHasPermission(QingTestSupport.USER, c.getId()));
        int messages = QingTestSupport.server().getDbExcuter().query("SELECT COUNT(*) FROM T_QING_MESSAGE_RECEIVER_REL WHERE FRECEVIERID=?",
                new Object[]{QingTestSupport.USER}, (ResultHandler<Integer>) rs -> rs.next() ? rs.getInt(1) : 0);
        assertEquals(1, messages);

        DBSource sqlite = DataSourceTest.sqlite();
        DBConnection file = conn("file", "{dbType:'SQLITE',dbAddress:'" + sqlite.getDbAddress() + "',fileName:'t.db',password:''}");
        // Saving a file-backed source places its file in persistent storage under the returned
        // file URL. The stored connection can still open it.
        FileSavableDBSource saved = (FileSavableDBSource) d.saveDBConnection(file, true).getDbSource();
        assertTrue(FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_DS, saved.getFileUrl()).exists());
        DBSource stored = (DBSource) d.loadDBConnByName("file").getDbSource();
        assertTrue(AbstractDBSourceJDBCAdapter.newInstance(stored).checkConnection(ctx, stored));

        // Deleting by the original id removes the connection, which by now carries the name pg2.
        d.deleteDBConnection(c.getId());
        assertNull(d.loadDBConnByName("pg2"));
    }
}
