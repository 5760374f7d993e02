/*
 * Stores and reads the rows that tie a message to a receiver, with a read flag and read date, by
 * handing SQL and bound parameters to the IDBExcuter given at construction. Writes cover batch
 * insert with id generation, read-state updates for one row or for a receiver's set of messages,
 * and deletes by row id, message id, lists of either, or send-date cutoff. Reads map result rows
 * into MessageReceiverRelPO objects or return id lists, some joined against the message table. The
 * executor is the only state, so the methods carry no required call order.
 */
package com.dornemex.bos.qing.message.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.MessageReadFlagEnum;
import com.dornemex.bos.qing.message.model.MessageTypeEnum;
import com.dornemex.bos.qing.message.model.po.MessageReceiverRelPO;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageReceiverRelDaoImpl {

    /**
     * Set once by the constructor; each method below delegates its SQL to it.
     */
    private IDBExcuter dbExcuter;

    public MessageReceiverRelDaoImpl(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. Otherwise it returns ids
     * in input order: for three rows where only the second already has id "a", the result is
     * [generated, "a", generated]. The whole list goes out as one batch.
     */
    public List<String> insertList(List<MessageReceiverRelPO> messageReceiverRelPOList)
            throws AbstractQingIntegratedException, SQLException {
        if (CollectionUtils.isEmpty(messageReceiverRelPOList)) {
            return null;
        }

        List<String> idList = new ArrayList<String>(16);
        int count = messageReceiverRelPOList.size();
        List<Object[]> paramsContentList = new ArrayList<Object[]>(count);

        for (int i = 0; i < count; i++) {
            MessageReceiverRelPO messageReceiverRelPO = messageReceiverRelPOList.get(i);
            // Slot order (id, message id, receiver id, read flag, read date) must match the
            // placeholders of INSERT_MESSAGE_RECEIVER_REL.
            Object[] paramsContents = new Object[5];

            String fid = messageReceiverRelPO.getMessageReceiverRelId();
            // Only null triggers generation; an empty-string id is kept and inserted as is.
            if (fid == null) {
                fid = dbExcuter.genStringId(SQLConstant.T_QING_MESSAGE_RECEIVER_REL);
            }

            paramsContents[0] = fid;
            paramsContents[1] = messageReceiverRelPO.getMessageId();
            paramsContents[2] = messageReceiverRelPO.getReceiverId();
            paramsContents[3] = messageReceiverRelPO.getIsRead();
            paramsContents[4] = messageReceiverRelPO.getReadDate();

            paramsContentList.add(paramsContents);
            idList.add(fid);
        }

        dbExcuter.executeBatch(SQLConstant.INSERT_MESSAGE_RECEIVER_REL, paramsContentList);
        return idList;
    }

    /**
     * A null or empty row id returns without touching the database. Otherwise readFlagEnum is
     * dereferenced, so it must be non-null, and the read date is set to the current time whatever
     * flag is chosen.
     */
    public void readMessage(String messageReceiverRelId, MessageReadFlagEnum readFlagEnum)
            throws AbstractQingIntegratedException, SQLException {
        if (StringUtils.isEmpty(messageReceiverRelId)) {
            return;
        }

        dbExcuter.execute(SQLConstant.UPDATE_ISREAD_MESSAGE_BY_ID, new Object[] { readFlagEnum.getIsRead(), new Date(),
                messageReceiverRelId });
    }

    /**
     * Builds one placeholder per message id. For ids [m1, m2] the SQL ends "in (?,?) AND
     * FRECEVIERID=? AND FISREAD='0'" with params [READ flag, now, m1, m2, receiverId]. Rows whose
     * FISREAD is not '0' are left alone, so their read dates are not overwritten.
     */
    public void readMessageList(List<String> messageIds, String receiverId) throws AbstractQingIntegratedException,
            SQLException {
        if (CollectionUtils.isEmpty(messageIds) || StringUtils.isEmpty(receiverId)) {
            return;
        }
        List<Object> params = new ArrayList<Object>(10);
        StringBuilder sql = new StringBuilder("update ").append(SQLConstant.T_QING_MESSAGE_RECEIVER_REL).append(" SET FISREAD=?,FREADDATE=? WHERE FMESSAGEID in (");
        params.add(MessageReadFlagEnum.READ.getIsRead());
        params.add(new Date());
        for (String messageId : messageIds) {
            sql.append("?,");
            params.add(messageId);
        }
        // drop the trailing comma of the placeholder list
        sql.delete(sql.length() - 1, sql.length());
        // receiverId must be added after the message ids because its placeholder comes last in the
        // statement.
        sql.append(") AND FRECEVIERID=? AND FISREAD='0' ");
        params.add(receiverId);

        dbExcuter.execute(sql.toString(), params.toArray());
    }

    /**
     * Unlike readMessage, there is no empty check here; the receiver id is bound as given.
     */
    public void clearUnReadMessage(String receiverId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(SQLConstant.CLEAR_UNREAD_MESSAGE, new Object[] { receiverId });
    }

    public void deleteMessageReceiverRel(String messageReceiverRelId) throws AbstractQingIntegratedException,
            SQLException {
        dbExcuter.execute(SQLConstant.DELETE_MESSAGE_RECEIVER_REL_BY_ID, new Object[] { messageReceiverRelId });
    }

    public void deleteMessageByMessageId(String messageId) throws AbstractQingIntegratedException, SQLException {

        dbExcuter.execute(SQLConstant.DELETE_MESSAGE_RECEIVER_REL_BY_MESSAGEIDS, new Object[] { messageId });
    }

    /**
     * Despite its name, the first argument is bound as the first parameter of the
     * message-id-and-receiver query. Returns null when nothing matches.
     */
    public MessageReceiverRelPO getByMessageIdAndReceiverId(String messageReceiverRelId, String userId)
            throws AbstractQingIntegratedException, SQLException {

        return dbExcuter.query(SQLConstant.QUERY_MESSAGE_RECEIVER_REL_BY_MEESAGEID_AND_RECEIVERID, new Object[] {
                messageReceiverRelId, userId }, new ResultHandler<MessageReceiverRelPO>() {
            @Override
            public MessageReceiverRelPO handle(ResultSet rs) throws SQLException {
                // Only the first row is mapped; any further matches are ignored.
                if (rs.next()) {
                    MessageReceiverRelPO messageReceiverRelPO = new MessageReceiverRelPO();
                    messageReceiverRelPO.setMessageReceiverRelId(rs.getString("FID"));
                    messageReceiverRelPO.setMessageId(rs.getString("FMESSAGEID"));
                    messageReceiverRelPO.setIsRead(rs.getString("FISREAD"));
                    messageReceiverRelPO.setReceiverId(rs.getString("FRECEVIERID"));
                    messageReceiverRelPO.setReadDate(rs.getDate("FREADDATE"));
                    return messageReceiverRelPO;
                } else {
                    return null;
                }
            }

        });

    }

    /**
     * Same column mapping as getByMessageIdAndReceiverId, but looked up by row id and receiver.
     * Returns null when no row matches.
     */
    public MessageReceiverRelPO getById(String messageReceiverRelId, String userId)
            throws AbstractQingIntegratedException, SQLException {

        return dbExcuter.query(SQLConstant.QUERY_MESSAGE_RECEIVER_REL_BY_ID_AND_RECEVIERID, new Object[] {
                messageReceiverRelId, userId }, new ResultHandler<MessageReceiverRelPO>() {
            @Override
            public MessageReceiverRelPO handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    MessageReceiverRelPO messageReceiverRelPO = new MessageReceiverRelPO();
                    messageReceiverRelPO.setMessageReceiverRelId(rs.getString("FID"));
                    messageReceiverRelPO.setMessageId(rs.getString("FMESSAGEID"));
                    messageReceiverRelPO.setIsRead(rs.getString("FISREAD"));
                    messageReceiverRelPO.setReceiverId(rs.getString("FRECEVIERID"));
                    messageReceiverRelPO.setReadDate(rs.getDate("FREADDATE"));
                    return messageReceiverRelPO;
                } else {
                    return null;
                }
            }

        });
    }

    public List<MessageReceiverRelPO> getByMessageId(String messageId) throws AbstractQingIntegratedException,
            SQLException {
        return dbExcuter.query(SQLConstant.QUERY_MESSAGE_RECEIVER_REL_BY_MEESAGEID,
                new Object[] { messageId }, new ResultHandler<List<MessageReceiverRelPO>>() {

                    // Each call creates a new handler, so this list starts empty per query; the
                    // method returns an empty list, never null, when no rows match.
                    List<MessageReceiverRelPO> resultList = new ArrayList<MessageReceiverRelPO>(16);

                    @Override
                    public List<MessageReceiverRelPO> handle(ResultSet rs) throws SQLException {

                        while (rs.next()) {
                            MessageReceiverRelPO messageReceiverRelPO = new MessageReceiverRelPO();
                            messageReceiverRelPO.setMessageReceiverRelId(rs.getString("FID"));
                            messageReceiverRelPO.setMessageId(rs.getString("FMESSAGEID"));
                            messageReceiverRelPO.setIsRead(rs.getString("FISREAD"));
                            messageReceiverRelPO.setReceiverId(rs.getString("FRECEVIERID"));
                            messageReceiverRelPO.setReadDate(rs.getDate("FREADDATE"));
                            resultList.add(messageReceiverRelPO);
                        }
                        return resultList;
                    }
                });

    }

    /**
     * Issues the same statement as deleteMessageByMessageId once per id in a single batch. A null
     * list fails on size(); an empty list passes an empty batch to executeBatch.
     */
    public void deleteByMessageIds(List<String> deleteMessageIdList) throws AbstractQingIntegratedException,
            SQLException {
        int count = deleteMessageIdList.size();
        List<Object[]> paramsList = new ArrayList<Object[]>(count);

        for (int i = 0; i < count; i++) {
            String messageId = deleteMessageIdList.get(i);
            Object[] params = new Object[1];
            params[0] = messageId;
            paramsList.add(params);
        }

        dbExcuter.executeBatch(SQLConstant.DELETE_MESSAGE_RECEIVER_REL_BY_MESSAGEIDS, paramsList);

    }

    /**
     * One batch entry per row id; the loop variable holds row ids despite its name.
     */
    public void deleteByIds(List<String> idList) throws AbstractQingIntegratedException, SQLException {
        int count = idList.size();
        List<Object[]> paramsList = new ArrayList<Object[]>(count);

        for (int i = 0; i < count; i++) {
            String messageId = idList.get(i);
            Object[] params = new Object[1];
            params[0] = messageId;
            paramsList.add(params);
        }

        dbExcuter.executeBatch(SQLConstant.DELETE_MESSAGE_RECEIVER_REL_BY_IDS, paramsList);

    }

    /**
     * Returns row ids (FID) of the user's receiver rows whose message has one of seven business
     * types, newest send date first. FMESSAGEID is selected but not read.
     */
    public List<String> queryAuthAndQuartz(String userId) throws AbstractQingIntegratedException, SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT QMR.FID,QMR.FMESSAGEID FROM(");
        sql.append("SELECT FID,FMESSAGEID FROM " + SQLConstant.T_QING_MESSAGE_RECEIVER_REL + "  WHERE FRECEVIERID=?");
        sql.append(") QMR ");
        sql.append("LEFT JOIN " + SQLConstant.T_QING_MESSAGE + " QM ON QM.FID=QMR.FMESSAGEID");
        // The filter on QM.FBIZTYPE drops rows with no matching message, so the left join acts as
        // an inner join. The seven placeholders match the seven types added below in order; adding
        // a type needs both a "?" and a parameter.
        sql.append(" WHERE QM.FBIZTYPE IN (?,?,?,?,?,?,?)");
        sql.append(" ORDER BY QM.FSENDDATE DESC");
        // Parameter order follows the SQL: userId for the subquery first, then the business types.
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(userId);
        paramList.add(BizTypeEnum.AUTHORIZED_NEWS.getBizType());
        paramList.add(BizTypeEnum.QUARTZ_NEWS.getBizType());
        paramList.add(BizTypeEnum.QUARTZ_SUCCESS.getBizType());
        paramList.add(BizTypeEnum.THEME_SUCCESS.getBizType());
        paramList.add(BizTypeEnum.QUARTZ_WARNINGRULE_UNMATCHED.getBizType());
        paramList.add(BizTypeEnum.QUARTZ_PUSH_PART_FAIL.getBizType());
        paramList.add(BizTypeEnum.LAPP_SYNC_ROLE.getBizType());

        return dbExcuter.query(sql.toString(), paramList.toArray(), new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> idList = new ArrayList<String>(10);
                while (rs.next()) {
                    idList.add(rs.getString("FID"));
                }

                return idList;
            }
        });
    }

    /**
     * A receiver appears once per matching message, so the list can hold duplicates. The filter on
     * QM.FBIZID also drops rows without a matching message.
     */
    public List<String> queryReceiverIdsByBizid(String bizId) throws AbstractQingIntegratedException, SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT QMR.FRECEVIERID FROM " + SQLConstant.T_QING_MESSAGE_RECEIVER_REL + " QMR ");
        sql.append("LEFT JOIN " + SQLConstant.T_QING_MESSAGE + " QM ON QM.FID=QMR.FMESSAGEID");
        sql.append(" WHERE QM.FBIZID= ?");
        sql.append(" ORDER BY QM.FSENDDATE DESC");
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(bizId);

        return dbExcuter.query(sql.toString(), paramList.toArray(), new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> idList = new ArrayList<String>(10);
                while (rs.next()) {
                    idList.add(rs.getString("FRECEVIERID"));
                }

                return idList;
            }
        });
    }

    /**
     * Reuses the read-update statement with the UNREAD flag, so the read date is still set to the
     * current time.
     */
    public void messageToUnreadById(String messageReceiverRelId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(SQLConstant.UPDATE_ISREAD_MESSAGE_BY_ID, new Object[] { MessageReadFlagEnum.UNREAD.getIsRead(), new Date(),
                messageReceiverRelId });
    }

    /**
     * Removes receiver rows whose message is of BIZ_NEWS type and was sent before currentDate. The
     * cutoff is the argument itself, so any age arithmetic is left to the caller. Message rows
     * themselves are not deleted here.
     */
    public void deleteOrderThanOnYead(Date currentDate) throws AbstractQingIntegratedException, SQLException {
        // Table names are written literally here rather than taken from SQLConstant, so a rename
        // there would not reach this statement.
        StringBuilder sql = new StringBuilder("DELETE FROM T_QING_MESSAGE_RECEIVER_REL WHERE FMESSAGEID IN (SELECT FID FROM T_QING_MESSAGE WHERE FSENDDATE < ? AND FMESSAGETYPE = ?)");
        Object[] params = new Object[2];
        params[0] = currentDate;
        params[1] = MessageTypeEnum.BIZ_NEWS.getMessageType();
        dbExcuter.execute(sql.toString(), params);
    }
}
