/*
 * Exercises the font library service through the shared test server's call dispatch, as the admin
 * and as a plain user. The helpers build fontInfo JSON for addFont, attach an uploaded temp file
 * as the first resource, read files back through readPartialFile, and pull the stored file name
 * out of a font. The tests cover permission probing, adding and updating, search with paging, a
 * batch delete that spares preset fonts, and export to a zip followed by import with conflict
 * strategies. All tests share one server, so each uses its own font codes.
 */
package com.dornemex.bos.qing.fontlibrary;

import static com.dornemex.bos.qing.QingTestSupport.ADMIN;
import static com.dornemex.bos.qing.QingTestSupport.USER;
import static com.dornemex.bos.qing.QingTestSupport.call;
import static com.dornemex.bos.qing.QingTestSupport.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingTestSupport;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;
import org.junit.Test;

public class FontLibServiceTest {

    /**
     * These bytes are stored as the font file, and every read-back is compared with them.
     */
    private static final byte[] TTF = "ttf-bytes".getBytes(StandardCharsets.UTF_8);

    private static JsonObject font(String code, String... resourceJson) {
        // Only the first resource argument is used; with none, the font gets an empty resource
        // list.
        String res = resourceJson.length == 0 ? "" : resourceJson[0];
        return call(ADMIN, "FontLibService", "addFont", "appID", "a",
                "fontInfo", "{code:'" + code + "',displayName:'" + code + " name',fontResourcePos:[" + res + "]}");
    }

    private static JsonObject qingFont(String code) {
        String tmp = upload("a.ttf", TTF);
        // The resource path is the temp upload name. After saving, path() on the returned font
        // gives a font library file name, which can be read as fileType font.
        return font(code, "{path:'" + tmp + "',order:0,pathType:0,fileDisplayName:'a.ttf'}")
                .getAsJsonObject("data");
    }

