/*
 * Runs SQL macros through the service dispatch against a SQLite table emp, with ids 1 to 4 and
 * depts sales, it, sales and hr. The table is saved once per class as a DB connection, and every
 * macro model carries that connection's JSON as dbInfo. Tests cover save, update and delete with
 * their refusal codes, paging and lookups, permission checks, previews, zip export and import, and
 * SQLHelper's rewriting of user SQL that names a macro as '$uid'. Each test gives its macros a uid
 * prefix of its own, and the prefix searches rely on it.
 */
package com.dornemex.bos.qing.macro;

import static com.dornemex.bos.qing.QingTestSupport.ADMIN;
import static com.dornemex.bos.qing.QingTestSupport.USER;
import static com.dornemex.bos.qing.QingTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dornemex.bos.qing.QingTestSupport;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.util.SQLHelper;
import com.dornemex.bos.qing.data.model.designtime.SourceType;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.macro.domain.MacroCommonDomain;
import com.dornemex.bos.qing.macro.oplog.MacroOpLog;
import com.dornemex.bos.qing.macro.oplog.MacroOpLogParam;
import com.dornemex.bos.qing.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Each macro job through the start's dispatch, over a SQLite connection. */
public class MacroServiceTest {

    /**
     * The emp connection as the service lists it, including its id. It is set before any test
     * runs, embedded by model and deleted after the class; it stays null if no connection named
     * emp is listed.
     */
    static JsonObject dbInfo;

