/*
 * Builds the detail view of a message about a database connection. queryMessageDetailById loads
 * the connection row named by the message's business id through a DAO created on first use. It
 * parses that row's stored source and copies the name, database name and source type into a
 * PublicDBMessageVO. The message body is read as UTF-8 text and stored as the operation type. The
 * fields common to all messages are filled last, by the inherited setBaseMessageVo.
 */
package com.dornemex.bos.qing.dbmanage.message;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.DBConnectionType;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.designtime.source.SuperQuerySource;
import com.dornemex.bos.qing.dbmanage.dao.DBConnectionDao;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.message.domain.AbstractMessageDomain;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class PublicDBMessageDomain extends AbstractMessageDomain {

    /**
     * Created lazily by getDBConnectionDao from the inherited dbExcuter, and stays null until the
     * first detail query.
     */
    private DBConnectionDao dbConnectionDao;

    public PublicDBMessageDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx) {
        super(qingContext, dbExcuter, tx);
    }

    /**
     * After the first call, the same DAO is reused for every later query on this domain instance.
     */
    private DBConnectionDao getDBConnectionDao() {
        if (this.dbConnectionDao == null) {
            dbConnectionDao = new DBConnectionDao(this.dbExcuter);
        }
        return dbConnectionDao;
    }

    @Override
    public AbstractMessageDetailVO queryMessageDetailById(MessagePO messagePO, String userId)
            throws AbstractQingIntegratedException, SQLException {
        PublicDBMessageVO publicDBMessageVO = new PublicDBMessageVO();
        //设置数据源
        DBConnectionPO dbConnectionPO = getDBConnectionDao().loadDBConnection(messagePO.getBizId());
        // With no row for the business id, the VO gets only the operation type and the base
        // fields; name, database name and source type stay unset.
        if (dbConnectionPO != null) {
            publicDBMessageVO.setName(dbConnectionPO.getName());
            // The name is set before parsing, so if a parse error is caught below, the VO still
            // has its name while database name and type stay unset.
            try {
                DBConnection dbConnection = dbConnectionPO.toDBConnection();
                if (dbConnection.getDbSource() instanceof DBSource) {
                    publicDBMessageVO.setDbName(((DBSource) dbConnection.getDbSource()).getDbName());
                    publicDBMessageVO.setDbSourceType(((DBSource) dbConnection.getDbSource()).getDbType()
                            .toPersistance());
                }
                // Runs after the DBSource branch, so a public SuperQuery source overrides anything
                // set above. A non-public SuperQuery source leaves both fields as they were.
                if (dbConnection.getDbSource() != null
                        && dbConnection.getDbSource().getDBConnectionType() == DBConnectionType.SuperQuery) {
                    SuperQuerySource superQuerySource = (SuperQuerySource) dbConnection.getDbSource();
                    if (superQuerySource.isPublic()) {
                        // 此处做数据处理，把schema类型的"DB数据源名"赋值给PublicDBMessageVO中的"应用数据源名"
                        publicDBMessageVO.setDbName(superQuerySource.getSchema());
                        // 此处做数据处理，保证跟DB数据源结构一致
                        publicDBMessageVO.setDbSourceType(DBSource.DBType.FLYDB.toPersistance());
                    }
                }
            } catch (XmlParsingException e) {
                LogUtil.error("toDBConnection", e);
            } catch (IOException e) {
                LogUtil.error("toDBConnection", e);
            } catch (ModelParseException e) {
                LogUtil.error("toDBConnection", e);
            }
        }
        //设置操作类型
        String operTypeName;
        try {
            // The raw message content bytes are the operation type text. The catch below cannot
            // fire in practice, because every Java platform supports UTF-8.
            operTypeName = new String(messagePO.getMessageContent(), "utf-8");
            publicDBMessageVO.setOperType(operTypeName);
        } catch (UnsupportedEncodingException e) {
            LogUtil.error("convert opertype error", e);
        }
        // Called after the type-specific fields are set, so the returned VO carries both.
        setBaseMessageVo(publicDBMessageVO, messagePO, userId);
        return publicDBMessageVO;
    }

}
