/*
 * Stores, reads, marks and deletes in-app messages and the per-receiver relation rows that record
 * each user's copy and read state, and imports externally supplied message lists. Business
 * messages get a relation for each receiver when saved, while other message types get a relation
 * for a user only when that user lists or reads them. Each writing method wraps its DAO calls in
 * beginRequired, markRollback on a caught exception, and end in a finally block; the NoTx variants
 * rely on the caller's transaction. Timestamps in the global session, keyed by account or user id,
 * record when a sync started and when a sync or the per-user cleanup last finished. Those
 * timestamps let getIsFinishSyncToday and deleteMessageByRule skip repeated work until the next
 * day.
 */
package com.dornemex.bos.qing.message.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.common.secret.SecretUtil;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.message.dao.MessageDao;
import com.dornemex.bos.qing.message.dao.MessageReceiverRelDaoImpl;
import com.dornemex.bos.qing.message.exception.MessageDecryptErrorException;
import com.dornemex.bos.qing.message.exception.MessageDeleteNoAuthException;
import com.dornemex.bos.qing.message.exception.MessageException;
import com.dornemex.bos.qing.message.exception.MessageParamErrorException;
import com.dornemex.bos.qing.message.model.AppTypeEnum;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.MessageLevelTypeEnum;
import com.dornemex.bos.qing.message.model.MessageReadFlagEnum;
import com.dornemex.bos.qing.message.model.MessageTypeEnum;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.message.model.po.MessageReceiverRelPO;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;
import com.dornemex.bos.qing.message.model.vo.BaseMessageDeailVO;
import com.dornemex.bos.qing.message.model.vo.MessageModelVO;
import com.dornemex.bos.qing.message.model.vo.SaveMessageVo;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageDomain {

    /**
     * Supplies the current user id (sender and cleanup target) and the account id used in the sync
     * lock key.
     */
    private QingContext qingContext;

    /**
     * Shared by both DAOs and used directly to generate string ids for the message and relation
     * tables.
     */
    private IDBExcuter dbExcuter;

    /**
     * Transaction handle; beginRequired/end bracket each write, and markRollback flags failure
     * before end runs.
     */
    protected ITransactionManagement tx;

    /**
     * Declared here but not read by any method in this class.
     */
    private static final String DELETE_FLAG = "1";
    /**
     * Prefix of the global session key holding the epoch millis of the next midnight after a sync
     * finished, per account id.
     */
    private static final String CACHE_SYNC_KEY = "qing_message_sync_";
    /**
     * Prefix of the session key that blocks deleteMessageByRule for a user until the stored millis
     * pass.
     */
    private static final String CACHE_DELETE_BY_UER_KEY = "qing_message_delete_by_user_";
    /**
     * Prefix of the session key holding the epoch millis at which an account's sync began.
     */
    private static final String START_SYNC_TIME_KEY = "qing_message_start_sync_time_";
    /**
     * Prefix of the lock name that lets only one caller at a time read the finish-sync state per
     * account.
     */
    private static final String MESSAGE_FINISH_SYNC_LOCK_KEY = "qing_message_finish_sync_lock_";
    //a sync started less than 5 minutes ago counts as running
    public static final long EXPIRES_TIME = 5 * 60 * 1000;

    /**
     * Shared static instance; in this class it is only used to parse decrypted JSON into
     * MessageModelVO lists.
     */
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    //number of receiver relations kept per user
    private static final int SAVE_TOTAL_COUNT = 300;
    //upper bound of the index range deleted at once
    private static final int MAX_DELETE_COUNT = 5000;

    /**
     * Created on first use by getMessageDao and reused afterwards.
     */
    private MessageDao messageDao;

    /**
     * Created on first use by getMessageReceiverRelDao and reused afterwards.
     */
    private MessageReceiverRelDaoImpl messageReceiverRelDao;

    /**
     * Both DAOs are created on first use rather than here, so they pick up whatever dbExcuter was
     * passed in.
     */
    public MessageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    private MessageDao getMessageDao() {
        if (messageDao == null) {
            messageDao = new MessageDao(dbExcuter);
        }
        return messageDao;
    }

    protected MessageReceiverRelDaoImpl getMessageReceiverRelDao() {
        if (messageReceiverRelDao == null) {
            messageReceiverRelDao = new MessageReceiverRelDaoImpl(dbExcuter);
        }
        return messageReceiverRelDao;
    }

    /**
     * Runs addMessage with no transaction of its own, so the message row, relation rows and any
     * cleanup commit or roll back with the caller's transaction.
     */
    public String saveMessageNoTx(SaveMessageVo saveMessageVo) throws AbstractQingIntegratedException, SQLException, MessageParamErrorException {
        String messageId = addMessage(saveMessageVo);
        return messageId;
    }

    /**
     * beginRequired joins a transaction already open on tx or starts one; on a caught exception
     * the whole unit is flagged for rollback and rethrown, and end always runs.
     */
    public String saveMessageWithTx(SaveMessageVo saveMessageVo) throws AbstractQingIntegratedException, SQLException, MessageParamErrorException {
        try {
            tx.beginRequired();
            String messageId = addMessage(saveMessageVo);
            return messageId;
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Requires messageType, messageLevel and bizType on the input to be non-null; appType is
     * optional and left unset when null.
     */
    private String addMessage(SaveMessageVo saveMessageVo) throws MessageParamErrorException, AbstractQingIntegratedException, SQLException {
        String messageId = null;
        // The sender is always the current context user, never a value from the input.
        String userId = qingContext.getUserId();
        // One timestamp is reused for the send date and every relation's readDate, so all rows
        // from one call share the same instant.
        Calendar currentDate = Calendar.getInstance();
        MessagePO messagePO = new MessagePO();
        messagePO.setSenderId(userId);
        messagePO.setMessageType(saveMessageVo.getMessageType().getMessageType());
        messagePO.setMessageLevel(saveMessageVo.getMessageLevel().getMessageLevel());
        messagePO.setMessageContent(saveMessageVo.getMessageContent());
        messagePO.setMessageTitle(saveMessageVo.getMessageTitle());
        messagePO.setBizType(saveMessageVo.getBizType().getBizType());
        messagePO.setBizId(saveMessageVo.getBizId());
        messagePO.setSendDate(currentDate.getTime());
        AppTypeEnum appType = saveMessageVo.getAppType();
        if (appType != null) {
            messagePO.setAppType(appType.getAppType());
        }
        List<String> receiverIdList = saveMessageVo.getReceiverIdList();
        // Checked before any write, so an empty or null receiver list saves nothing.
        if (CollectionUtils.isEmpty(receiverIdList)) {
            throw new MessageParamErrorException("this param is null with receiverIdList");
        }
        // The DAO returns the id assigned to the new message; that id links every relation built
        // below.
        messageId = getMessageDao().saveMessage(messagePO);
        List<MessageReceiverRelPO> messageReceiverRelPOList = new ArrayList<>(receiverIdList.size());
        // One relation per receiver id, each starting UNREAD; duplicate ids in the list yield
        // duplicate relations.
        for (String receiverId : receiverIdList) {
            MessageReceiverRelPO messageReceiverRelPO = new MessageReceiverRelPO();
            messageReceiverRelPO.setMessageId(messageId);
            messageReceiverRelPO.setReceiverId(receiverId);
            messageReceiverRelPO.setIsRead(MessageReadFlagEnum.UNREAD.getIsRead());
            messageReceiverRelPO.setReadDate(currentDate.getTime());
            messageReceiverRelPOList.add(messageReceiverRelPO);
        }
        getMessageReceiverRelDao().insertList(messageReceiverRelPOList);
        //these business types trigger the per-user cleanup
        if (BizTypeEnum.QUARTZ_NEWS.getBizType().equals(messagePO.getBizType())
                || BizTypeEnum.QUARTZ_SUCCESS.getBizType().equals(messagePO.getBizType())
                || BizTypeEnum.THEME_SUCCESS.getBizType().equals(messagePO.getBizType())
                || BizTypeEnum.QUARTZ_WARNINGRULE_UNMATCHED.getBizType().equals(messagePO.getBizType())
                || BizTypeEnum.QUARTZ_PUSH_PART_FAIL.getBizType().equals(messagePO.getBizType())
                || BizTypeEnum.AUTHORIZED_NEWS.getBizType().equals(messagePO.getBizType())) {
            // Prunes the current context user's relations, not the receivers'; it also runs at
            // most once per day per user because of the session key it checks.
            deleteMessageByRule();
        }
        return messageId;
    }

    /**
     * Unlike the other writers, a SQLException here is wrapped in MessageException before being
     * rethrown, after marking rollback.
     */
    public void updateToHasReadByReceiverIdAndBizType(String userId, List<String> messageIdList) throws AbstractQingIntegratedException, SQLException, MessageException {
        try {
            tx.beginRequired();
            getMessageDao().updateToHasReadByReceiverIdAndBizType(userId, messageIdList);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new MessageException(e);
        } finally {
            tx.end();
        }
    }

    /**
     * Returns the deleted relation so callers can use its message id; the ownership lookup runs
     * before the transaction starts.
     */
    public MessageReceiverRelPO deleteMessage(String messageReceiverRelId, String userId) throws AbstractQingIntegratedException, SQLException, MessageDeleteNoAuthException {
        // The lookup takes both ids, and a null result ends the call with
        // MessageDeleteNoAuthException before anything is deleted.
        MessageReceiverRelPO messageReceiverRelPO = getMessageReceiverRelDao().getById(messageReceiverRelId, userId);
        if (messageReceiverRelPO == null) {
            throw new MessageDeleteNoAuthException("no auth delete this message");
        }
        try {
            tx.beginRequired();
            getMessageReceiverRelDao().deleteMessageReceiverRel(messageReceiverRelId);
            //a business message without any receiver left is deleted as well
            List<MessageReceiverRelPO> messageReceiverRelPOList = getMessageReceiverRelDao().getByMessageId(messageReceiverRelPO.getMessageId());
            if (CollectionUtils.isEmpty(messageReceiverRelPOList)) {
                MessagePO messagePO = getMessageDao().getByMessageId(messageReceiverRelPO.getMessageId());
                // Only BIZ_NEWS messages are removed when orphaned; other message types keep their
                // row because their relations are created per user on demand.
                if (messagePO != null && MessageTypeEnum.BIZ_NEWS.getMessageType().equals(messagePO.getMessageType())) {
                    getMessageDao().deleteById(messageReceiverRelPO.getMessageId());
                }
            }
            return messageReceiverRelPO;
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * The message row must exist, since its type is read right after the lookup and a null result
     * would fail there.
     */
    public void readMessage(String messageId, String messageReceiverRelId, String userId, MessageReadFlagEnum readFlagEnum) throws AbstractQingIntegratedException, SQLException {
        MessagePO messagePO = getMessageDao().getByMessageId(messageId);
        try {
            tx.beginRequired();
            // Business messages already have a relation per receiver, so the given relation id is
            // updated directly.
            if (MessageTypeEnum.BIZ_NEWS.getMessageType().equals(messagePO.getMessageType())) {
                getMessageReceiverRelDao().readMessage(messageReceiverRelId, readFlagEnum);

            } else {
                // Other message types are looked up by message and receiver, so the passed
                // relation id is ignored on this branch.
                MessageReceiverRelPO messageReceiverRelPO = getMessageReceiverRelDao().getByMessageIdAndReceiverId(messageId, userId);
                //no relation yet for this receiver: create one
                if (messageReceiverRelPO == null) {
                    List<MessageReceiverRelPO> insertList = new ArrayList<>();
                    MessageReceiverRelPO insertMessageReceiverRelPO = new MessageReceiverRelPO();
                    // The new relation takes the requested flag directly, so reading a message for
                    // the first time writes it as READ in one insert.
                    insertMessageReceiverRelPO.setIsRead(readFlagEnum.getIsRead());
                    insertMessageReceiverRelPO.setMessageId(messageId);
                    insertMessageReceiverRelPO.setReceiverId(userId);
                    insertMessageReceiverRelPO.setReadDate(new Date());
                    insertList.add(insertMessageReceiverRelPO);
                    getMessageReceiverRelDao().insertList(insertList);
                } else {
                    getMessageReceiverRelDao().readMessage(messageReceiverRelPO.getMessageReceiverRelId(), readFlagEnum);
                }
            }
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Relation rows for unread system messages are built before the transaction, so only the two
     * writes run inside it.
     */
    public void clearAllMessage(String userId) throws AbstractQingIntegratedException, SQLException {
        // 设置消息为已读
        List<MessagePO> unreadSystemMessageList = getMessageDao().queryUnReadSystemMessageList(userId);
        List<MessageReceiverRelPO> insertList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(unreadSystemMessageList)) {
            Calendar currentDate = Calendar.getInstance();
            for (MessagePO messagePO : unreadSystemMessageList) {
                MessageReceiverRelPO messageReceiverRelPO = new MessageReceiverRelPO();
                messageReceiverRelPO.setMessageId(messagePO.getMessageId());
                messageReceiverRelPO.setReceiverId(userId);
                messageReceiverRelPO.setReadDate(currentDate.getTime());
                // Each new relation is inserted already READ with the current time as readDate.
                messageReceiverRelPO.setIsRead(MessageReadFlagEnum.READ.getIsRead());
                insertList.add(messageReceiverRelPO);
            }
        }
        try {
            tx.beginRequired();
            // Runs before the insert so the freshly built READ relations are written after the
            // clearing step.
            getMessageReceiverRelDao().clearUnReadMessage(userId);
            if (CollectionUtils.isNotEmpty(insertList)) {
                getMessageReceiverRelDao().insertList(insertList);
            }
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Marks the message read (which may insert a relation) before building the detail, so the
     * result reflects the read state.
     */
    public AbstractMessageDetailVO queryMessageDetailById(String messageId, String messageReceiverRelId, String userId) throws AbstractQingIntegratedException, SQLException {
        MessagePO messagePO = getMessageDao().getByMessageId(messageId);
        readMessage(messageId, messageReceiverRelId, userId, MessageReadFlagEnum.READ);
        //the business type decides which domain builds the detail
        IMessageDomain messageDomain = MessageDomainFactory.createMessageDomain(qingContext, dbExcuter, tx, messagePO.getBizType());
        return messageDomain.queryMessageDetailById(messagePO, userId);
    }

    /**
     * Pass-through to the DAO; the result may be null when the DAO finds no date.
     */
    public Date queryMinSendDate(String userId) throws AbstractQingIntegratedException, SQLException {
        return getMessageDao().queryMinSendDate(userId);
    }

    /**
     * Filters out expired messages and gives each surviving non-business message an UNREAD
     * relation for this user, returning the relation id on the VO.
     */
    public List<BaseMessageDeailVO> queryUnReadMessageDetailList(String userId, String messageLevel) throws AbstractQingIntegratedException, SQLException {
        List<BaseMessageDeailVO> unReadMessageList = getMessageDao().queryUnReadMessageDetailList(userId, messageLevel);
        Calendar currentDate = Calendar.getInstance();
        List<BaseMessageDeailVO> resultList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(unReadMessageList)) {
            List<MessageReceiverRelPO> insertMessageReceiverRelList = new ArrayList<>();
            for (BaseMessageDeailVO messageDeailVo : unReadMessageList) {
                Date effectiveDate = messageDeailVo.getEffectiveDate();
                //expired messages are skipped
                if (effectiveDate == null || effectiveDate.getTime() >= System.currentTimeMillis()) {
                    //non-business messages get a receiver relation for this user
                    if (!MessageTypeEnum.BIZ_NEWS.getMessageType().equals(messageDeailVo.getMessageType())) {
                        MessageReceiverRelPO insertMessageReceiverRelPO = new MessageReceiverRelPO();
                        // The id is generated here instead of by the DAO so it can be written back
                        // onto the returned VO before the insert.
                        String messageReceiverId = dbExcuter.genStringId("T_QING_MESSAGE_RECEIVER_REL");
                        insertMessageReceiverRelPO.setMessageReceiverRelId(messageReceiverId);
                        insertMessageReceiverRelPO.setIsRead(MessageReadFlagEnum.UNREAD.getIsRead());
                        insertMessageReceiverRelPO.setMessageId(messageDeailVo.getMessageId());
                        insertMessageReceiverRelPO.setReceiverId(userId);
                        insertMessageReceiverRelPO.setReadDate(currentDate.getTime());
                        insertMessageReceiverRelList.add(insertMessageReceiverRelPO);
                        messageDeailVo.setMessageReceiverRelId(messageReceiverId);
                    }
                    // Business messages are returned too, but without a new relation since they
                    // already have one.
                    resultList.add(messageDeailVo);
                }
            }
            try {
                tx.beginRequired();
                // Runs even when every returned message was a business message, in which case the
                // list is empty.
                getMessageReceiverRelDao().insertList(insertMessageReceiverRelList);
            } catch (AbstractQingIntegratedException e) {
                tx.markRollback();
                throw e;
            } catch (SQLException e) {
                tx.markRollback();
                throw e;
            } finally {
                tx.end();
            }
        }
        return resultList;
    }

    /**
     * Pass-through; appType and messageType are handed to the DAO as given.
     */
    public List<BaseMessageDeailVO> queryMessageListByDateRange(String userId, Date startDate, Date endDate, String appType, String messageType) throws AbstractQingIntegratedException, SQLException {
        return getMessageDao().queryListByDateRangeAndMsgType(userId, startDate, endDate, appType, messageType);
    }

    /**
     * The total is the sum of two separate counts, unread business messages plus unread system
     * messages, read outside any transaction.
     */
    public int queryUnReadMessageCount(String userId) throws AbstractQingIntegratedException, SQLException {
        int bizMessageUnReadCount = getMessageDao().queryUnReadBizMessageCount(userId);
        int sysMessageUnReadCount = getMessageDao().queryUnReadSysMessageCount(userId);
        return bizMessageUnReadCount + sysMessageUnReadCount;
    }

    /**
     * An empty payload counts as a finished sync right away; otherwise the start time is recorded,
     * the payload decrypted and parsed as a JSON array, and the messages saved.
     */
    public void syncMessageData(String accountId, String messageModelListStr) throws MessageDecryptErrorException, AbstractQingIntegratedException, SQLException {
        if (StringUtils.isEmpty(messageModelListStr)) {
            finishSync(CACHE_SYNC_KEY + accountId);
            return;
        }
        try {
            // Set before decrypting, so getIsFinishSyncToday reports the account as in sync for
            // EXPIRES_TIME even if the rest of this call fails.
            setStartSyncTime(accountId);
            String messageModelDecryptStr = SecretUtil.getDectryptString(messageModelListStr);
            List<MessageModelVO> messageModelList = gson.fromJson(messageModelDecryptStr, new TypeToken<List<MessageModelVO>>() {
            }.getType());
            if (CollectionUtils.isNotEmpty(messageModelList)) {
                syncMessageData(messageModelList);
            }
            // Reached only on success; on failure the finish key keeps its earlier value.
            finishSync(CACHE_SYNC_KEY + accountId);
        } catch (AbstractQingIntegratedException e) {
            // Database and integrated exceptions pass through unchanged.
            throw e;
        } catch (SQLException throwables) {
            throw throwables;

        } catch (Throwable throwable) {
            LogUtil.error(throwable.getMessage(), throwable);
            throw new MessageDecryptErrorException("dectrypt error");
        }
    }

    /**
     * Stores the current epoch millis as a decimal string in the global session.
     */
    private void setStartSyncTime(String accountId) {
        QingSessionUtil.getGlobalQingSessionImpl().set(START_SYNC_TIME_KEY + accountId, Long.toString(System.currentTimeMillis()));
    }

    /**
     * Splits the incoming list into updates and inserts first, then writes both in one transaction
     * with updates before inserts.
     */
    private void syncMessageData(List<MessageModelVO> messageList) throws AbstractQingIntegratedException, SQLException {
        List<MessagePO> updateMessageList = new ArrayList<>();
        List<MessagePO> insertMessageList = new ArrayList<>();
        collectionMessageList(messageList, updateMessageList, insertMessageList);
        try {
            tx.beginRequired();
            getMessageDao().updateBatch(updateMessageList);
            getMessageDao().insertList(insertMessageList);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Matches incoming messages to stored ones by comparing each incoming messageId with a stored
     * row's bizId.
     */
    private void collectionMessageList(List<MessageModelVO> messageList, List<MessagePO> updateMessageList,
                                       List<MessagePO> insertMessageList) throws AbstractQingIntegratedException, SQLException {
        List<String> sourceIdList = new ArrayList<>(10);
        for (MessageModelVO messageModel : messageList) {
            sourceIdList.add(messageModel.getMessageId());
        }
        List<MessagePO> existMessageList = getMessageDao().queryByBizIds(sourceIdList);
        Map<String, MessagePO> existMessageMap = new HashMap<>(10);
        for (MessagePO messagePO : existMessageList) {
            // If two stored rows share a bizId, the later one in the query result wins.
            existMessageMap.put(messagePO.getBizId(), messagePO);
        }
        // Counts only inserts, so the n-th new message gets offset n; updated messages do not
        // advance it.
        int time = 0;
        //messages already stored are updated, the others inserted
        for (MessageModelVO messageModel : messageList) {
            // Example: incoming ids A, B, C with only B stored gives A offset 0, an update for B,
            // and C offset 1.
            MessagePO existMessagePo = existMessageMap.get(messageModel.getMessageId());
            if (existMessagePo == null) {
                MessagePO insertMessagePO = createMessagePO(messageModel, null, time);
                insertMessageList.add(insertMessagePO);
                time++;
            } else {
                MessagePO updateMessagePO = createMessagePO(messageModel, existMessagePo, time);
                updateMessageList.add(updateMessagePO);
            }
        }
        existMessageMap.clear();
    }

    /**
     * Builds the row to write; an existing row keeps its id and send date, while a new row gets a
     * fresh id and a send date shifted by time milliseconds.
     */
    private MessagePO createMessagePO(MessageModelVO messageModel, MessagePO existMessagePo, int time) {
        MessagePO messagePO = new MessagePO();
        //new messages get send dates one millisecond apart to keep their order
        if (existMessagePo == null) {
            messagePO.setMessageId(dbExcuter.genStringId("T_QING_MESSAGE"));
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MILLISECOND, time);
            messagePO.setSendDate(calendar.getTime());
        } else {
            messagePO.setMessageId(existMessagePo.getMessageId());
            messagePO.setSendDate(existMessagePo.getSendDate());
        }
        messagePO.setMessageTitle(messageModel.getMessageTitle());
        // Only the normal level maps to PUBLISH_NEWS; any other level, including null, maps to
        // SYSTEM_NEWS.
        if (MessageLevelTypeEnum.NORMAL_LEVEL.getMessageLevel().equals(messageModel.getMessageLevel())) {
            messagePO.setMessageType(MessageTypeEnum.PUBLISH_NEWS.getMessageType());
        } else {
            messagePO.setMessageType(MessageTypeEnum.SYSTEM_NEWS.getMessageType());
        }
        messagePO.setMessageContent(messageModel.getMessageContent());
        messagePO.setMessageLevel(messageModel.getMessageLevel());
        // The external message id is kept as bizId, which is what collectionMessageList matches on
        // in later syncs.
        messagePO.setBizId(messageModel.getMessageId());
        messagePO.setBizType(messageModel.getBizType());
        // The importing context user becomes the sender of every synced message.
        messagePO.setSenderId(qingContext.getUserId());
        Long effectiveDate = messageModel.getEffectiveDate();
        // The incoming effective date is epoch millis; null stays null, meaning no expiry.
        messagePO.setEffectiveDate(effectiveDate == null ? null : new Date(effectiveDate));
        return messagePO;
    }

    //stores the start of the next day under the key
    private void finishSync(String key) {
        // Hour, minute and second are zeroed and one day is added in the default time zone, so a
        // call at 15:30 on one day stores a time at 00:00:00 of the following day.
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.add(Calendar.DAY_OF_YEAR, 1);
        QingSessionUtil.getGlobalQingSessionImpl().set(key, Long.toString(currentDate.getTimeInMillis()));
    }

    /**
     * Returns true while a sync is in progress, when another caller holds the lock, or when the
     * stored finish value is at or after date; returns false when no sync has been recorded.
     */
    public boolean getIsFinishSyncToday(String accountId, Date date) throws ParseException, QingLockRequireException, InterruptedException {
        // a sync started within EXPIRES_TIME counts as finished
        String visitedTime = QingSessionUtil.getGlobalQingSessionImpl().get(START_SYNC_TIME_KEY + accountId);
        if (StringUtils.isNotEmpty(visitedTime) && (System.currentTimeMillis() <= Long.parseLong(visitedTime) + EXPIRES_TIME)) {
            return true;
        }
        // The lock name uses the context's account id, while the session keys below use the
        // accountId parameter.
        ILock datacenterLock = LockFactory.createLock(MESSAGE_FINISH_SYNC_LOCK_KEY + qingContext.getAccountId());
        try {
            boolean isLock = datacenterLock.tryLock();
            // A busy lock is treated as a finished sync, so concurrent callers do not both start a
            // sync.
            if (!isLock) {
                return true;
            }
            String dateStr = QingSessionUtil.getGlobalQingSessionImpl().get(CACHE_SYNC_KEY + accountId);
            if (StringUtils.isEmpty(dateStr)) {
                return false;
            }
            // Example with date as the current time: a sync finished at 10:00 stores next
            // midnight, so a check at 18:00 returns true and one at 00:05 the next day returns
            // false.
            Long currentSyncTime = Long.parseLong(dateStr);
            if (currentSyncTime >= date.getTime()) {
                return true;
            } else {
                return false;
            }
        } finally {
            datacenterLock.unlock();
        }
    }

    /**
     * Deletes messages returned by queryUnReceiverId in batches of at most 1000 ids, with no
     * transaction of its own.
     */
    public void deleteDiscardMessage() throws AbstractQingIntegratedException, SQLException {
        List<String> notExistsReceiverMessageIds = getMessageDao().queryUnReceiverId();
        if (CollectionUtils.isNotEmpty(notExistsReceiverMessageIds)) {
            int count = notExistsReceiverMessageIds.size();
            int onceDeleteSize = 1000;
            Set<String> onceDeleteMessages = new HashSet<>(16);
            int fromIndex = 0;
            // Example: 2500 ids give batches [0,1000), [1000,2000) and [2000,2500).
            while (fromIndex < count) {
                // The set is reused for every batch, so it must be cleared first; it also drops
                // duplicate ids within a batch.
                onceDeleteMessages.clear();
                int toIndex = onceDeleteSize + fromIndex;
                int onceSize = Math.min(count, toIndex);
                onceDeleteMessages.addAll(notExistsReceiverMessageIds.subList(fromIndex, onceSize));
                fromIndex = onceSize;
                getMessageDao().deleteByIds(onceDeleteMessages);
            }
        }
    }

    /**
     * Keeps the first SAVE_TOTAL_COUNT receiver relations of the current user and deletes
     * the following ones up to index MAX_DELETE_COUNT. After a deletion it is skipped until the next day.
     *
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public void deleteMessageByRule() throws AbstractQingIntegratedException, SQLException {
        // Always uses the current context user, whatever the caller is working on.
        String userId = qingContext.getUserId();
        String dateStr = QingSessionUtil.getGlobalQingSessionImpl().get(CACHE_DELETE_BY_UER_KEY + userId);
        // The key holds the next midnight after the last run, so while it is in the future the
        // user is skipped for the rest of that day.
        if (StringUtils.isNotEmpty(dateStr) && (Long.parseLong(dateStr) > System.currentTimeMillis())) {
            return;
        }
        List<String> messageReceiverRelIdList = getMessageReceiverRelDao().queryAuthAndQuartz(userId);
        // Example: 800 relations delete indexes 300 to 799 (500 ids); 6000 relations delete
        // indexes 300 to 4999 (4700 ids); 300 or fewer delete nothing.
        if (messageReceiverRelIdList.size() <= SAVE_TOTAL_COUNT) {
            return;
        }
        List<String> deleteIdList;
        if (messageReceiverRelIdList.size() >= MAX_DELETE_COUNT) {
            // subList is a view of the queried list, passed straight to the DAO without copying.
            deleteIdList = messageReceiverRelIdList.subList(SAVE_TOTAL_COUNT, MAX_DELETE_COUNT);
        } else {
            deleteIdList = messageReceiverRelIdList.subList(SAVE_TOTAL_COUNT, messageReceiverRelIdList.size());
        }
        try {
            tx.beginRequired();
            getMessageReceiverRelDao().deleteByIds(deleteIdList);
            // Written into the session inside the transaction block, after the delete call
            // returns.
            finishSync(CACHE_DELETE_BY_UER_KEY + userId);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Pass-through to the relation DAO.
     */
    public List<String> queryReceiverIdsByBizid(String bizId) throws AbstractQingIntegratedException, SQLException {
        return getMessageReceiverRelDao().queryReceiverIdsByBizid(bizId);
    }

    /**
     * Resets one relation to unread in its own or the caller's transaction.
     */
    public void messageToUnread(String messageReceiverRelId) throws AbstractQingIntegratedException, SQLException {
        try {
            tx.beginRequired();
            getMessageReceiverRelDao().messageToUnreadById(messageReceiverRelId);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Pass-through; the DAO groups business ids by receiver user id.
     */
    public Map<String, List<String>> queryBizIdsByUserId(Set<String> receiverUserIdList) throws AbstractQingIntegratedException, SQLException {
        return getMessageDao().queryBizIdsByUserId(receiverUserIdList);
    }

    /**
     * Unlike addMessage, message ids come from the input and no receiver check is made, and
     * everything commits with the caller's transaction.
     */
    public void saveMessageListNoTx(List<SaveMessageVo> saveMessageVoList) throws AbstractQingIntegratedException, SQLException {
        String userId = qingContext.getUserId();
        // One timestamp serves as send date and readDate for all messages and relations in the
        // batch.
        Calendar currentDate = Calendar.getInstance();
        List<MessagePO> insertMessagePoList = new ArrayList<>(10);
        List<MessageReceiverRelPO> insertMessageReceiverRelList = new ArrayList<>(10);
        for (SaveMessageVo saveMessageVo : saveMessageVoList) {
            MessagePO messagePO = new MessagePO();
            messagePO.setMessageId(saveMessageVo.getMessageId());
            messagePO.setSenderId(userId);
            messagePO.setMessageType(saveMessageVo.getMessageType().getMessageType());
            messagePO.setMessageLevel(saveMessageVo.getMessageLevel().getMessageLevel());
            messagePO.setMessageContent(saveMessageVo.getMessageContent());
            messagePO.setMessageTitle(saveMessageVo.getMessageTitle());
            messagePO.setBizType(saveMessageVo.getBizType().getBizType());
            messagePO.setBizId(saveMessageVo.getBizId());
            messagePO.setSendDate(currentDate.getTime());
            AppTypeEnum appType = saveMessageVo.getAppType();
            if (appType != null) {
                messagePO.setAppType(appType.getAppType());
            }
            List<String> receiverIdList = saveMessageVo.getReceiverIdList();
            List<MessageReceiverRelPO> messageReceiverRelPOList = new ArrayList<>(receiverIdList.size());
            for (String receiverId : receiverIdList) {
                MessageReceiverRelPO messageReceiverRelPO = new MessageReceiverRelPO();
                messageReceiverRelPO.setMessageId(saveMessageVo.getMessageId());
                messageReceiverRelPO.setReceiverId(receiverId);
                messageReceiverRelPO.setIsRead(MessageReadFlagEnum.UNREAD.getIsRead());
                messageReceiverRelPO.setReadDate(currentDate.getTime());
                messageReceiverRelPOList.add(messageReceiverRelPO);
            }
            insertMessageReceiverRelList.addAll(messageReceiverRelPOList);
            insertMessagePoList.add(messagePO);
        }
        // All message rows are inserted before any relation rows.
        getMessageDao().insertList(insertMessagePoList);
        getMessageReceiverRelDao().insertList(insertMessageReceiverRelList);
        // Runs once for the whole batch for the context user, whatever the business types saved.
        deleteMessageByRule();
    }

    /**
     * Deletes receiver relations and messages older than one year, then messages without receivers.
     *
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public void deleteMessageOrderThanOneYear() throws AbstractQingIntegratedException, SQLException {
        // The cutoff is the current time minus one calendar year; all three deletions share one
        // transaction.
        try {
            tx.beginRequired();
            Calendar currentDate = Calendar.getInstance();
            currentDate.add(Calendar.YEAR, -1);
            // Relations are removed before messages, and deleteDiscardMessage runs last so its
            // query sees the rows already deleted in this transaction.
            getMessageReceiverRelDao().deleteOrderThanOnYead(currentDate.getTime());
            getMessageDao().deleteOrderThanOnYead(currentDate.getTime());
            deleteDiscardMessage();
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }
}
