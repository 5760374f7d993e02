/*
 * Holds a database connection in its working form, with the data source as a parsed AbstractSource
 * object and times as epoch milliseconds. The source kind is kept twice: dbSourceType says which
 * parser applies, and the source object's own connection type refines it, as isDBCenterSource
 * shows. toPO turns the connection back into its storage form, writing the source as XML bytes and
 * the kind as an integer code that DBConnectionPO.toDBConnection reads back.
 */
package com.dornemex.bos.qing.dbmanage.model;

import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.DBConnectionType;
import com.dornemex.bos.qing.data.model.designtime.SourceType;

import java.util.List;

public class DBConnection {

    private String id;

    private String name;

    private AbstractSource dbSource;

    /**
     * A plain counter set by callers. Neither toPO nor DBConnectionPO.toDBConnection carries it
     * across.
     */
    private int refTime;

    private SourceType dbSourceType;

    private String creatorId;

    private String creatorName;

    private String modifierId;

    private String modifierName;

    private long createTime;

    private long modifyTime;

    /**
     * Value/text pairs for users and roles. They are protected, so subclasses can reach them, and
     * toPO does not write them.
     */
    protected List<ValueTextPair> users;

    protected List<ValueTextPair> roles;

    /**
     * Defaults to true, so a connection built without a call to setShared counts as shared.
     */
    private boolean shared = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AbstractSource getDbSource() {
        return dbSource;
    }

    public void setDbSource(AbstractSource dbSource) {
        this.dbSource = dbSource;
    }

    public int getRefTime() {
        return refTime;
    }

    public void setRefTime(int refTime) {
        this.refTime = refTime;
    }

    public boolean isDBSource() {
        return dbSourceType == SourceType.DB;
    }

    /**
     * True only when the kind is BizMeta and the source reports the DBCenter connection type. For
     * a BizMeta connection, dbSource must be set before this is called.
     */
    public boolean isDBCenterSource() {
        return dbSourceType == SourceType.BizMeta && dbSource.getDBConnectionType() == DBConnectionType.DBCenter;
    }

    public List<ValueTextPair> getUsers() {
        return this.users;
    }

    public void setUsers(List<ValueTextPair> users) {
        this.users = users;
    }

    public List<ValueTextPair> getRoles() {
        return roles;
    }

    public void setRoles(List<ValueTextPair> roles) {
        this.roles = roles;
    }

    public SourceType getDbSourceType() {
        return dbSourceType;
    }

    public void setDbSourceType(SourceType dbSourceType) {
        this.dbSourceType = dbSourceType;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getModifierName() {
        return modifierName;
    }

    public void setModifierName(String modifierName) {
        this.modifierName = modifierName;
    }

    /**
     * Delegates to the source, so a source must be set first.
     */
    public String getDBHashCode() {
        return dbSource.getSourceHashCode();
    }

    /**
     * Copies the id, name, creator and modifier ids and the shared flag. Creator and modifier
     * names, times, refTime, users and roles are not carried into the storage form.
     */
    public DBConnectionPO toPO() {
        DBConnectionPO dbPO = new DBConnectionPO();
        dbPO.setId(this.id);
        dbPO.setName(this.name);
        dbPO.setCreatorId(this.creatorId);
        dbPO.setModifierId(this.modifierId);
        dbPO.setShared(this.shared);

        // Without a source, content and hash stay null, and DBConnectionPO.toDBConnection then
        // rebuilds a connection with no source.
        if (this.dbSource != null) {
            byte[] dbSourceBytes = XmlUtil.toByteArray(this.dbSource.toXml());
            dbPO.setContent(dbSourceBytes);
            dbPO.setDBHashCode(this.dbSource.getSourceHashCode());
        }
        // Maps the kind to the code DBConnectionPO reads back: BizMeta becomes 1, OPENAPI becomes
        // 2, and DB or any other kind becomes 0. For example, OPENAPI is saved as 2 and restored
        // as OPENAPI. dbSourceType must not be null, because switching on a null enum throws
        // NullPointerException.
        int type = 0;
        switch (this.dbSourceType) {
            case BizMeta:
                type = 1;
                break;
            case OPENAPI:
                type = 2;
                break;
            default:
                type = 0;
                break;
        }
        dbPO.setDbSourceType(type);
        return dbPO;
    }
}
