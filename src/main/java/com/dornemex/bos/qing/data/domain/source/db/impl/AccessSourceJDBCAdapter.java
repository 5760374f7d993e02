package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;

/**
 * An Access file kept in Qing's file store, found like a SQLite file. UCanAccess mirrors it into
 * an HSQLDB catalogue, which lists the tables and views.
 */
public class AccessSourceJDBCAdapter extends SqliteSourceJDBCAdapter {

    public static final String URL_TEMPLATE = "jdbc:ucanaccess://%s";
    public static final String DRIVER = "net.ucanaccess.jdbc.UcanaccessDriver";

    private AccessSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new AccessSourceJDBCAdapter();
    }

    @Override
    public String getJDBCUrl(DBSource dataBase) throws AbstractDBConnectException {
        // The substring assumes the inherited URL begins with "jdbc:sqlite:"; it cuts by length
        // without checking the prefix.
        String filePath = super.getJDBCUrl(dataBase).substring("jdbc:sqlite:".length());
        return String.format(URL_TEMPLATE, filePath);
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getLeftDelimiter() {
        // Square brackets quote identifiers, so a name with spaces such as [Order Details] stays
        // one identifier.
        return "[";
    }

    @Override
    public String getRightDelimiter() {
        return "]";
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        // The query has no placeholders, hence the null parameter array.
        String sql = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'";
        queryTableLeafNodes(root, (DBSource) source, sql, null);
        return root;
    }

    @Override
    public String getSelectVersionSql() {
        // No version query is given for this type.
        return null;
    }
}
