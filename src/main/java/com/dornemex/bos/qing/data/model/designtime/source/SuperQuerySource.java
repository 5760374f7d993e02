/*
 * Models a super query source: user SQL statements plus optional database connection details and a
 * schema, stored under the SuperQuery business meta type. detailToXml and detailFromXml handle
 * only the UserSQLs and ConnectionInfo children, encrypting the password on write and decrypting
 * it on read. They do not persist ownerId or isQueryEntries. The source counts as public when a
 * connection address is set, and its hash is built from type, schema and connection fields.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.impl.XmlElement;
import com.dornemex.bos.qing.data.domain.source.db.util.AESUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.DBConnectionType;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * <pre>
 * 简介
 *  	超级查询数据源模型，保存用户SQL及数据库连接信息
 * </pre>
 *
 */
public class SuperQuerySource extends AbstractBizMetaSource {
	public static final String BIZ_SUPER_QUERY_TYPE = "SuperQuery";

	/** 业务对象对应的schema */
	private String schemaName;
	/** 用户自定义SQL */
	private List<DBSource.UserSQL> userSqls;
	/** 所有者ID */
	private String ownerId;
	/** 是否分录查询 */
	private boolean isQueryEntries = false;
	/** 连接数据库名称 */
	private String dbName;
	/** 连接数据库地址 */
	private String dbAddress;
	/** 连接数据库用户名 */
	private String userName;
	/** 连接数据库密码 */
	private String password;

	public SuperQuerySource() {
		// Sets the business meta type, so the key in getSourceHashCode starts with "SuperQuery"
		// unless the type is set again later.
		super.setBizMetaType(BIZ_SUPER_QUERY_TYPE);
	}

	@Override
	protected void detailFromXml(IXmlElement node) throws ModelParseException {
		IXmlElement userSQLNode = node.getChild("UserSQLs");
		// UserSQLs is optional; when it is absent userSqls keeps its prior value, otherwise it is
		// replaced by one UserSQL per child, in order.
		if(userSQLNode != null){
			List<IXmlElement> userSQLList = userSQLNode.getChildren();

			this.userSqls = new ArrayList<>(userSQLList.size());
			for(IXmlElement sqlNode : userSQLList){
				DBSource.UserSQL userSql = new DBSource.UserSQL();
				userSql.fromXml(sqlNode);

				userSqls.add(userSql);
			}
		}
		// ConnectionInfo must be present, since its attributes are read without a null check.
		IXmlElement  jdbcNode=node.getChild("ConnectionInfo");
		this.dbName = jdbcNode.getAttribute("dbName");
		this.dbAddress = jdbcNode.getAttribute("dbAddress");
		this.userName = jdbcNode.getAttribute("userName");
		String aesPwd = jdbcNode.getAttribute("password");
		if(aesPwd!=null){
			// 2：解密
			this.password = AESUtil.aesByString(aesPwd,2);
		}
		this.schemaName = jdbcNode.getAttribute("schema");
	}
	
	 @Override
	 protected void detailToXml(IXmlElement node) {
		if(CollectionUtils.isNotEmpty(userSqls)){
			IXmlElement userSQLNode = new XmlElement("UserSQLs");
			for(DBSource.UserSQL userSql : userSqls){
				IXmlElement sqlNode = userSql.toXml();
				userSQLNode.addChild(sqlNode);
			}
			node.addChild(userSQLNode);
		}

		IXmlElement jdbcNode = new XmlElement("ConnectionInfo");
		// Connection attributes are written only when an address is set, while schema is written
		// either way, so a source without an address stores only its schema.
		if (this.dbAddress != null) {
			jdbcNode.setAttribute("dbName", this.dbName);
			jdbcNode.setAttribute("dbAddress", this.dbAddress);
			jdbcNode.setAttribute("userName", this.userName);
			// 1：加密
			jdbcNode.setAttribute("password", AESUtil.aesByString(this.password,1));
		}
		jdbcNode.setAttribute("schema", this.schemaName);
		node.addChild(jdbcNode);
	 }
	 
	public List<DBSource.UserSQL> getUserSqls() {
		return userSqls;
	}

	public void setUserSqls(List<DBSource.UserSQL> userSqls) {
		this.userSqls = userSqls;
	}
	
	public String getSchema() {
		return schemaName;
	}

	public void setSchema(String schema) {
		this.schemaName = schema;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public boolean isQueryEntries() {
		return isQueryEntries;
	}

	public void setQueryEntries(boolean queryEntries) {
		isQueryEntries = queryEntries;
	}

	public String getDbAddress() {
		return dbAddress;
	}

	public void setDbAddress(String dbAddress) {
		this.dbAddress = dbAddress;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getSourceHashCode() {
		// Null parts append "null": type "SuperQuery", schema "hr" and no connection give
		// "SuperQueryhrnullnullnull". The password is not part of the key.
		StringBuilder key = new StringBuilder();
		key.append(getBizMetaType())
				.append(getSchema())
				.append(getDbAddress())
				.append(getDbName())
				.append(getUserName());
		return DigestUtils.md5Hex(key.toString());
	}

	@Override
	public boolean isPublic(){
		// True only for a non-empty address, so only sources that carry connection details are
		// public.
		return  StringUtils.isNotEmpty(dbAddress)?true:false;
	}

    @Override
    public DBConnectionType getDBConnectionType() {
        return DBConnectionType.SuperQuery;
    }

	/**
	 * Returns true, unlike the file, MDD and OpenAPI sources, which return false.
	 */
	@Override
	public boolean checkUserRelated() {
		return true;
	}
}