    private static byte[] read(String fileType, String fileName) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("fileType", fileType);
        p.put("offset", "0");
        p.put("fileName", fileName);
        // dispatch returns the raw bytes rather than JSON, and offset 0 reads from the start.
        return QingTestSupport.server().dispatch("FontLibService", "readPartialFile", p, ADMIN);
    }

    private static String path(JsonObject font) {
        return font.getAsJsonArray("fontResourcePos").get(0).getAsJsonObject().get("path").getAsString();
    }

    @Test
    public void permissionProbe() {
        // checkFontLibManagePermission reports the permission in data, while isPermitted reports
        // it through success and an error code.
        assertTrue(call(ADMIN, "FontLibService", "checkFontLibManagePermission", "appID", "a").get("data").getAsBoolean());
        assertTrue(call(ADMIN, "FontLibService", "isPermitted", "appID", "a").get("success").getAsBoolean());
        JsonObject refused = call(USER, "FontLibService", "isPermitted", "appID", "a");
        assertFalse(refused.get("success").getAsBoolean());
        // A plain user is refused with 40277008, and other calls such as loadAllFontIds give the
        // same code.
        assertEquals(40277008, refused.get("errorCode").getAsInt());
        assertEquals(40277008, call(USER, "FontLibService", "loadAllFontIds", "appID", "a").get("errorCode").getAsInt());
    }

    @Test
    public void addUpdateAndReadFont() throws Exception {
        JsonObject f = qingFont("ADD1");
        String file = path(f);
        assertArrayEquals(TTF, read("font", file));
        // The CSS must point at the font file by its stored name, and the script must list code
        // and display name pairs.
        assertTrue(new String(read("css", null), StandardCharsets.UTF_8).contains("/qing/loadFontFile.do?fileName=" + file));
        assertTrue(new String(read("js", null), StandardCharsets.UTF_8).contains("\"ADD1\", \"ADD1 name\""));
        // Adding the same code again fails, even with no resources.
        JsonObject dup = font("ADD1");
        assertFalse(dup.get("success").getAsBoolean());
        // f is the font returned by add, so it carries its id and the update targets that font.
        f.addProperty("displayName", "Renamed");
        JsonObject upd = call(ADMIN, "FontLibService", "updateFont", "appID", "a", "fontInfo", f.toString());
        assertTrue(upd.get("success").getAsBoolean());
        assertTrue(new String(read("js", null), StandardCharsets.UTF_8).contains("\"ADD1\", \"Renamed\""));
        // A quote in a name stays inside its script string.
        f.addProperty("displayName", "Renamed \"Bold\"");
        assertTrue(call(ADMIN, "FontLibService", "updateFont", "appID", "a", "fontInfo", f.toString()).get("success").getAsBoolean());
        // In the expected script text, each inner quote is preceded by a backslash.
        assertTrue(new String(read("js", null), StandardCharsets.UTF_8).contains("\"ADD1\", \"Renamed \\\"Bold\\\"\""));
    }

    @Test
    public void listAndLookUp() {
        JsonObject f = qingFont("LIST_1");
        String id = f.get("id").getAsString();
        // The search matches LIST_1 but not LISTX1. So the search ignores case, and _ in
        // searchContent matches only a literal underscore, giving a total of 1.
        font("LISTX1");
        JsonObject page = call(ADMIN, "FontLibService", "loadAllFonts", "appID", "a",
                "searchContent", "list_", "targetPage", "1", "pageSize", "10").getAsJsonObject("data");
        assertEquals(1, page.get("totalRow").getAsInt());
        JsonArray ids = call(ADMIN, "FontLibService", "loadAllFontIds", "appID", "a", "searchContent", "list_")
                .getAsJsonArray("data");
        assertEquals(1, ids.size());
        assertEquals(id, ids.get(0).getAsString());
        JsonObject info = call(ADMIN, "FontLibService", "loadFontInfo", "appID", "a", "fontId", id).getAsJsonObject("data");
        assertEquals("a.ttf", info.getAsJsonArray("fontResourcePos").get(0).getAsJsonObject().get("fileDisplayName").getAsString());
        assertTrue(call(ADMIN, "FontLibService", "isFontExist", "appID", "a", "fontId", id).get("data").getAsBoolean());
        // fileSize must equal the length of the stored TTF bytes.
        JsonObject fileInfo = call(ADMIN, "FontLibService", "getUploadFileInfo", "appID", "a", "fileName", path(f))
                .getAsJsonObject("data");
        assertEquals(TTF.length, fileInfo.get("fileSize").getAsInt());
    }

    @Test
    public void presetFontsComeFirstAndPagesCoverAll() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three preset rows with creator 1 go straight into the table, alongside three fonts
            // added through the service. The sleep keeps the creation times of the added fonts
            // apart.
            QingTestSupport.server().getDbExcuter().execute("INSERT INTO T_QING_FONT_LIB (FID, FCODE, FDISPLAYNAME,"
                    + " FCREATORID, FMODIFIERID, FCREATETIME, FMODIFYTIME) VALUES (?,?,?,?,?,?,?)",
                    new Object[]{"pg" + i, "PGP" + i, "PGP" + i, "1", "1", new Date(), new Date()});
            font("PGN" + i);
            Thread.sleep(5);
        }
        List<String> codes = new ArrayList<>();
        // Three pages of two rows for search PG cover six codes. A set of size six shows that no
        // font is repeated or missed across pages.
        for (int page = 1; page <= 3; page++) {
            JsonArray fonts = call(ADMIN, "FontLibService", "loadAllFonts", "appID", "a", "searchContent", "PG",
                    "targetPage", "" + page, "pageSize", "2").getAsJsonObject("data").getAsJsonArray("fonts");
            for (int i = 0; i < fonts.size(); i++) {
                codes.add(fonts.get(i).getAsJsonObject().get("code").getAsString());
            }
        }
        assertEquals(6, new HashSet<>(codes).size());
        // Presets come first: index 2 holds the last preset and index 3 the first service-added
        // font.
        assertTrue(codes.get(2).startsWith("PGP") && codes.get(3).startsWith("PGN"));
    }

    @Test
    public void deleteKeepsPresetFonts() throws Exception {
        JsonObject f = qingFont("DEL1");
        // A preset row with creator 1 is inserted directly, and the batch delete covers both ids.
        QingTestSupport.server().getDbExcuter().execute("INSERT INTO T_QING_FONT_LIB (FID, FCODE, FDISPLAYNAME,"
                + " FCREATORID) VALUES (?,?,?,?)", new Object[]{"preset-del", "DELP", "DELP", "1"});
        String ids = "[\"" + f.get("id").getAsString() + "\",\"preset-del\"]";
        JsonObject del = call(ADMIN, "FontLibService", "batchRemoveFonts", "appID", "a", "fontIds", ids);
        // The batch answers 40277009 because of the preset, yet the user font and its stored file
        // are still removed while the preset remains.
        assertEquals(40277009, del.get("errorCode").getAsInt());
        assertFalse(call(ADMIN, "FontLibService", "isFontExist", "appID", "a", "fontId", f.get("id").getAsString())
                .get("data").getAsBoolean());
        assertTrue(call(ADMIN, "FontLibService", "isFontExist", "appID", "a", "fontId", "preset-del")
                .get("data").getAsBoolean());
        assertFalse(FileFactory.newFileVisitor(QingPersistentFileType.FONT_LIB, path(f)).exists());
    }

    @Test
    public void exportAndImport() throws Exception {
        JsonObject f = qingFont("IMP1");
        // IMP2 has no resource file, so the export holds one font with a file and one without.
        String bare = font("IMP2").getAsJsonObject("data").get("id").getAsString();
        String ids = "[\"" + f.get("id").getAsString() + "\",\"" + bare + "\"]";
        String exportName = call(ADMIN, "FontLibService", "exportFonts", "appID", "a", "selectedFontId", ids)
                .getAsJsonObject("data").get("exportFileName").getAsString();
        byte[] zip = QingTestSupport.download(exportName);
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip));
        // The zip must start with its meta entry.
        assertEquals("package-meta.xml", zin.getNextEntry().getName());
        String pkg = upload("fonts.zip", zip);
        JsonArray parsed = call(ADMIN, "FontLibService", "parseImportFile", "appID", "a", "importFileName", pkg)
                .getAsJsonArray("data");
        assertEquals(2, parsed.size());
        // Both codes already exist, so both come back as conflicts to resolve.
        JsonArray conflicts = call(ADMIN, "FontLibService", "importSelectedFonts", "appID", "a", "fileName", pkg,
                "selectedFontCodes", "[\"IMP1\",\"IMP2\"]").getAsJsonArray("data");
        assertEquals(2, conflicts.size());
        // Strategy 2 on IMP1 yields a copy that a search for IMP1_1 finds. After strategy 1 on
        // IMP2, the original id still exists.
        String strategies = "[\"{code:'IMP1',displayName:'IMP1 name',handleStrategy:2}\","
                + "\"{code:'IMP2',displayName:'IMP2 name',handleStrategy:1}\"]";
        assertTrue(call(ADMIN, "FontLibService", "importConflictFonts", "appID", "a", "fileName", pkg,
                "conflictFonts", strategies).get("success").getAsBoolean());
        JsonArray renamed = call(ADMIN, "FontLibService", "loadAllFontIds", "appID", "a", "searchContent", "IMP1_1")
                .getAsJsonArray("data");
        JsonObject copy = call(ADMIN, "FontLibService", "loadFontInfo", "appID", "a", "fontId",
                renamed.get(0).getAsString()).getAsJsonObject("data");
        // The copy's file must hold the same bytes as the exported font.
        assertArrayEquals(TTF, read("font", path(copy)));
        assertTrue(call(ADMIN, "FontLibService", "isFontExist", "appID", "a", "fontId", bare).get("data").getAsBoolean());
    }
}
