/*
 * View object of a SQL macro: the SQL text, its dialect, the database connection it runs on and
 * three authorization flags. toSQLMacroPO turns it into the persistent record, mapping the dialect
 * to 0 or 1 and encoding the text as bytes, and convertToExportMacro builds the export form,
 * attaching the connection's hash code and an export copy of the connection when one is set. The
 * flags and refDBHashCode are only stored here and reach neither output.
 */
package com.dornemex.bos.qing.macro.model.vo;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.imexport.model.resource.ExportDBConnInfo;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.imexport.model.resource.ExportSQLMacro;
import com.dornemex.bos.qing.macro.model.po.SQLMacroPO;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;

public class SQLMacro extends Macro{
    
    /**
     * Defaults to plain SQL, so a macro whose dialect is never set persists as 0.
     */
    private DBSource.UserSQL.SQLType sqlType = DBSource.UserSQL.SQLType.SQL;
     
    private DBConnection dbInfo;
    
    private String content;

    /**
     * Stored separately; the export takes its hash from dbInfo instead of from this field.
     */
    private String refDBHashCode;

    /**
     * All three flags start true, so a macro reads as authorized until a setter turns a flag off.
     */
    private boolean bConnAuthorized = true;

    private boolean schemaAuthorized = true;

    private boolean dbCenterAuthorized = true;
    
    public boolean isConnAuthorized() {
        return bConnAuthorized;
    }

    public void setConnAuthorized(boolean bAuthorized) {
        this.bConnAuthorized = bAuthorized;
    }

    public boolean isSchemaAuthorized() {
        return schemaAuthorized;
    }

    public void setSchemaAuthorized(boolean schemaAuthorized) {
        this.schemaAuthorized = schemaAuthorized;
    }

    public void setDbCenterAuthorized(boolean isAuthorized) {
        dbCenterAuthorized = isAuthorized;
    }

    public boolean isDbCenterAuthorized() {
        return dbCenterAuthorized;
    }

    public DBConnection getDBInfo() {
        return dbInfo;
    }

    public void setDBInfo(DBConnection dBInfo) {
        this.dbInfo = dBInfo;
    }

    public DBSource.UserSQL.SQLType getSQLType() {
        return sqlType;
    }

    public void setSQLType(DBSource.UserSQL.SQLType sQLType) {
        this.sqlType = sQLType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    public String getRefDBHashCode() {
        return refDBHashCode;
    }

    public void setRefDBHashCode(String dbHashCode) {
        this.refDBHashCode = dbHashCode;
    }
    
    public SQLMacroPO toSQLMacroPO() throws IOException {
        SQLMacroPO sqlMacroPO = new SQLMacroPO();
        sqlMacroPO.setFid(this.getFid());
        sqlMacroPO.setCreatorId(this.getCreatorId());
        sqlMacroPO.setName(this.getName());
        sqlMacroPO.setDesc(this.getDesc());
        sqlMacroPO.setType(this.getType());
        sqlMacroPO.setMultiValued(this.isMultiValued());
        // Same codes SQLMacroPO.toSQLMacro reads back: SQL 0, KSQL 1, anything else 0; a null
        // sqlType throws NullPointerException, as any switch on a null enum does.
        switch (this.getSQLType()) {
        case SQL:
            sqlMacroPO.setSQLType(0);
            break;
        case KSQL:
            sqlMacroPO.setSQLType(1);
            break;
        default:
            sqlMacroPO.setSQLType(0);
        }
        if (this.getDBInfo() != null) {
            sqlMacroPO.setDBInfo(this.getDBInfo().toPO());
        }

        // Unlike the connection, the content is passed on without a null check.
        sqlMacroPO.setContent(StringUtils.getBytes(this.getContent()));
        return sqlMacroPO;
    }

    @Override
    protected ExportMacro convertToExportMacro() {
        ExportSQLMacro exportMacro = new ExportSQLMacro();
        exportMacro.setContent(getContent());
        exportMacro.setSQLType(getSQLType());
        DBConnection dbConn = getDBInfo();
        // Without a connection the export carries only content and dialect, with no hash code or
        // connection info.
        if(dbConn != null){
            exportMacro.setRefDBHashcode(dbConn.getDBHashCode());
            ExportDBConnInfo exportDBConnInfo = new ExportDBConnInfo();
            exportDBConnInfo.fromDBConnInfo(dbConn);
            exportMacro.setDbConnInfo(exportDBConnInfo);
        }
        return exportMacro;
    }
}
