/*
 * Tests the message service through two routes. Messages are saved directly through MessageDomain
 * as user "sender", and reads, marks and deletes go through `call`, which runs a service method as
 * a given user and returns its JSON answer. All tests share one server database, so each test uses
 * its own receiver id and asserts only on that receiver's messages. The read, unread, detail and
 * delete calls need the receiver-relation row id as well as the message id, so `relId` looks it up
 * in the database. The sync test removes its rows at the end because those messages reach every
 * user.
 */
package com.dornemex.bos.qing.message;

import static com.dornemex.bos.qing.QingTestSupport.call;
import static com.dornemex.bos.qing.QingTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.dornemex.bos.qing.QingTestSupport;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.ValueTextPair;
import com.dornemex.bos.qing.message.domain.MessageDomain;
import com.dornemex.bos.qing.message.exception.MessageParamErrorException;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.MessageLevelTypeEnum;
import com.dornemex.bos.qing.message.model.MessageTypeEnum;
import com.dornemex.bos.qing.message.model.vo.SaveMessageVo;
import com.google.gson.JsonObject;

public class MessageManageServiceTest {

    /**
     * Service name passed as the second argument of every `call` in this class.
     */
    private static final String S = "MessageManageService";
    /**
     * Milliseconds per day, 86,400,000, held as a long: 45 * DAY is 3,888,000,000, which would
     * overflow int arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Builds a domain acting as `userId` in account "1", on the shared server's transaction
     * manager and executor.
     */
    private static MessageDomain domain(String userId) {
        QingContext ctx = new QingContext();
        ctx.setUserId(userId);
        ctx.setAccountId("1");
        return new MessageDomain(ctx, server().getTx(), server().getDbExcuter());
    }

    /**
     * The content is the UTF-8 bytes of the title, so the detail test can compare the decoded
     * content with the title. With no receivers the list is empty, which saving refuses.
     */
    private static SaveMessageVo vo(String title, MessageLevelTypeEnum level, BizTypeEnum biz, String... receivers) {
        SaveMessageVo vo = new SaveMessageVo();
        vo.setMessageTitle(title);
        vo.setMessageType(MessageTypeEnum.BIZ_NEWS);
        vo.setMessageLevel(level);
        vo.setBizType(biz);
        vo.setMessageContent(title.getBytes(StandardCharsets.UTF_8));
        vo.setReceiverIdList(Arrays.asList(receivers));
        return vo;
    }

    /**
     * Saves a normal-level hand-over message from "sender" to a single receiver and returns the id
     * that saving hands back.
     */
    private static String save(String title, String receiver) throws Exception {
        return domain("sender").saveMessageWithTx(vo(title, MessageLevelTypeEnum.NORMAL_LEVEL, BizTypeEnum.HAND_OVER_NEWS, receiver));
    }

