/*
 * Runs the JDBC executor and its transaction manager against a new in-memory H2 database in SQL
 * Server mode, with table T created before each test. The helper ids runs a query and joins the
 * first column of every row with single spaces, so each assertion compares one string. One test
 * checks that a rollback marked in a nested required transaction also undoes the outer insert, and
 * that the manager works normally afterwards. The other test batch-inserts ten rows and checks TOP
 * paging.
 */
package com.dornemex.bos.qing.common.dao;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class JdbcDBExcuterTest {

    private JdbcTransactionManagement tx;
    private JdbcDBExcuter db;

    @Before
    public void setUp() throws Exception {
        // System.nanoTime in the name gives each test its own database. DB_CLOSE_DELAY=-1 keeps
        // the database alive between connections until the JVM ends.
        tx = new JdbcTransactionManagement("jdbc:h2:mem:dao" + System.nanoTime() + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
        db = new JdbcDBExcuter(tx);
        db.execute("CREATE TABLE T (FID VARCHAR(36), FN INT, FTIME DATETIME)", null);
    }

    private String ids(String sql) throws Exception {
        return db.query(sql, null, new ResultHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws SQLException {
                StringBuilder sb = new StringBuilder();
                while (rs.next()) {
                    sb.append(rs.getString(1)).append(' ');
                }
                return sb.toString().trim();
            }
        });
    }

    @Test
    public void innerMarkRollbackRollsBackTheWholeTransaction() throws Exception {
        tx.beginRequired();
        db.execute("INSERT INTO T VALUES (?, ?, ?)", new Object[] {"a", 1, new Date()});
        tx.beginRequired();
        db.execute("INSERT INTO T VALUES (?, ?, ?)", new Object[] {"b", 2, new Date()});
        // The mark is set in the inner scope. After both scopes end, row a must be rolled back as
        // well as b, so the table reads empty.
        tx.markRollback();
        tx.end();
        tx.end();
        assertEquals("", ids("SELECT FID FROM T"));

        // A mark and an end with no begun transaction must leave later work unaffected, so row c
        // inserted afterwards is visible.
        tx.markRollback();
        tx.end();
        db.execute("INSERT INTO T VALUES (?, ?, ?)", new Object[] {"c", 3, new Date()});
        assertEquals("c", ids("SELECT FID FROM T"));
    }

    @Test
    public void ksqlTopCountSkipPages() throws Exception {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        for (int i = 0; i < 10; i++) {
            List<Object> row = new ArrayList<Object>();
            row.add("id" + i);
            row.add(i);
            row.add(new Date());
            rows.add(row);
        }
        db.executeBatchInsert("INSERT INTO T VALUES (?, ?, ?)", rows, 4);
        // TOP 3,4 is expected to skip four rows and return three. With FN descending from 9 to 0,
        // skipping 9, 8, 7 and 6 leaves id5, id4 and id3.
        assertEquals("id5 id4 id3", ids("SELECT TOP 3,4 FID FROM T ORDER BY FN DESC"));
        // Plain TOP 2 on ascending FN returns the first two rows, id0 and id1.
        assertEquals("id0 id1", ids("SELECT TOP 2 FID FROM T ORDER BY FN"));
    }
}
