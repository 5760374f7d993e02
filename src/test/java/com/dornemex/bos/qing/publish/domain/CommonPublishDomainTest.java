/*
 * Tests CommonPublishDomain's view-right and denied-operation checks. The publishes and permission
 * rows it checks are inserted with AnalysisCenterTest's `publish` and `sql` helpers. Each domain
 * is built for one user, and that user's context is also bound as the current QingContext. The
 * @After hook clears the binding, so a later test does not run with the last user still bound.
 */
package com.dornemex.bos.qing.publish.domain;

import static com.dornemex.bos.qing.QingTestSupport.ADMIN;
import static com.dornemex.bos.qing.QingTestSupport.USER;
import static com.dornemex.bos.qing.QingTestSupport.server;
import static com.dornemex.bos.qing.publish.target.analysiscenter.AnalysisCenterTest.publish;
import static com.dornemex.bos.qing.publish.target.analysiscenter.AnalysisCenterTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.publish.exception.PublishNoOperAuthException;
import com.dornemex.bos.qing.publish.exception.PublishNoPermissionException;
import com.dornemex.bos.qing.publish.model.OperCodeEnum;

public class CommonPublishDomainTest {

    /**
     * Binds the new context as current as well as passing it to the domain; `unbind` undoes the
     * binding after each test.
     */
    private static CommonPublishDomain domain(String user) {
        QingContext context = new QingContext();
        context.setUserId(user);
        QingContext.setCurrent(context);
        return new CommonPublishDomain(context, server().getTx(), server().getDbExcuter());
    }

    /**
     * Loads the publish and returns the domain's view check for `user` on it.
     */
    private static boolean sees(String user, String publishId) throws Exception {
        CommonPublishDomain domain = domain(user);
        return domain.checkPublishAuthRight(domain.loadPublishInfo(publishId));
    }

    @After
    public void unbind() {
        QingContext.setCurrent(null);
    }

    /**
     * Each grant row gives a name, a FTYPE value (null means no row) and a viewer id: "0" names
     * ADMIN, "1" the role "qingAdmin", and "2" and "3" have no viewer. ADMIN sees a publish
     * created by USER only when a grant row exists. Only the type "2" grant is reported as
     * anonymous. USER sees its own ungranted publish. A publish created by user "1" is visible to
     * ADMIN, but USER's check throws PublishNoPermissionException.
     */
    @Test
    public void viewRightFollowsPermissionTypeCreatorAndPreset() throws Exception {
        String[][] grants = { { "none", null, null }, { "user", "0", ADMIN }, { "role", "1", "qingAdmin" }, { "anon", "2", "" },
                { "all", "3", "" } };
        for (String[] grant : grants) {
            publish("right-" + grant[0], grant[0], "subject", "p", USER, 50);
            if (grant[1] != null) {
                sql("INSERT INTO T_QING_PERMPUBLISH(FID,FPUBLISHID,FVIEWERID,FTYPE) VALUES (?,?,?,?)", grant[0], "right-" + grant[0], grant[2], grant[1]);
            }
            // The grant name is the assertion message, so a failure names which permission type
            // broke.
            assertEquals(grant[0], grant[1] != null, sees(ADMIN, "right-" + grant[0]));
        }
        CommonPublishDomain admin = domain(ADMIN);
        assertTrue(admin.checkRightAndReturnIsAnonymous(admin.loadPublishInfo("right-anon")));
        assertFalse(admin.checkRightAndReturnIsAnonymous(admin.loadPublishInfo("right-user")));
        assertTrue(sees(USER, "right-none"));

        publish("right-preset", "preset", "subject", "p", "1", 50);
        assertTrue(sees(ADMIN, "right-preset"));
        CommonPublishDomain user = domain(USER);
        try {
            user.checkRightAndReturnIsAnonymous(user.loadPublishInfo("right-preset"));
            fail();
        } catch (PublishNoPermissionException expected) {
        }
    }

    /**
     * The child's full parent path is set to the parent's id. The parent denies 1, and the child
     * denies 4 normally and 2 under timed push. With both flags set as (true, false) the child's
     * type-"1" value combines parent and child to 5. With the third argument false only 1 remains.
     * With timed push true only 2 remains. The timed-push check passes on the parent and throws
     * PublishNoOperAuthException on the child.
     */
    @Test
    public void deniedOperationBitsAddUpOverParentsAndTimedPushDropsPublishBits() throws Exception {
        publish("oper-parent", "parent", "subject", "p", USER, 60);
        publish("oper-child", "child", "subject", "p", USER, 61);
        sql("UPDATE T_QING_PUBLISH SET FPARENTPUBLISHIDFULLPATH='oper-parent' WHERE FID='oper-child'");
        // The type is fixed at '1', so every map printed below has the single key 1.
        String insert = "INSERT INTO T_QING_PUBLISH_OPERPERM(FID,FPUBLISHID,FTYPE,FNOOPERAUTHVALUE,FTIMEDPUSH) VALUES (?,?,'1',?,?)";
        sql(insert, "oper-1", "oper-parent", 1, "0");
        sql(insert, "oper-2", "oper-child", 4, "0");
        sql(insert, "oper-3", "oper-child", 2, "1");

        CommonPublishDomain domain = domain(USER);
        assertEquals("{1=5}", domain.loadPublishOperList("oper-child", null, true, false).toString());
        assertEquals("{1=1}", domain.loadPublishOperList("oper-child", null, false, false).toString());
        assertEquals("{1=2}", domain.loadPublishOperList("oper-child", null, true, true).toString());
        domain.judgePublishOperAuth("oper-parent", null, OperCodeEnum.analysis_timepush);
        try {
            domain.judgePublishOperAuth("oper-child", null, OperCodeEnum.analysis_timepush);
            fail();
        } catch (PublishNoOperAuthException expected) {
        }
    }
}