    /**
     * Returns column 1 of the first row, or null when the query finds no row; tests use that null
     * to assert a row is gone.
     */
    private static String sql(String sql, Object... params) throws Exception {
        return server().getDbExcuter().query(sql, params, (ResultHandler<String>) rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * Reads only the first relation row, which is enough here because every message in these tests
     * has exactly one receiver.
     */
    private static String relId(String messageId) throws Exception {
        return sql("SELECT FID FROM T_QING_MESSAGE_RECEIVER_REL WHERE FMESSAGEID=?", messageId);
    }

    private static int unread(String user) {
        return call(user, S, "queryUnReadMessageCount").get("data").getAsInt();
    }

    /**
     * Twelve messages are saved and the first two are backdated 45 days. The first page holds the
     * 10 recent ones and reports that not all data is loaded. Passing back its startDate yields
     * the remaining 2 and `queryAllData` true. The unread count covers all 12 whatever their date.
     * A MAJOR_LEVEL message then heads the important-unread list.
     */
    @Test
    public void listPagesBackMonthByMonthAndCountsUnread() throws Exception {
        for (int i = 0; i < 12; i++) {
            String id = save("m" + i, "u-list");
            if (i < 2) {
                // The send date is rewritten through SQL after saving, so the message moves into
                // an earlier period than the others.
                server().getDbExcuter().execute("UPDATE T_QING_MESSAGE SET FSENDDATE=? WHERE FID=?",
                        new Object[] { new Date(System.currentTimeMillis() - 45 * DAY), id });
            }
        }
        JsonObject page = call("u-list", S, "queryMessageListByPage").getAsJsonObject("data");
        assertEquals(10, page.getAsJsonArray("messageDeailVoList").size());
        assertFalse(page.get("queryAllData").getAsBoolean());
        // The startDate returned by the first page is the cursor for fetching the next, older
        // page.
        page = call("u-list", S, "queryMessageListByPage", "startDate", page.get("startDate").getAsString())
                .getAsJsonObject("data");
        assertEquals(2, page.getAsJsonArray("messageDeailVoList").size());
        assertTrue(page.get("queryAllData").getAsBoolean());
        assertEquals(12, unread("u-list"));
        domain("sender").saveMessageWithTx(vo("urgent", MessageLevelTypeEnum.MAJOR_LEVEL, BizTypeEnum.HAND_OVER_NEWS, "u-list"));
        assertEquals("urgent", call("u-list", S, "queryImportantUnReadMessage").getAsJsonArray("data").get(0)
                .getAsJsonObject().get("messageTitle").getAsString());
    }

    @Test(expected = MessageParamErrorException.class)
    public void savingWithoutReceiversIsRefused() throws Exception {
        domain("sender").saveMessageWithTx(vo("none", MessageLevelTypeEnum.NORMAL_LEVEL, BizTypeEnum.HAND_OVER_NEWS));
    }

    /**
     * Reading drops the receiver's count from 1 to 0, and marking unread restores it. Both calls
     * pass the message id together with its relation id.
     */
    @Test
    public void readAndUnreadFlipTheCount() throws Exception {
        String id = save("r", "u-read");
        call("u-read", S, "readMessage", "messageId", id, "messageReceiverRelId", relId(id));
        assertEquals(0, unread("u-read"));
        call("u-read", S, "messageToUnread", "messageId", id, "messageReceiverRelId", relId(id));
        assertEquals(1, unread("u-read"));
    }

    /**
     * A delete by a user who does not own the relation comes back as an answer with error code
     * 9210000 rather than as a thrown exception. The owner's delete succeeds and removes the
     * message row itself. Clearing all then leaves the second message unread-free too.
     */
    @Test
    public void deleteIsOwnersOnlyAndClearReadsAll() throws Exception {
        String id = save("d", "u-del");
        save("c", "u-del");
        JsonObject refused = call("u-other", S, "deleteMessage", "messageReceiverRelId", relId(id));
        assertEquals(9210000, refused.get("errorCode").getAsInt());
        assertTrue(call("u-del", S, "deleteMessage", "messageReceiverRelId", relId(id)).get("success").getAsBoolean());
        assertEquals(null, sql("SELECT FID FROM T_QING_MESSAGE WHERE FID=?", id));
        call("u-del", S, "clearAllMessage");
        assertEquals(0, unread("u-del"));
    }

    /**
     * Stores 301 QUARTZ_NEWS messages with fixed ids rule-0 to rule-300, backdates rule-7 by one
     * day so it is the oldest, and expects the rule delete to drop only its relation, leaving 300
     * unread.
     */
    @Test
    public void deleteByRuleKeepsTheNewest300() throws Exception {
        List<SaveMessageVo> list = new ArrayList<SaveMessageVo>();
        for (int i = 0; i < 301; i++) {
            SaveMessageVo vo = vo("q" + i, MessageLevelTypeEnum.NORMAL_LEVEL, BizTypeEnum.QUARTZ_NEWS, "u-rule");
            vo.setMessageId("rule-" + i);
            list.add(vo);
        }
        // The whole list is stored in one call, so the 301 messages keep the ids set on each vo.
        domain("sender").saveMessageListNoTx(list);
        server().getDbExcuter().execute("UPDATE T_QING_MESSAGE SET FSENDDATE=? WHERE FID='rule-7'",
                new Object[] { new Date(System.currentTimeMillis() - DAY) });
        call("u-rule", S, "deleteMessageByRule");
        assertEquals(null, relId("rule-7"));
        assertEquals(300, unread("u-rule"));
    }

    /**
     * Opening the detail returns the content decoded back to the title string, and it also counts
     * as reading the message.
     */
    @Test
    public void detailShowsTheContentAndMarksRead() throws Exception {
        String id = save("hello", "u-detail");
        JsonObject detail = call("u-detail", S, "queryMessageDetailById", "messageId", id, "messageReceiverRelId", relId(id))
                .getAsJsonObject("data");
        assertEquals("hello", detail.get("messageContentStr").getAsString());
        assertEquals(0, unread("u-detail"));
    }

    /**
     * Saving a public connection as the admin and granting it to "u-pub" makes the system send
     * that user a message. The message's detail carries the connection's name, database name and
     * the operation type.
     */
    @Test
    public void publicDBGrantDetailNamesTheConnection() throws Exception {
        QingContext ctx = new QingContext();
        ctx.setUserId(QingTestSupport.ADMIN);
        DBConnectionDomain d = new DBConnectionDomain(server().getDbExcuter(), server().getTx(), ctx);
        DBConnection c = d.saveDBConnection(SourceFactory.decodeFromJson("{name:'pub',dbSourceType:'DB',dbSource:"
                + "{dbType:'POSTGRESQL',dbAddress:'h',dbPort:'5432',dbName:'pubdb',userName:'u',password:''}}", DBConnection.class), true);
        ValueTextPair user = new ValueTextPair();
        user.setValue("u-pub");
        c.setUsers(Collections.singletonList(user));
        d.saveOrUpdateDBPermissionInfo(c, false, "app");
        // The message id comes from the relation table by receiver, since the grant rather than
        // the test created the message.
        String id = sql("SELECT FMESSAGEID FROM T_QING_MESSAGE_RECEIVER_REL WHERE FRECEVIERID='u-pub'");
        JsonObject detail = call("u-pub", S, "queryMessageDetailById", "messageId", id, "messageReceiverRelId", relId(id))
                .getAsJsonObject("data");
        assertEquals("pub", detail.get("name").getAsString());
        assertEquals("pubdb", detail.get("dbName").getAsString());
        assertEquals("AUTH_PUBLIC_DB", detail.get("operType").getAsString());
    }

    /**
     * Before any sync the day is not marked finished. Syncing "cloud-1" twice updates its title
     * from "a" to "b" instead of adding a row, because the incoming messageId lands in FBIZID.
     * After both syncs only two rows exist and the day counts as synced. A body that is not JSON
     * is answered with error code 9210002.
     */
    @Test
    public void syncStoresOrUpdatesByBizId() throws Exception {
        assertFalse(call("u-sync", S, "getIsFinishSyncToday").getAsJsonObject("data").get("finishSyncData").getAsBoolean());
        call("u-sync", S, "syncMessageData", "messageModelList", "[{\"messageId\":\"cloud-1\",\"messageTitle\":\"a\"}]");
        call("u-sync", S, "syncMessageData", "messageModelList",
                "[{\"messageId\":\"cloud-1\",\"messageTitle\":\"b\"},{\"messageId\":\"cloud-2\",\"messageTitle\":\"c\"}]");
        assertEquals("b", sql("SELECT FTITLE FROM T_QING_MESSAGE WHERE FBIZID='cloud-1'"));
        // COUNT(*) comes back through getString, hence the comparison with the string "2".
        assertEquals("2", sql("SELECT COUNT(*) FROM T_QING_MESSAGE WHERE FBIZID LIKE 'cloud-%'"));
        assertTrue(call("u-sync", S, "getIsFinishSyncToday").getAsJsonObject("data").get("finishSyncData").getAsBoolean());
        assertEquals(9210002, call("u-sync", S, "syncMessageData", "messageModelList", "not json").get("errorCode").getAsInt());
        // system messages reach every user: keep them out of the other tests
        server().getDbExcuter().execute("DELETE FROM T_QING_MESSAGE WHERE FBIZID LIKE 'cloud-%'", null);
    }
}