    /** A SQLite file uploaded and saved as a shared DB connection, then picked from loadDBConnections. */
    @BeforeClass
    public static void dataSource() throws Exception {
        // A temp SQLite file filled with the four emp rows. It is uploaded, and the upload address
        // becomes the connection's dbAddress.
        File file = File.createTempFile("macro", ".db");
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + file); Statement st = conn.createStatement()) {
            st.execute("create table emp(id int, dept varchar(20))");
            st.execute("insert into emp values (1,'sales'),(2,'it'),(3,'sales'),(4,'hr')");
        }
        String address = QingTestSupport.upload("emp.db", Files.readAllBytes(file.toPath()));
        DBConnection connection = new DBConnection();
        connection.setName("emp");
        connection.setDbSourceType(SourceType.DB);
        connection.setDbSource(SourceFactory.instancefromJson("{\"dbType\":\"SQLITE\",\"fileName\":\"emp.db\",\"dbAddress\":\""
                + address + "\",\"password\":\"\"}"));
        domain().saveDBConnection(connection, true);
        // The connection is read back through the service to get its stored form and id; if
        // several are named emp, the last one listed wins.
        for (JsonElement conn : ok(call(ADMIN, "MacroService", "loadDBConnections")).getAsJsonArray()) {
            if ("emp".equals(conn.getAsJsonObject().get("name").getAsString())) {
                dbInfo = conn.getAsJsonObject();
            }
        }
    }

    /** Other tests in this JVM count the connections. */
    @AfterClass
    public static void dropDataSource() throws Exception {
        domain().deleteDBConnection(dbInfo.get("id").getAsString());
    }

    /**
     * A fresh domain with an admin context on each call, bound to the test server's database
     * executor and transaction.
     */
    static DBConnectionDomain domain() {
        QingContext context = new QingContext();
        context.setUserId(ADMIN);
        return new DBConnectionDomain(QingTestSupport.server().getDbExcuter(), QingTestSupport.server().getTx(), context);
    }

    /**
     * uid is the name SQL refers to as '$uid', and name is the display name. content is the query
     * run against the embedded dbInfo connection.
     */
    static String model(String uid, String name, String sql) {
        JsonObject model = new JsonObject();
        model.addProperty("type", "SQL");
        model.addProperty("uid", uid);
        model.addProperty("name", name);
        model.addProperty("multiValued", true);
        model.addProperty("content", sql);
        model.add("dbInfo", dbInfo);
        return model.toString();
    }

    static JsonElement ok(JsonObject answer) {
        assertTrue(answer.toString(), answer.get("success").getAsBoolean());
        return answer.get("data");
    }

    /**
     * Checks the code only; the full reply is the message when it differs.
     */
    static void fails(int errorCode, JsonObject answer) {
        assertEquals(answer.toString(), errorCode, answer.get("errorCode").getAsInt());
    }

    /**
     * Returns the new macro's fid, the id that load, update, delete and export take.
     */
    static String save(String uid, String name, String sql) {
        JsonElement saved = ok(call(ADMIN, "MacroService", "saveMacro", "macroType", "SQL", "model", model(uid, name, sql)));
        return saved.getAsJsonObject().get("fid").getAsString();
    }

    @Test
    public void saveUpdateDelete() {
        String fid = save("s_a", "SA", "select dept from emp");
        // Reusing uid s_a under another name is refused with 1200005.
        fails(1200005, call(ADMIN, "MacroService", "saveMacro", "macroType", "SQL", "model", model("s_a", "SB", "select 1")));
        // A new uid with the taken display name SA is refused with 1200001, and a plain user's
        // save with 1200009.
        fails(1200001, call(ADMIN, "MacroService", "saveMacro", "macroType", "SQL", "model", model("s_b", "SA", "select 1")));
        fails(1200009, call(USER, "MacroService", "saveMacro", "macroType", "SQL", "model", model("s_c", "SC", "select 1")));
        // Puts the saved fid into the model so that updateMacro changes the existing macro rather
        // than adding one.
        String edited = model("s_a", "SA2", "select id from emp").replace("{", "{\"fid\":\"" + fid + "\",");
        ok(call(ADMIN, "MacroService", "updateMacro", "macroType", "SQL", "model", edited));
        JsonObject loaded = ok(call(ADMIN, "MacroService", "loadMacro", "macroId", fid, "macroType", "SQL")).getAsJsonObject();
        assertEquals("SA2", loaded.get("name").getAsString());
        assertEquals("select id from emp", loaded.get("content").getAsString());
        ok(call(ADMIN, "MacroService", "deleteMacros", "macroIds", "[\"" + fid + "\"]"));
        // After the delete, a search for s_a finds nothing.
        assertEquals(0, ok(call(ADMIN, "MacroService", "loadAllMacroIds", "searchText", "s_a")).getAsJsonArray().size());
        // The rename's two-parameter log text does not stay on for the delete's log.
        assertEquals(MacroOpLogParam.SINGLE_PARAM.getValue(), MacroOpLog.EMPTY_DIR.getParamsDesc());
    }

    @Test
    public void listAndLookUp() throws Exception {
        String a = save("l_a", "LA", "select dept from emp");
        String b = save("l_b", "LB", "select id from emp");
        // Records a data modeling reference that cites l_b twice, which later shows as its summed
        // count of 2.
        new MacroCommonDomain(QingTestSupport.server().getDbExcuter(), new QingContext()).saveDataModelingRef("ref_l", Arrays.asList("l_b", "l_b"));
        // With one macro per page, page 2 of the two l_ macros holds l_a. The timeStamp sent is
        // echoed back as given.
        JsonObject page = ok(call(ADMIN, "MacroService", "loadMacros", "searchText", "l_", "pageSize", "1", "targetPage", "2",
                "mulValueMacro", "1", "timeStamp", "7")).getAsJsonObject();
        assertEquals(2, page.get("totalRow").getAsInt());
        assertEquals("l_a", page.getAsJsonArray("macros").get(0).getAsJsonObject().get("uid").getAsString());
        assertEquals("7", page.get("timeStamp").getAsString());
        assertTrue(ok(call(ADMIN, "MacroService", "loadAllMacros")).toString().contains("\"uid\":\"l_b\""));
        // A search on the display name LB returns only b's fid.
        assertEquals("[\"" + b + "\"]", ok(call(ADMIN, "MacroService", "loadAllMacroIds", "searchText", "LB")).toString());
        JsonObject index = ok(call(ADMIN, "MacroService", "loadPageIndexByUid", "macroUid", "l_b", "pageSize", "1000")).getAsJsonObject();
        assertEquals(1, index.get("index").getAsInt());
        JsonArray selected = ok(call(ADMIN, "MacroService", "loadSelectMacros", "arrMacroUid", "[\"l_b\",\"l_a\"]")).getAsJsonArray();
        // Selected macros come back in the order of the uids asked for: l_b, then l_a.
        assertEquals("l_a", selected.get(1).getAsJsonObject().get("uid").getAsString());
        // The lists carry each macro's summed reference count.
        assertEquals(2, selected.get(0).getAsJsonObject().getAsJsonObject("reference").get("refTimeInTotal").getAsInt());
        assertEquals(1, ok(call(ADMIN, "MacroService", "loadMacroByUids", "macroUids", "[\"l_a\"]")).getAsJsonArray().size());
        JsonArray byName = ok(call(ADMIN, "MacroService", "loadMacroByDisplayNames", "displayNames", "[\"LA\"]")).getAsJsonArray();
        assertEquals(a, byName.get(0).getAsJsonObject().get("fid").getAsString());
        // a was never referenced, so its count is 0.
        assertEquals(0, ok(call(ADMIN, "MacroService", "loadMacrosRefTimeByFIds", "macroIds", "[\"" + a + "\"]")).getAsInt());
        JsonObject loaded = ok(call(ADMIN, "MacroService", "loadMacro", "macroId", b, "macroType", "SQL")).getAsJsonObject();
        assertEquals("AVAILABLE", loaded.get("macroStatus").getAsString());
    }

    @Test
    public void permissionPreChecks() {
        save("p_a", "PA", "select dept from emp");
        // An edit check by the admin reports the macro as AVAILABLE, while the same check by a
        // plain user is refused with 1200009, as a save is.
        JsonObject checked = ok(call(ADMIN, "MacroService", "checkPermissionBeforeEdit", "macroType", "SQL", "model",
                model("p_a", "PA", "select dept from emp"))).getAsJsonObject();
        assertEquals("AVAILABLE", checked.get("macroStatus").getAsString());
        fails(1200009, call(USER, "MacroService", "checkPermissionBeforeEdit", "macroType", "SQL", "model", model("p_a", "PA", "")));
        assertTrue(ok(call(ADMIN, "MacroService", "checkMacroPermissionBeforePreview", "macroType", "SQL", "macroUid", "p_a"))
                .getAsJsonObject().get("macroHasPermission").getAsBoolean());
        assertTrue(ok(call(ADMIN, "MacroService", "checkDataCenterPermission", "macroType", "SQL")).getAsBoolean());
        assertTrue(ok(call(ADMIN, "MacroService", "checkMacroPermission")).getAsBoolean());
        // The plain user lacks the macro permission that the admin has.
        assertFalse(ok(call(USER, "MacroService", "checkMacroPermission")).getAsBoolean());
    }

    @Test
    public void preview() {
        // With bEditMacro true the posted, unsaved model is run as given.
        JsonObject data = ok(call(ADMIN, "MacroService", "preview", "macroType", "SQL", "bEditMacro", "true", "model",
                model("v_new", "VN", "select id, dept from emp where id > 2"))).getAsJsonObject();
        assertEquals("[\"id\",\"dept\"]", data.get("fields").toString());
        // Rows with id above 2 are 3 sales and 4 hr, so the second row is 4 and hr, each row being
        // a columns array of string values.
        assertEquals("{\"columns\":[{\"value\":\"4\"},{\"value\":\"hr\"}]}", data.getAsJsonArray("rows").get(1).toString());
        // Selects the single dept it, for id 2.
        String fid = save("v_a", "VA", "select dept from emp where id = 2");
        data = ok(call(ADMIN, "MacroService", "previewMacroById", "macroId", fid, "macroType", "SQL")).getAsJsonObject();
        assertEquals("it", data.getAsJsonArray("rows").get(0).getAsJsonObject().getAsJsonArray("columns").get(0)
                .getAsJsonObject().get("value").getAsString());
        // A model holding only the fid previews the saved macro, giving one row.
        data = ok(call(ADMIN, "MacroService", "preview", "macroType", "SQL", "model", "{\"fid\":\"" + fid + "\"}")).getAsJsonObject();
        assertEquals(1, data.get("totalRowCount").getAsInt());
        // A macro on the account's reject list is not run by a preview either.
        System.setProperty("qing.macro.rejectids", "{\"1\":[\"" + fid + "\"]}");
        try {
            fails(1200019, call(ADMIN, "MacroService", "previewMacroById", "macroId", fid, "macroType", "SQL"));
        } finally {
            System.clearProperty("qing.macro.rejectids");
        }
        assertEquals("[\"dept\"]", ok(call(ADMIN, "MacroService", "loadMacroFieldsByUid", "macroUid", "v_a")).toString());
        // A query ending in a semicolon fails to preview, and a delete statement fails to save.
        assertFalse(call(ADMIN, "MacroService", "preview", "macroType", "SQL", "bEditMacro", "true", "model",
                model("v_new", "VN", "select id from emp;")).get("success").getAsBoolean());
        assertFalse(call(ADMIN, "MacroService", "saveMacro", "macroType", "SQL", "model",
                model("v_b", "VB", "delete from emp")).get("success").getAsBoolean());
        // A posted model without a connection is refused as such.
        fails(1200010, call(ADMIN, "MacroService", "preview", "macroType", "SQL", "bEditMacro", "true", "model",
                "{\"type\":\"SQL\",\"uid\":\"v_c\",\"content\":\"select 1\"}"));
    }

    @Test
    public void exportAndImport() throws Exception {
        String fid = save("e_a", "EA", "select dept from emp");
        String file = ok(call(ADMIN, "MacroService", "exportMacros", "macroIds", "[\"" + fid + "\"]")).getAsString();
        byte[] zip = QingTestSupport.download(file);
        // The export zip begins with package-meta.xml.
        assertEquals("package-meta.xml", new ZipInputStream(new ByteArrayInputStream(zip)).getNextEntry().getName());
        JsonArray optional = ok(call(ADMIN, "MacroService", "getOptionalImportMacro", "filePath",
                QingTestSupport.upload("m.zip", zip))).getAsJsonArray();
        JsonObject macro = optional.get(0).getAsJsonObject();
        assertEquals("e_a", macro.get("uid").getAsString());
        // The import takes an array of model JSON strings: the exported e_a unchanged, and the
        // same macro again under uid e_b.
        JsonArray models = new JsonArray();
        models.add(macro.toString());
        macro.addProperty("uid", "e_b");
        models.add(macro.toString());
        JsonObject result = ok(call(ADMIN, "MacroService", "importMacros", "models", models.toString())).getAsJsonObject();
        // e_a still exists, so it is a conflict. e_b is imported, and because its name EA is taken
        // it is saved as EA_1.
        assertEquals("[\"e_a\"]", result.get("conflictUids").toString());
        assertEquals("[\"e_b\"]", result.get("successUids").toString());
        JsonObject renamed = ok(call(ADMIN, "MacroService", "loadMacroByUids", "macroUids", "[\"e_b\"]")).getAsJsonArray()
                .get(0).getAsJsonObject();
        assertEquals("EA_1", renamed.get("name").getAsString());
        assertEquals("AVAILABLE", renamed.get("macroStatus").getAsString());
        models.remove(1);
        // With only e_a left and strategy overwrite, the import fully succeeds, and the old fid no
        // longer appears in the e_a search.
        result = ok(call(ADMIN, "MacroService", "importMacros", "models", models.toString(), "strategy", "overwrite")).getAsJsonObject();
        assertTrue(result.get("allSuccess").getAsBoolean());
        assertFalse(ok(call(ADMIN, "MacroService", "loadAllMacroIds", "searchText", "e_a")).toString().contains(fid));
    }

    /**
     * Runs SQLHelper on a query as the admin in account 1. The query is dropped into JSON
     * unescaped, so it must hold no double quotes or backslashes. The result's whitespace is
     * collapsed so that assertions compare single-spaced text.
     */
    static SQLHelper.RuntimeUserSQL process(String sql) throws Exception {
        QingContext context = new QingContext();
        context.setUserId(ADMIN);
        context.setAccountId("1");
        DBSource.UserSQL userSql = JsonUtil.decodeFromString("{\"sqlType\":\"SQL\",\"content\":\"" + sql + "\"}",
                DBSource.UserSQL.class);
        SQLHelper.RuntimeUserSQL runtime = SQLHelper.processUserSQL(userSql, DBSource.DBType.SQLITE, context);
        runtime.setSQL(runtime.getSQL().replaceAll("\\s+", " ").trim());
        return runtime;
    }

    @Test
    public void runtimeSubstitution() throws Exception {
        save("r_dept", "RD", "select dept from emp where id <= 2");
        // r_dept yields sales and it, the depts of ids 1 and 2.
        SQLHelper.RuntimeUserSQL runtime = process("select id from emp where dept in ('$r_dept') and id > 1 order by id");
        // The macro condition is moved behind the other condition as a bound IN list of two
        // parameters. Their order is not fixed, so the values are compared as sets.
        assertEquals("select id from emp WHERE id > 1 AND dept IN (?,?) order by id", runtime.getSQL());
        assertEquals(new HashSet<Object>(Arrays.asList("sales", "it")), new HashSet<Object>(runtime.getParam()));
        QingContext context = new QingContext();
        context.setAccountId("1");
        // A preview inlines the values as quoted literals, turning '=' into IN, in either order.
        String preview = SQLHelper.previewUserSQL("select id from emp where dept = '$r_dept'", context).replaceAll("\\s+", " ");
        assertTrue(preview, preview.matches("select id from emp WHERE dept IN \\('(sales|it)','(sales|it)'\\) "));
    }

    /** Which conditions become bound IN lists, and in what order their values come. */
    @Test
    public void userSqlForms() throws Exception {
        save("r_one", "RO", "select dept from emp where id = 4");
        save("r_none", "RN", "select dept from emp where id > 99");
        save("r_two", "RT", "select dept from emp where id <= 2");
        // With the single value hr, '<>' becomes NOT IN with one parameter.
        assertEquals("select * from emp WHERE dept NOT IN (?)", process("select * from emp where dept <> '$r_one'").getSQL());
        // A macro that returns no rows turns IN into the condition 1=0.
        assertEquals("select * from emp WHERE 1=0", process("select * from emp where dept in ('$r_none')").getSQL());
        // Under OR the values are inlined as literals and nothing is bound.
        SQLHelper.RuntimeUserSQL inlined = process("select * from emp where id = 1 or dept in ('$r_one')");
        assertEquals("select * from emp WHERE id = 1 or dept in ('hr')", inlined.getSQL());
        assertTrue(inlined.getParam().isEmpty());
        // Inside the subquery, NOT IN over the empty macro becomes 1=1. The outer '=' becomes a
        // bound IN appended after the other condition, with the single parameter hr.
        SQLHelper.RuntimeUserSQL nested = process(
                "select * from emp where dept = '$r_one' and id in (select id from emp where dept not in ('$r_none'))");
        assertEquals("select * from emp WHERE id in (select id from emp WHERE 1=1 ) AND dept IN (?)", nested.getSQL());
        assertEquals(Arrays.<Object>asList("hr"), nested.getParam());
        // With at most one parameter per list, the two values of r_two split into two NOT IN
        // conditions joined by AND. The setting is cleared in finally.
        System.setProperty("qing.sql.max.param.size", "1");
        try {
            assertEquals("select * from emp WHERE (dept NOT IN (?) AND dept NOT IN (?))",
                    process("select * from emp where dept not in ('$r_two')").getSQL());
        } finally {
            System.clearProperty("qing.sql.max.param.size");
        }
    }

    @Test
    public void helperLists() {
        // The emp connection comes back marked shared, and the system variable types include
        // USER_ID.
        assertTrue(dbInfo.get("shared").getAsBoolean());
        assertTrue(ok(call(ADMIN, "MacroService", "getSupportedSystemVarType")).toString().contains("USER_ID"));
    }
}
