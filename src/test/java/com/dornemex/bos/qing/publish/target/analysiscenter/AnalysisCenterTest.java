/*
 * Tests the analysis centre's folder tree, its publish listings and the handler that turns a
 * publish id into a path and back. Most calls go to the manage service M or the runtime service R
 * as a given user. `data` fails the test unless the answer reports success. Negative cases use
 * `call` directly to read the error code. Folders are created through `folder`, which loads the
 * tree first. Publishes are rows inserted straight into the database. Their creation second orders
 * them, and `publish` and `sql` are public so CommonPublishDomainTest can reuse them.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter;

import static com.dornemex.bos.qing.QingTestSupport.ADMIN;
import static com.dornemex.bos.qing.QingTestSupport.USER;
import static com.dornemex.bos.qing.QingTestSupport.call;
import static com.dornemex.bos.qing.QingTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.publish.target.analysiscenter.dao.AnalysisCenterDAO;
import com.dornemex.bos.qing.publish.target.analysiscenter.handler.AnalysisCenterSwitchPathAndIdHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AnalysisCenterTest {

    /**
     * Names of the manage and runtime services and the fixed id of each user's root folder.
     */
    private static final String M = "AnalysisCenterManageService";
    private static final String R = "AnalysisCenterRuntimeService";
    private static final String ROOT = AnalysisCenterDAO.MY_QING_ANALYSIS_ID;

    /**
     * Runs an update statement with positional parameters on the shared executor.
     */
    public static void sql(String sql, Object... params) throws Exception {
        server().getDbExcuter().execute(sql, params);
    }

    /** A publish of the analysis centre; created seconds after the epoch, so later ids sort as newer. */
    public static void publish(String id, String name, String source, String path, String creator, int second) throws Exception {
        // The tag id is always "tag-" plus the publish id, which the ext-report tree relies on.
        // FPATH takes a folder's relationId. Creation and update times are `second` seconds after
        // the epoch, so second 10 becomes 10,000 ms.
        sql("INSERT INTO T_QING_PUBLISH(FID,FNAME,FTYPE,FSOURCE,FPATH,FTAGID,FCREATORID,FCREATETIME,FUPDATETIME) VALUES (?,?,'1',?,?,?,?,?,?)",
                id, name, source, path, "tag-" + id, creator, new Date(second * 1000L), new Date(second * 1000L));
    }

    /**
     * The assertion message is the whole answer, so a failing call shows its error code and text.
     */
    private static JsonElement data(String user, String service, String method, String... params) {
        JsonObject answer = call(user, service, method, params);
        assertTrue(answer.toString(), answer.get("success").getAsBoolean());
        return answer.get("data");
    }

    /** Saves a folder after loading the tree, as the client does; the first load seeds the user's root. */
    private static JsonObject folder(String user, String... params) {
        data(user, M, "loadCenterGroup");
        return data(user, M, "saveCenterGroup", params).getAsJsonObject();
    }

    /**
     * Searches only the given level, not nested children, and returns the first node with that
     * name or null.
     */
    private static JsonObject find(JsonArray nodes, String name) {
        for (JsonElement node : nodes) {
            if (name.equals(node.getAsJsonObject().get("name").getAsString())) {
                return node.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Keeps the nodes' order, so tests can compare ordering through the list's toString.
     */
    private static List<String> names(JsonArray nodes) {
        List<String> names = new ArrayList<String>();
        for (JsonElement node : nodes) {
            names.add(node.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /**
     * `handler` binds a current context, so it is cleared after every test.
     */
    @After
    public void unbind() {
        QingContext.setCurrent(null);
    }

    /**
     * The seeded root has the fixed id. Adding the same name twice under it is refused with
     * 2302001. A folder saved beside FolderA, without ADD_SUB, lands at the same level. One saved
     * with ADD_SUB becomes FolderA's child. Renaming keeps both relation ids.
     */
    @Test
    public void foldersAreSeededAddedRenamedAndDeletedWhenEmpty() throws Exception {
        JsonObject root = data(USER, M, "loadCenterGroup").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(ROOT, root.get("id").getAsString());
        assertEquals("我的轻分析", root.get("name").getAsString());
        // levelId2 is the new folder's id at level 2, used below as centerId2 to place other
        // folders beside or under it.
        String a = folder(USER, "name", "FolderA", "centerId1", ROOT, "addType", "ADD_SUB").get("levelId2").getAsString();
        assertEquals(2302001, call(USER, M, "saveCenterGroup", "name", "FolderA", "centerId1", ROOT, "addType", "ADD_SUB")
                .get("errorCode").getAsInt());
        String b = folder(USER, "name", "FolderB", "centerId1", ROOT, "centerId2", a).get("relationId").getAsString();
        String c = folder(USER, "name", "FolderC", "centerId1", ROOT, "centerId2", a, "addType", "ADD_SUB").get("relationId").getAsString();
        // The level and both center ids together select the level-2 folder to rename.
        data(USER, M, "updateCenterGroup", "iLevel", "2", "name", "FolderA2", "centerId1", ROOT, "centerId2", a);

        JsonArray level2 = find(data(USER, M, "loadCenterGroup").getAsJsonArray(), "我的轻分析").getAsJsonArray("children");
        assertNull(find(level2, "FolderA"));
        assertEquals(c, find(find(level2, "FolderA2").getAsJsonArray("children"), "FolderC").get("relationId").getAsString());
        assertEquals(b, find(level2, "FolderB").get("relationId").getAsString());

        // Putting a publish into FolderB makes it undeletable (2302002), while the empty FolderC
        // deletes and returns true; ids are sent as a JSON array string.
        publish("fold-1", "In B", "subject", b, USER, 1);
        assertEquals(2302002, call(USER, M, "deleteCenterGroup", "arrDeleteRelationId", "[\"" + b + "\"]").get("errorCode").getAsInt());
        assertTrue(data(USER, M, "deleteCenterGroup", "arrDeleteRelationId", "[\"" + c + "\"]").getAsBoolean());
    }

    /**
     * Three publishes of different sources share one folder. Alpha is granted to ADMIN and denies
     * value 5 for type 1, and both show up in its listing entry. Pages default to newest first by
     * creation second, so page 1 of size 2 is Gamma and Beta. Name ascending, the search text "et"
     * and the source filter each narrow the list as shown. The hit count per path covers all
     * three.
     */
    @Test
    public void publishListsPageSearchFilterAndCount() throws Exception {
        String path = folder(USER, "name", "Listing").get("relationId").getAsString();
        publish("list-a", "Alpha", "subject", path, USER, 10);
        publish("list-b", "Beta", "dashboard", path, USER, 11);
        publish("list-c", "Gamma", "extreport", path, USER, 12);
        sql("INSERT INTO T_QING_PERMPUBLISH(FID,FPUBLISHID,FVIEWERID,FTYPE) VALUES ('list-p','list-a',?,'0')", ADMIN);
        sql("INSERT INTO T_QING_PUBLISH_OPERPERM(FID,FPUBLISHID,FTYPE,FNOOPERAUTHVALUE,FTIMEDPUSH) VALUES ('list-o','list-a','1',5,'0')");

        JsonObject alpha = find(data(USER, M, "loadPublishInfos", "path", path).getAsJsonArray(), "Alpha");
        assertEquals("Listing", alpha.get("pathText").getAsString());
        assertEquals("Administrator", alpha.getAsJsonArray("users").get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(5, alpha.getAsJsonObject("noOperValueMap").get("1").getAsInt());
        assertTrue(names(data(USER, M, "loadAllPublishInfos").getAsJsonArray()).containsAll(Arrays.asList("Alpha", "Beta", "Gamma")));

        String[] page = { "path", path, "pageSize", "2", "targetPage", "1" };
        JsonObject page1 = data(USER, M, "loadAllPublishInfosByPagination", page).getAsJsonObject();
        assertEquals(3, page1.get("totalRow").getAsInt());
        assertEquals("[Gamma, Beta]", names(page1.getAsJsonArray("infos")).toString());
        // Index 5 holds the targetPage value, so this asks for page 2, which holds only the oldest
        // publish.
        page[5] = "2";
        assertEquals("[Alpha]", names(data(USER, M, "loadAllPublishInfosByPagination", page).getAsJsonObject().getAsJsonArray("infos")).toString());
        assertEquals("[Alpha, Beta]", names(data(USER, M, "loadAllPublishInfosByPagination", "path", path, "pageSize", "2", "targetPage", "1",
                "sortField", "name", "sortOrder", "ASC").getAsJsonObject().getAsJsonArray("infos")).toString());
        assertEquals("[Beta]", names(data(USER, M, "loadAllPublishInfosByPagination", "path", path, "pageSize", "9", "targetPage", "1",
                "searchText", "et").getAsJsonObject().getAsJsonArray("infos")).toString());
        assertEquals("[Gamma]", names(data(USER, M, "loadAllPublishInfosByPagination", "path", path, "pageSize", "9", "targetPage", "1",
                "currentType", "extreport").getAsJsonObject().getAsJsonArray("infos")).toString());
        assertEquals(3, data(USER, M, "loadHitNumberOfAllPath", "searchText", "").getAsJsonObject().get(path).getAsInt());
    }

    /**
     * A folder and publish created as user "1" appear in ADMIN's first root, which is flagged
     * preset. None of USER's roots carry that flag. The preset listing counts the publish for
     * ADMIN and finds nothing for USER.
     */
    @Test
    public void presetFoldersAndPublishesShowToTheAdminOnly() throws Exception {
        String path = folder("1", "name", "PresetFolder", "centerId1", ROOT, "addType", "ADD_SUB").get("relationId").getAsString();
        publish("preset-1", "Preset report", "subject", path, "1", 20);
        JsonObject presetRoot = data(ADMIN, M, "loadCenterGroup").getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(presetRoot.get("preset").getAsBoolean());
        assertTrue(find(presetRoot.getAsJsonArray("children"), "PresetFolder") != null);
        for (JsonElement root : data(USER, M, "loadCenterGroup").getAsJsonArray()) {
            assertFalse(root.getAsJsonObject().get("preset").getAsBoolean());
        }
        String[] page = { "isPresetPublish", "true", "path", path, "pageSize", "5", "targetPage", "1" };
        assertEquals(1, data(ADMIN, M, "loadAllPublishInfosByPagination", page).getAsJsonObject().get("totalRow").getAsInt());
        assertEquals(0, data(USER, M, "loadAllPublishInfosByPagination", page).getAsJsonObject().get("totalRow").getAsInt());
    }

    /**
     * USER sees its own folders and ADMIN's shared folder, but in the shared folder only the
     * publish granted to USER. Saving the root order by folder id puts RtTwo before RtOne. The
     * ext-report tree keeps only the folder whose extreport publish has an info row under its tag
     * id.
     */
    @Test
    public void runtimeTreeShowsVisiblePublishesInTheSavedOrder() throws Exception {
        String one = folder(USER, "name", "RtOne").get("relationId").getAsString();
        JsonObject two = folder(USER, "name", "RtTwo");
        String shared = folder(ADMIN, "name", "RtShared").get("relationId").getAsString();
        publish("rt-1", "Own report", "subject", one, USER, 30);
        publish("rt-2", "Own snapshot", "extreport", two.get("relationId").getAsString(), USER, 31);
        publish("rt-3", "Shared report", "subject", shared, ADMIN, 32);
        publish("rt-4", "Hidden report", "subject", shared, ADMIN, 33);
        sql("INSERT INTO T_QING_PERMPUBLISH(FID,FPUBLISHID,FVIEWERID,FTYPE) VALUES ('rt-p','rt-3',?,'0')", USER);
        // The row id matches the tag id that `publish` gave rt-2, which links the snapshot to its
        // source.
        sql("INSERT INTO T_QING_EXTRPT_INFO(FID,FNAME) VALUES ('tag-rt-2','Snapshot source')");

        JsonArray tree = data(USER, R, "loadAnalysisCenterGroupPubished").getAsJsonArray();
        assertEquals("[Shared report]", names(find(tree, "RtShared").getAsJsonArray("children")).toString());
        String oneId = find(tree, "RtOne").get("id").getAsString();
        // The order is a JSON array of folder ids (the "id" field, not relationId), first to last.
        data(USER, R, "saveAnalysisCenterGroupPubishedOrder", "arrCenterGroupId", "[\"" + two.get("id").getAsString() + "\",\"" + oneId + "\"]");
        List<String> roots = names(data(USER, R, "loadAnalysisCenterGroupPubished").getAsJsonArray());
        assertEquals(0, roots.indexOf("RtTwo"));
        assertEquals(1, roots.indexOf("RtOne"));

        JsonArray ext = data(USER, R, "loadAnalysisCenterGroupExtReport").getAsJsonArray();
        assertEquals("[RtTwo]", names(ext).toString());
        assertEquals("[Own snapshot]", names(find(ext, "RtTwo").getAsJsonArray("children")).toString());
    }

    /**
     * RefSub is created under RefTop's id. The path of ref-1 is JSON naming the user namespace,
     * both folder names and the publish name, and it resolves back to the same id. The two-name
     * overload finds a publish directly in a top folder. ADMIN resolves the same path to null
     * until a view grant on ref-1 exists.
     */
    @Test
    public void switchHandlerTurnsAPublishIdIntoItsPathAndBack() throws Exception {
        JsonObject top = folder(USER, "name", "RefTop");
        String sub = folder(USER, "name", "RefSub", "centerId1", top.get("id").getAsString(), "addType", "ADD_SUB")
                .get("relationId").getAsString();
        publish("ref-1", "Doc", "subject", sub, USER, 40);
        publish("ref-2", "TopDoc", "subject", top.get("relationId").getAsString(), USER, 41);
        AnalysisCenterSwitchPathAndIdHandler handler = handler(USER);

        String path = handler.switchRefIdToPath("ref-1", USER);
        assertEquals("{\"nameSpace\":\"$user$\",\"centerName1\":\"RefTop\",\"centerName2\":\"RefSub\",\"name\":\"Doc\"}", path);
        assertEquals("ref-1", handler.switchRefPathToId(path, USER));
        assertEquals("ref-2", handler.switchRefPathToId("RefTop", "TopDoc", USER));
        assertFalse(handler.RefIsPreset("ref-1"));
        assertTrue(handler.createEmptyPath().contains("\"name\":\"发布已删除\""));

        assertNull(handler(ADMIN).switchRefPathToId(path, ADMIN));
        sql("INSERT INTO T_QING_PERMPUBLISH(FID,FPUBLISHID,FVIEWERID,FTYPE) VALUES ('ref-p','ref-1',?,'0')", ADMIN);
        assertEquals("ref-1", handler(ADMIN).switchRefPathToId(path, ADMIN));
    }

    /**
     * Builds the handler for `user` and binds the same context as current, which `unbind` clears.
     */
    private static AnalysisCenterSwitchPathAndIdHandler handler(String user) {
        QingContext context = new QingContext();
        context.setUserId(user);
        QingContext.setCurrent(context);
        return new AnalysisCenterSwitchPathAndIdHandler(context, server().getTx(), server().getDbExcuter());
    }
}
