/*
 * Drives the JDBC source adapters end to end. The sqlite method builds a real SQLite file, uploads
 * it through the test server and returns a source that points at the uploaded name;
 * DBConnectionDomainTest reuses it. Each adapter comes from
 * AbstractDBSourceJDBCAdapter.newInstance for a source parsed from lenient JSON by SourceFactory.
 * The tests check connections, browsing, field types, parameter queries, statement validation and
 * Hive null handling.
 */
package com.dornemex.bos.qing.data;

import static org.junit.Assert.*;

import com.dornemex.bos.qing.QingTestSupport;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.dataconvert.impl.HiveResultSetDataConvertor;
import com.dornemex.bos.qing.data.domain.source.db.impl.MySQLSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.validate.SqlValidatorUtil;
import com.dornemex.bos.qing.data.exception.db.*;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.runtime.Table;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.datasource.meta.DataType;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Connection checks, browsing and queries on a SQLite file uploaded to the file store; PostgreSQL and MySQL are tried on a closed port. */
public class DataSourceTest {
    static final QingContext CTX = new QingContext();

    /**
     * The server must be started first so the upload has a store to go to. The file holds table T
     * with two rows, the second with a null date, and view V. The source also declares user SQL u,
     * which selects only the names with ID above 1.
     */
    public static DBSource sqlite() throws Exception {
        QingTestSupport.server();
        File f = File.createTempFile("qing", ".db");
        // try-with-resources closes the connection before the file's bytes are read for the
        // upload.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f)) {
            c.createStatement().executeUpdate("create table T(ID integer, NAME text, AMT real, D date)");
            c.createStatement().executeUpdate("insert into T values (1,'a',1.5,'2024-01-02'),(2,'b',2.5,null)");
            c.createStatement().executeUpdate("create view V as select NAME from T");
        }
        String name = QingTestSupport.upload("t.db", Files.readAllBytes(f.toPath()));
        // dbAddress holds the name returned by the upload, not a local path.
        return source("{dbType:'SQLITE',name:'s',dbAddress:'" + name + "',password:'',userSqls:[{name:'u',sqlType:'SQL',content:'select NAME from T where ID > 1'}]}");
    }

    static DBSource source(String json) {
        return (DBSource) SourceFactory.instancefromJson(json);
    }

    @Test
    public void checkConnection() throws Exception {
        DBSource db = sqlite();
        assertTrue(AbstractDBSourceJDBCAdapter.newInstance(db).checkConnection(CTX, db));
        for (String type : Arrays.asList("POSTGRESQL", "MYSQL")) {
            // Port 1 on the loopback address serves as a closed port, so each open must fail with
            // DBConnectionOpenException carrying code 2012101. fail() covers the case where no
            // exception is thrown.
            DBSource down = source("{dbType:'" + type + "',dbAddress:'127.0.0.1',dbPort:'1',dbName:'x',userName:'u',password:'cA=='}");
            try {
                AbstractDBSourceJDBCAdapter.newInstance(down).checkConnection(CTX, down);
                fail();
            } catch (DBConnectionOpenException e) {
                assertEquals(2012101, e.getErrorCode());
            }
        }
        DBSource extra = source("{dbType:'MYSQL',dbAddress:'h',dbPort:'1',dbName:'x',advanceSetting:{otherSetting:'useSSL=false'}}");
        // The expected URL is host, port and database name, then the fixed unicode, encoding and
        // timezone options, then the otherSetting text appended after an &.
        assertEquals("jdbc:mysql://h:1/x?useUnicode=true&characterEncoding=utf-8&serverTimezone=Asia/Shanghai&useSSL=false",
                ((MySQLSourceJDBCAdapter) AbstractDBSourceJDBCAdapter.newInstance(extra)).getJDBCUrl(extra));
        // An address that names no uploaded file must raise DBFileNotFoundException.
        DBSource missing = source("{dbType:'SQLITE',dbAddress:'nofile.db',password:''}");
        try {
            AbstractDBSourceJDBCAdapter.newInstance(missing).checkConnection(CTX, missing);
            fail();
        } catch (DBFileNotFoundException e) {
        }
    }

    @Test
    public void browseFieldsAndQuery() throws Exception {
        DBSource db = sqlite();
        AbstractDBSourceJDBCAdapter a = AbstractDBSourceJDBCAdapter.newInstance(db);
        FolderNode root = (FolderNode) a.getUsableEntities(CTX, db);
        assertEquals(2, root.getChildCount());
        Table t = a.createDBTableCreator(db, "T").getTablePeer(CTX);
        // Field index 2 is AMT, declared real, which must map to NUMBER.
        assertEquals(DataType.NUMBER, t.getFields().get(2).getDataType());
        // u is the user SQL name, so table creators accept user SQL names as well as table names.
        // Its only column, NAME, maps to STRING.
        Table u = a.createDBTableCreator(db, "u").getTablePeer(CTX);
        assertEquals(DataType.STRING, u.getFields().get(0).getDataType());
        try {
            // A SQLite source that declares a stored procedure p must refuse to build it, with
            // DBSPNotSupportException.
            a.createDBTableCreator(source("{dbType:'SQLITE',password:'',dbAddress:'" + db.getDbAddress() + "',storedProcedures:[{name:'p'}]}"), "p").getTablePeer(CTX);
            fail();
        } catch (DBSPNotSupportException e) {
        }
        // Running the query three times checks two things: the returned result set stays open
        // until the caller closes it, and repeated queries on one source keep working.
        for (int i = 0; i < 3; i++) {
            ResultSet rs = a.executeQuery(CTX, db, "select NAME from T where ID = ?", Arrays.<Object>asList(2));
            assertTrue(rs.next());
            assertEquals("b", rs.getString(1));
            assertFalse(rs.isClosed());
            rs.close();
        }
        // query hands the open result set to the lambda and returns whatever the lambda builds,
        // here the names in ID order.
        List<String> names = a.query(CTX, db, "select NAME from T order by ID", DBSource.UserSQL.SQLType.SQL, rs -> {
            List<String> l = new java.util.ArrayList<>();
            while (rs.next()) l.add(rs.getString(1));
            return l;
        });
        assertEquals(Arrays.asList("a", "b"), names);
        a.checkSQLExecutable(CTX, db, DBSource.UserSQL.SQLType.SQL, "select * from T");
        // Each statement must be refused with DBExcuseException: two statements in one string, a
        // statement that is not a select, and a select on a table that does not exist.
        for (String bad : Arrays.asList("select 1; select 2", "delete from T", "select * from nosuch")) {
            try {
                a.checkSQLExecutable(CTX, db, DBSource.UserSQL.SQLType.SQL, bad);
                fail(bad);
            } catch (DBExcuseException e) {
            }
        }
    }

    /** MySQL literals may hold backslash-escaped quotes, and # starts a comment. */
    @Test
    public void mysqlValidation() {
        // The escaped quote and the ; inside the literal must not end it, and the # inside
        // backticks must not start a comment. The real comment after # runs to the newline, so the
        // quote in it opens nothing and the text stays one statement.
        SqlValidatorUtil.doValidate("select 'it\\'s;' from `t#1` # it's\n where 1 = 1", DBSource.DBType.MYSQL);
        // In the first string the literal closes before the ;, so a second statement follows. In
        // the second, the comment ends at the newline, so the ; that follows separates a drop
        // statement.
        for (String bad : Arrays.asList("select 'it\\'s' from t; drop table t", "select 1 # it's\n; drop table t")) {
            try {
                SqlValidatorUtil.doValidate(bad, DBSource.DBType.MYSQL);
                fail(bad);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /** A NULL in a Hive number column stays null rather than becoming zero. */
    @Test
    public void hiveNumbers() throws Exception {
        // The H2 query yields SQL NULLs typed as double and bigint, which the convertor reads as
        // NUMBER.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:hive");
             ResultSet rs = c.createStatement().executeQuery("select cast(null as double), cast(null as bigint)")) {
            rs.next();
            HiveResultSetDataConvertor convertor = new HiveResultSetDataConvertor();
            assertNull(convertor.getValue(rs, 1, DataType.NUMBER));
            assertNull(convertor.getValue(rs, 2, DataType.NUMBER));
        }
    }
}
