/*
 * Describes one database connection: its location (type, address, port, database, schema), the
 * login, extra connection settings, and the user SQL statements and stored procedures saved with
 * it. innerToXml and fromXml move it to and from a DBSource element, encrypting the password with
 * AESUtil on the way out and decrypting it on the way in. getSourceHashCode gives an MD5 key built
 * from location and user, and the JDBC adapters read address, port, name and advance settings to
 * build URLs.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.domain.source.db.util.AESUtil;
import com.dornemex.bos.qing.data.domain.source.db.util.SQLHelper;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.DBConnectionType;
import com.dornemex.bos.qing.data.model.designtime.SourceType;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedure;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * <pre>
 * 数据库连接
 *  	password holds the Base64 of the plain password; the XML keeps it AES-encrypted.
 * </pre>
 */
public class DBSource extends AbstractSource {
    private String name;
    /**
     * Must be non-null when innerToXml runs, which calls toPersistance on it directly.
     */
    private DBType dbType;
    private String dbVersion;
    private String dbAddress;
    private String dbPort;
    private String dbName;
    /**
     * Part of getSourceHashCode; PostgreSQLSourceJDBCAdapter turns a non-blank one into a
     * currentSchema URL parameter.
     */
    private String schema;
    private String userName;
    /**
     * Held as the decrypted text after fromXml; only the XML attribute is encrypted.
     */
    private String password;
    private String connectType;
    /**
     * May be null; getAdvanceSetting creates it on demand, and innerToXml writes an AdvanceSetting
     * child only when it is non-null.
     */
    private DBSourceAdvanceSetting advanceSetting;
    /**
     * Both lists are null when the XML had no matching element; the lookups treat null as empty.
     */
    private List<UserSQL> userSqls;
    private List<StoredProcedure> storedProcedures;
    /**
     * Both transient fields are skipped by Java serialization and never written by innerToXml;
     * queryEntries defaults to false.
     */
    private transient String ownerId;
    private transient boolean queryEntries;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DBType getDbType() {
        return dbType;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    public String getDbAddress() {
        return dbAddress;
    }

    public void setDbAddress(String dbAddress) {
        this.dbAddress = dbAddress;
    }

    public String getDbPort() {
        return dbPort;
    }

    public String getDbName() {
        return dbName;
    }

    public String getSchema() {
        return schema;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConnectType() {
        return connectType;
    }

    /**
     * Never null: the adapters read the settings unchecked.
     */
    public DBSourceAdvanceSetting getAdvanceSetting() {
        // Calling this changes what innerToXml writes: an empty AdvanceSetting element appears
        // where there was none.
        if (advanceSetting == null) {
            advanceSetting = new DBSourceAdvanceSetting();
        }
        return advanceSetting;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public boolean isQueryEntries() {
        return queryEntries;
    }

    public boolean isUserSql(String associateName) {
        return getUserSql(associateName) != null;
    }

    /**
     * Exact, case-sensitive name match returning the first hit, so a later entry with a duplicate
     * name is never found; a null list gives null.
     */
    public UserSQL getUserSql(String associateName) {
        if (userSqls != null) {
            for (UserSQL userSql : userSqls) {
                if (userSql.getName().equals(associateName)) {
                    return userSql;
                }
            }
        }
        return null;
    }

    public boolean isStoredProcedure(String associateName) {
        return getStoredProcedure(associateName) != null;
    }

    /**
     * Same first-match lookup as getUserSql, over the stored procedures.
     */
    public StoredProcedure getStoredProcedure(String associateName) {
        if (storedProcedures != null) {
            for (StoredProcedure storedProcedure : storedProcedures) {
                if (storedProcedure.getName().equals(associateName)) {
                    return storedProcedure;
                }
            }
        }
        return null;
    }

    /**
     * The types whose parameter modes StoredProcedureParameterIoType can read.
     */
    public static boolean supportStoredProcedure(DBType dbType) {
        // Types not listed, e.g. HIVE or SQLITE, fall to default and return false.
        switch (dbType) {
        case ORACLE:
        case YASHANDB:
        case MYSQL:
        case KINGBASE:
        case GBASE:
        case VASTBASE:
        case DB2:
        case POSTGRESQL:
        case GREENPLUM:
        case GAUSSDB:
        case SQLSERVER:
        case SYBASEIQ:
        case SYBASE:
        case DM:
            return true;
        default:
            return false;
        }
    }

    @Override
    public SourceType getType() {
        return SourceType.DB;
    }

    @Override
    public DBConnectionType getDBConnectionType() {
        return DBConnectionType.DB;
    }

    @Override
    protected IXmlElement innerToXml() {
        IXmlElement node = XmlUtil.createNode("DBSource");
        XmlUtil.writeAttrWhenExist(node, "name", name);
        // Written unconditionally, unlike the attributes around it.
        node.setAttribute("dbType", dbType.toPersistance());
        XmlUtil.writeAttrWhenExist(node, "dbVersion", dbVersion);
        XmlUtil.writeAttrWhenExist(node, "dbAddress", dbAddress);
        XmlUtil.writeAttrWhenExist(node, "dbPort", dbPort);
        XmlUtil.writeAttrWhenExist(node, "dbName", dbName);
        XmlUtil.writeAttrWhenExist(node, "schema", schema);
        XmlUtil.writeAttrWhenExist(node, "userName", userName);
        // 1 is Cipher.ENCRYPT_MODE: a fresh random IV each save, so an unchanged source gives
        // different password text each time; a null password stays null.
        XmlUtil.writeAttrWhenExist(node, "password", AESUtil.aesByString(password, 1));
        XmlUtil.writeAttrWhenExist(node, "connectType", connectType);
        if (advanceSetting != null) {
            IXmlElement settingNode = XmlUtil.createNode("AdvanceSetting");
            // The outer class reads the nested class's private fields directly; they have no
            // setters.
            XmlUtil.writeAttrWhenExist(settingNode, "charset", advanceSetting.charset);
            XmlUtil.writeAttrWhenExist(settingNode, "timezone", advanceSetting.timezone);
            XmlUtil.writeAttrWhenExist(settingNode, "otherSetting", advanceSetting.otherSetting);
            node.addChild(settingNode);
        }
        // An empty list writes no element, so it reads back as null rather than empty; lookups
        // behave the same either way.
        if (userSqls != null && !userSqls.isEmpty()) {
            IXmlElement sqlsNode = XmlUtil.createNode("UserSQLs");
            for (UserSQL userSql : userSqls) {
                sqlsNode.addChild(userSql.toXml());
            }
            node.addChild(sqlsNode);
        }
        if (storedProcedures != null && !storedProcedures.isEmpty()) {
            IXmlElement spsNode = XmlUtil.createNode("StoredProcedures");
            for (StoredProcedure storedProcedure : storedProcedures) {
                spsNode.addChild(storedProcedure.toXml());
            }
            node.addChild(spsNode);
        }
        return node;
    }

    @Override
    public void fromXml(IXmlElement node) throws ModelParseException {
        name = node.getAttribute("name");
        // A missing or unknown name becomes ModelParseException here, after name has already been
        // replaced.
        dbType = DBType.fromPersistance(node.getAttribute("dbType"));
        dbVersion = node.getAttribute("dbVersion");
        dbAddress = node.getAttribute("dbAddress");
        dbPort = node.getAttribute("dbPort");
        dbName = node.getAttribute("dbName");
        schema = node.getAttribute("schema");
        userName = node.getAttribute("userName");
        // 2 is Cipher.DECRYPT_MODE; text not made by AESUtil with this key makes aesByString throw
        // IllegalArgumentException, not ModelParseException.
        password = AESUtil.aesByString(node.getAttribute("password"), 2);
        connectType = node.getAttribute("connectType");
        IXmlElement settingNode = node.getChild("AdvanceSetting");
        // Cleared before reading, so a reused instance keeps nothing from its earlier state when
        // the element is absent; the same holds for both lists below.
        advanceSetting = null;
        if (settingNode != null) {
            advanceSetting = new DBSourceAdvanceSetting();
            advanceSetting.charset = settingNode.getAttribute("charset");
            advanceSetting.timezone = settingNode.getAttribute("timezone");
            advanceSetting.otherSetting = settingNode.getAttribute("otherSetting");
        }
        userSqls = null;
        IXmlElement sqlsNode = node.getChild("UserSQLs");
        if (sqlsNode != null) {
            userSqls = new ArrayList<UserSQL>();
            // Children are read in document order, each as a UserSQL whatever its element name.
            for (IXmlElement sqlNode : sqlsNode.getChildren()) {
                UserSQL userSql = new UserSQL();
                userSql.fromXml(sqlNode);
                userSqls.add(userSql);
            }
        }
        storedProcedures = null;
        IXmlElement spsNode = node.getChild("StoredProcedures");
        if (spsNode != null) {
            storedProcedures = new ArrayList<StoredProcedure>();
            for (IXmlElement spNode : spsNode.getChildren()) {
                StoredProcedure storedProcedure = new StoredProcedure();
                storedProcedure.fromXml(spNode);
                storedProcedures.add(storedProcedure);
            }
        }
    }

    /**
     * Where the data is, and as whom: the password and the name leave it unchanged.
     */
    @Override
    public String getSourceHashCode() {
        // Fields are appended with no separator and a null one appends the text null, e.g. MYSQL,
        // h, 3306, d, no schema and u hash the string MYSQLh3306dnullu.
        StringBuilder key = new StringBuilder();
        key.append(dbType).append(dbAddress).append(dbPort).append(dbName).append(schema).append(userName);
        return DigestUtils.md5Hex(key.toString());
    }

    @Override
    public AbstractSource cloneUserRecentUsedSource() {
        DBSource dbSource = null;
        try {
            // If super.clone throws CloneNotSupportedException the error is only logged and null
            // is returned, so callers must allow for null.
            dbSource = (DBSource) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.error("dbSource cloneUserRecentUsedSource error", e);
        }
        return dbSource;
    }

    @Override
    public boolean checkUserRelated() {
        return false;
    }

    /**
     * Persisted by constant name, so renaming a constant makes saved sources fail to parse, while
     * reordering is harmless.
     */
    public enum DBType {
        MYSQL, TIDB, DORIS, SQLSERVER, ORACLE, DB2, GREENPLUM, POSTGRESQL, SQLITE, ACCESS, HIVE, HANA, ODPS,
        REDSHIFT, SYBASE, DM, GAUSSDB, APACHEDRILL, SPARKSQL, SYBASEIQ, IMPALA, KYLIN, OPENLOOKENG, KINGBASE,
        TDSQL, VASTBASE, GBASE, YASHANDB, FLYDB, OCEANBASE_ORACLE;

        public String toPersistance() {
            return name();
        }

        public static DBType fromPersistance(String value) throws ModelParseException {
            try {
                // valueOf also throws on null, so a missing attribute ends in ModelParseException
                // too.
                return DBType.valueOf(value);
            } catch (Exception e) {
                throw new ModelParseException("Unknown DBType: " + value);
            }
        }
    }

    /**
     * Connection options; a null value means unset.
     */
    public static class DBSourceAdvanceSetting {
        private String charset;
        private String timezone;
        private String otherSetting;

        public String getCharset() {
            return charset;
        }

        public String getTimezone() {
            return timezone;
        }

        /**
         * Adapters append it raw to the URL, after ; for SQL Server and ? for PostgreSQL, so it
         * must use that driver's syntax.
         */
        public String getOtherSetting() {
            return otherSetting;
        }
    }

    /**
     * A named SQL statement used as a table; sqlType is the SQLType name.
     */
    public static class UserSQL {
        private String name;
        private String content;
        private String sqlType;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getSqlType() {
            return sqlType;
        }

        public IXmlElement toXml() {
            IXmlElement node = XmlUtil.createNode("UserSQL");
            XmlUtil.writeAttrWhenExist(node, "name", name);
            // sqlType is written even when null, unlike name; content goes out as CDATA and comes
            // back through getText.
            node.setAttribute("sqlType", sqlType);
            XmlUtil.addCdata(node, content);
            return node;
        }

        public void fromXml(IXmlElement node) {
            name = node.getAttribute("name");
            sqlType = node.getAttribute("sqlType");
            content = node.getText();
        }

        /**
         * The KSQL translator's code for the type, 0 when KSQL cannot target it.
         */
        public static int getKTargetDbType(DBType dbType) {
            // A throwaway DBSource carries only the type because SQLHelper.getKsqlDbType takes a
            // source; the null check keeps the unboxing from throwing.
            DBSource dbSource = new DBSource();
            dbSource.dbType = dbType;
            Integer ksqlDbType = SQLHelper.getKsqlDbType(dbSource);
            return ksqlDbType == null ? 0 : ksqlDbType;
        }

        /**
         * fromXml stores sqlType as raw text without checking it against these names.
         */
        public enum SQLType {
            SQL, KSQL
        }
    }
}
