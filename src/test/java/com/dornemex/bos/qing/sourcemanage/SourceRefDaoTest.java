/*
 * Checks the SourceRefDao that the factory returns for the shared server's executor. Two
 * references are saved with path "old", pointing at "db1" and "db2". A path update with a single
 * connection, db1 named "sales", should rewrite only the reference whose refId equals that
 * connection's id.
 */
package com.dornemex.bos.qing.sourcemanage;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import com.dornemex.bos.qing.QingTestSupport;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.sourcemanage.dao.SourceRefDao;
import com.dornemex.bos.qing.sourcemanage.model.SourceRefPO;

/** Deleting connections (DBConnectionDomain) writes their names into the references that point at them. */
public class SourceRefDaoTest {

    /**
     * r1 takes the connection's name as its path, while r2, whose refId matches no connection in
     * the list, keeps "old".
     */
    @Test
    public void theStartRegistersTheDaoAndPathsFollowTheRefId() throws Exception {
        SourceRefDao dao = SourceRefProviderFactory.getSourceRefDao(QingTestSupport.server().getDbExcuter());
        dao.saveSourceRef(ref("r1", "db1"));
        dao.saveSourceRef(ref("r2", "db2"));
        DBConnectionPO connection = new DBConnectionPO();
        connection.setId("db1");
        connection.setName("sales");
        dao.batchUpdatePathByRefId(Collections.singletonList(connection), QingTestSupport.ADMIN);
        assertEquals("sales", dao.loadSourceRefById("r1").getPath());
        assertEquals("old", dao.loadSourceRefById("r2").getPath());
    }

    /**
     * Every reference starts with path "old", so a changed path shows the update reached it.
     */
    private static SourceRefPO ref(String id, String refId) {
        SourceRefPO po = new SourceRefPO();
        po.setId(id);
        po.setRefId(refId);
        po.setPath("old");
        return po;
    }
}
