/*
 * Drives the image library service end to end through QingTestSupport, as an admin and as a plain
 * user. It covers category rules, image save, load, rename, move and delete, chunked Base64
 * uploads, zip export and import with conflict strategies, path and id switching of references,
 * and the resource usage view. Small helpers wrap each service call: data asserts success and
 * unwraps the data element, and errorCode asserts failure and returns the code. Test images are
 * PNGs drawn in memory, uploaded as temp files, then saved with saveImageInfo into a category the
 * same test creates under a name of its own.
 */
package com.dornemex.bos.qing.imagelibrary;

import static com.dornemex.bos.qing.QingTestSupport.ADMIN;
import static com.dornemex.bos.qing.QingTestSupport.USER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import com.dornemex.bos.qing.QingTestSupport;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.dashboard.reference.ExtreportAppSwitchPathAndIdHandler;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.imagelibrary.domian.ImgLibResInfoManagerDomain;
import com.dornemex.bos.qing.imagelibrary.reference.PictureSwitchPathAndIdHandler;
import com.dornemex.bos.qing.imagelibrary.util.ImExportUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ImageLibraryServiceTest {

    /**
     * Every helper call goes through here, always naming the ImageLibraryService; kv is the flat
     * list of parameter name and value pairs.
     */
    private static JsonObject call(String user, String method, String... kv) {
        return QingTestSupport.call(user, "ImageLibraryService", method, kv);
    }

    private static JsonElement data(String user, String method, String... kv) {
        JsonObject answer = call(user, method, kv);
        // The whole reply is the assertion message, so a failing call shows its error code and
        // text in the test report.
        assertTrue(answer.toString(), answer.get("success").getAsBoolean());
        return answer.get("data");
    }

    private static int errorCode(String user, String method, String... kv) {
        JsonObject answer = call(user, method, kv);
        // Checks only that the call failed; the returned code is compared by each caller.
        assertFalse(answer.get("success").getAsBoolean());
        return answer.get("errorCode").getAsInt();
    }

    /**
     * A blank RGB image of the given size, encoded as PNG. Its width is what later width and
     * thumbnail checks read back.
     */
    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static String category(String name, String parentId) {
        // The model JSON is built by concatenation, so name and parentId must hold no quotes. A
        // null parentId leaves the key out, which makes a top-level category. The reply's data
        // string is the new category id, used as categoryId and parentId further on.
        String model = "{\"name\":\"" + name + "\"" + (parentId == null ? "" : ",\"parentId\":\"" + parentId + "\"") + "}";
        return data(ADMIN, "saveOrUpdateCategory", "model", model, "appId", "qing").getAsString();
    }

    private static JsonObject save(String user, String name, String categoryId, String tempFile) {
        // tempFile is the name returned by an upload. The reply object carries id, imageName,
        // imageFileName, imageWidth and thumbnailFileName, which the tests read.
        String model = "{\"imageName\":\"" + name + "\",\"imageFileName\":\"" + tempFile + "\",\"categoryId\":\"" + categoryId + "\"}";
        return data(user, "saveImageInfo", "model", model, "appId", "qing").getAsJsonObject();
    }

    private static JsonObject save(String name, String categoryId, byte[] bytes) {
        // Uploads the bytes under the image name, then saves them as the admin.
        return save(ADMIN, name, categoryId, QingTestSupport.upload(name, bytes));
    }

    private static String fileName(JsonObject image) {
        return image.get("imageFileName").getAsString();
    }

    private static byte[] load(String file) {
        // Goes straight to dispatch rather than through the JSON helpers, so the raw stored bytes
        // come back and can be compared byte for byte.
        return QingTestSupport.server().dispatch("ImageLibraryService", "loadImage", Collections.singletonMap("imageFileName", file), ADMIN);
    }

    private static JsonArray imagesOf(String categoryId) {
        return data(ADMIN, "getAllImageOfCategory", "categoryId", categoryId).getAsJsonArray();
    }

    @Test
    public void adminHasPermissionsPlainUserNot() {
        assertTrue(data(ADMIN, "checkPermission", "appId", "qing").getAsBoolean());
        assertTrue(data(ADMIN, "checkPublicPermission", "appId", "qing").getAsBoolean());
        assertFalse(data(USER, "checkPermission", "appId", "qing").getAsBoolean());
        assertFalse(data(USER, "checkPublicPermission", "appId", "qing").getAsBoolean());
        // A plain user who posts a category with isPublic true is refused with 1100010.
        assertEquals(1100010, errorCode(USER, "saveOrUpdateCategory", "model", "{\"name\":\"p\",\"isPublic\":true}", "appId", "qing"));
    }

    @Test
    public void categoriesAreListedOrderedAndGuarded() throws Exception {
        // The plain user already sees at least one category before this test makes any, and
        // getAllCategoryAndImage lists the same number.
        JsonArray first = data(USER, "getAllCategory", "appId", "qing").getAsJsonArray();
        assertTrue(first.size() > 0);
        assertEquals(first.size(), data(USER, "getAllCategoryAndImage", "appId", "qing").getAsJsonObject().getAsJsonArray("categories").size());

        String full = category("full", null);
        String empty = category("empty", null);
        // A second top-level category named full, beside the one just made, is refused with
        // 1100008.
        assertEquals(1100008, errorCode(ADMIN, "saveOrUpdateCategory", "model", "{\"name\":\"full\"}", "appId", "qing"));
        String order = "{\"imageCategories\":[{\"id\":\"" + full + "\",\"order\":7},{\"id\":\"" + empty + "\",\"order\":6}]}";
        // The reply is the count of categories whose order was saved, here 2.
        assertEquals(2, data(ADMIN, "saveOrderCategory", "categories", order, "appId", "qing").getAsInt());
        // full, given order 7, is listed first: ahead of empty at 6 and of every category that
        // existed before.
        assertEquals(full, data(ADMIN, "getAllCategory", "appId", "qing").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString());

        save("x.png", full, png(2, 2));
        // full now holds x.png, so deleting it is refused with 1100009, while the empty category,
        // deleted next, is removed.
        assertEquals(1100009, errorCode(ADMIN, "deleteCategory", "categoryId", full, "categoryName", "full", "appId", "qing"));
        assertTrue(data(ADMIN, "deleteCategory", "categoryId", empty, "categoryName", "empty", "appId", "qing").getAsBoolean());
        assertFalse(data(ADMIN, "getAllCategory", "appId", "qing").toString().contains(empty));
    }

    @Test
    public void imagesAreSavedLoadedRenamedMovedAndDeleted() throws Exception {
        String cat = category("photos", null);
        String other = category("others", null);
        byte[] bytes = png(600, 400);
        JsonObject image = save("a.png", cat, bytes);
        assertEquals(600, image.get("imageWidth").getAsInt());
        // For a 600 by 400 image the thumbnail comes back 300 wide, while the stored original is
        // byte for byte what was uploaded.
        assertEquals(300, ImageIO.read(new ByteArrayInputStream(load(image.get("thumbnailFileName").getAsString()))).getWidth());
        assertArrayEquals(bytes, load(fileName(image)));
        // A second a.png in the same category is stored as a_1.png instead of clashing.
        assertEquals("a_1.png", save("a.png", cat, png(1, 1)).get("imageName").getAsString());

        // Renaming the first image to a_1.png, the name the second image now has, is refused with
        // 1100042.
        assertEquals(1100042, errorCode(ADMIN, "renameImage", "imageModel", image.toString(), "imageName", "a_1.png", "appId", "qing"));
        data(ADMIN, "renameImage", "imageModel", image.toString(), "imageName", "b.png", "appId", "qing");
        // groupId names the target category of the move.
        data(ADMIN, "moveImage", "model", image.toString(), "groupId", other, "appId", "qing");
        assertEquals("b.png", imagesOf(other).get(0).getAsJsonObject().get("imageName").getAsString());
        assertTrue(data(ADMIN, "getAllImage").toString().contains(fileName(image)));
        assertTrue(data(ADMIN, "checkImageExist", "imageFileName", fileName(image)).getAsBoolean());

        // The reply from save still names the first category, so the model is pointed at the
        // category the image was moved to before it is deleted.
        image.addProperty("categoryId", other);
        // A plain user's delete is refused with 1100041; the admin's delete then removes the
        // record, and loading the file afterwards fails with the same code.
        assertEquals(1100041, errorCode(USER, "deleteImage", "model", image.toString(), "appId", "qing"));
        data(ADMIN, "deleteImage", "model", image.toString(), "appId", "qing");
        assertFalse(data(ADMIN, "checkImageExist", "imageFileName", fileName(image)).getAsBoolean());
        assertEquals(1100041, errorCode(ADMIN, "loadImage", "imageFileName", fileName(image)));
    }

    @Test
    public void notAnImageIsRefused() {
        String cat = category("texts", null);
        // Plain text bytes uploaded under a .png name.
        String model = "{\"imageName\":\"t.png\",\"imageFileName\":\"" + QingTestSupport.upload("t.png", "text".getBytes()) + "\",\"categoryId\":\"" + cat + "\"}";
        // The save is refused with 1100007 and leaves no image in the category.
        assertEquals(1100007, errorCode(ADMIN, "saveImageInfo", "model", model, "appId", "qing"));
        assertEquals(0, imagesOf(cat).size());
    }

    @Test
    public void base64ChunksAreJoined() throws Exception {
        byte[] bytes = png(30, 20);
        // The PNG is split into two halves, and each is uploaded as its own Base64 temp file,
        // giving two temp names.
        int half = bytes.length / 2;
        String first = data(ADMIN, "uploadGalleryTmpFile", "tmpFile", Base64.encodeBase64String(Arrays.copyOf(bytes, half))).getAsString();
        String second = data(ADMIN, "uploadGalleryTmpFile", "tmpFile", Base64.encodeBase64String(Arrays.copyOfRange(bytes, half, bytes.length))).getAsString();
        // The buffers are listed out of order, so joining must follow index. The joined file keeps
        // the index 0 temp name, and it saves as a 30-wide image only if the halves were joined in
        // index order.
        String buffers = "[{\"index\":1,\"fileName\":\"" + second + "\"},{\"index\":0,\"fileName\":\"" + first + "\"}]";
        assertEquals(first, data(ADMIN, "splitJointGalleryTmpFile", "uploadBuffer", buffers).getAsString());
        assertEquals(30, save(ADMIN, "joined.png", category("joined", null), first).get("imageWidth").getAsInt());
    }

    /**
     * Exports one image by id and returns the name of the zip file to download.
     */
    private static String export(String imageId) {
        return data(ADMIN, "exportSelectedImages", "images", "{\"images\":[{\"id\":\"" + imageId + "\"}]}").getAsString();
    }

    @Test
    public void exportWritesMetaThenPictures() throws Exception {
        // The image sits in kid, a child of parent.
        String child = category("kid", category("parent", null));
        JsonObject image = save("e.png", child, png(3, 3));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(QingTestSupport.download(export(image.get("id").getAsString()))));
        assertEquals("package-meta.xml", zip.getNextEntry().getName());
        // The metadata names the category by its full path, parent and child joined with a slash.
        assertTrue(new String(ImExportUtil.parseInputStream2Bytes(zip), "UTF-8").contains("categoryName=\"parent/kid\""));
        // The picture entry is stored as resource/picture/ plus the file name plus .png;
        // backslashes are turned into slashes so either separator passes.
        assertEquals("resource/picture/" + fileName(image) + ".png", zip.getNextEntry().getName().replace('\\', '/'));
        // Exporting an id that matches no image fails with 1100060.
        assertEquals(1100060, errorCode(ADMIN, "exportSelectedImages", "images", "{\"images\":[{\"id\":\"none\"}]}"));
    }

    @Test
    public void importReportsConflictsAndResolvesEach() throws Exception {
        String cat = category("imported", null);
        JsonObject image = save("i.png", cat, png(4, 4));
        // The exported zip is uploaded again as a temp file, which both import calls and every
        // conflict call read by name.
        String zip = QingTestSupport.upload("p.zip", QingTestSupport.download(export(image.get("id").getAsString())));
        JsonObject parsed = data(ADMIN, "parseFileToImages", "fileName", zip).getAsJsonObject();
        JsonObject picture = parsed.getAsJsonArray("pictures").get(0).getAsJsonObject();
        // The model is left open without a closing brace so that conflictStrategy can be appended
        // later; the images list below closes it. Its imageFileName is the picture id that
        // parseFileToImages reported.
        String vo = "{\"nameSpace\":\"$user$\",\"imageName\":\"i.png\",\"categoryName\":\"imported\",\"imageFileName\":\"" + picture.get("id").getAsString() + "\"";
        String images = "{\"images\":[" + vo + "}]}";

        // The plain user has no i.png of their own, so the import fully succeeds, while the
        // admin's import reports the existing i.png as one conflict.
        JsonObject mine = data(USER, "importSelectedImages", "cacheFileName", zip, "images", images, "appId", "qing").getAsJsonObject();
        assertTrue(mine.getAsJsonObject("importResult").get("allSuccess").getAsBoolean());
        JsonObject clash = data(ADMIN, "importSelectedImages", "cacheFileName", zip, "images", images, "appId", "qing").getAsJsonObject();
        assertEquals(1, clash.getAsJsonObject("importResult").getAsJsonArray("conflictImages").size());

        // Expected category contents after strategies 0, 1 and 2. These run one after another on
        // the same category, so each sees what the one before left; only strategy 2 adds a copy,
        // i_1.png.
        String[] expected = { "[i.png]", "[i.png]", "[i_1.png, i.png]" };
        for (int strategy = 0; strategy < 3; strategy++) {
            data(ADMIN, "conflictHanding", "cacheFileName", zip, "images", "{\"images\":[" + vo + ",\"conflictStrategy\":" + strategy + "}]}", "appId", "qing");
            JsonArray now = imagesOf(cat);
            StringBuilder names = new StringBuilder();
            for (JsonElement e : now) {
                names.append(names.length() == 0 ? "" : ", ").append(e.getAsJsonObject().get("imageName").getAsString());
            }
            assertEquals(expected[strategy], "[" + names + "]");
            // The last listed image is always the record first saved, with the same id.
            JsonObject kept = now.get(now.size() - 1).getAsJsonObject();
            assertEquals(image.get("id"), kept.get("id"));
            // Its file name is unchanged only after strategy 0; from strategy 1 on it differs from
            // the one first saved.
            assertEquals(strategy == 0, fileName(image).equals(fileName(kept)));
        }
    }

    @Test
    public void referencesSwitchBetweenPathAndId() throws Exception {
        IDBExcuter db = QingTestSupport.server().getDbExcuter();
        QingContext context = new QingContext();
        context.setUserId(ADMIN);
        try {
            String cat = category("refs", null);
            // A reference row that names the picture only by its path refs/r.png, with a blank
            // target id, before any such image exists.
            db.execute("INSERT INTO T_QING_EXTRPT_REF (FID,FREFFROMID,FREFTOID,FREFTOFULLPATH,FUSERID,FREFFROMTYPE,FREFTOTYPE) VALUES ('r1','x',' ','refs/r.png',?,'extreport','image')", new Object[] { ADMIN });
            JsonObject image = save("r.png", cat, png(5, 5));
            String sql = "SELECT FREFTOID, FREFTOFULLPATH FROM T_QING_EXTRPT_REF WHERE FID='r1'";
            // Saving r.png into refs fills the row's target id with the new image's file name and
            // blanks its path.
            assertEquals(fileName(image) + "| ", db.query(sql, new Object[0], rs -> rs.next() ? rs.getString(1) + "|" + rs.getString(2) : null));

            PictureSwitchPathAndIdHandler pictures = new PictureSwitchPathAndIdHandler(context, QingTestSupport.server().getTx(), db);
            String path = pictures.switchRefIdToPath(fileName(image), ADMIN);
            // An image path is JSON holding the user namespace, the category as groupName and the
            // image name. It turns back into the same file name from either the JSON or the
            // category and name pair.
            assertEquals("{\"nameSpace\":\"user\",\"groupName\":\"refs\",\"name\":\"r.png\"}", path);
            assertEquals(fileName(image), pictures.switchRefPathToId(path, ADMIN));
            assertEquals(fileName(image), pictures.switchRefPathToId("refs", "r.png", ADMIN));

            data(ADMIN, "deleteImage", "model", image.toString(), "appId", "qing");
            // Deleting the image reverses the earlier change: the target id goes blank and the
            // JSON path is stored instead.
            assertEquals(" |" + path, db.query(sql, new Object[0], rs -> rs.next() ? rs.getString(1) + "|" + rs.getString(2) : null));

            // Report group Sales at the root, with a blank parent, and its child group East.
            db.execute("INSERT INTO T_QING_EXTRPT_GROUP (FID,FNAME,FPARENTID,FCREATORID) VALUES ('g1','Sales',' ',?),('g2','East','g1',?)", new Object[] { ADMIN, ADMIN });
            db.execute("INSERT INTO T_QING_EXTRPT_INFO (FID,FNAME,FCREATORID,FGROUPID) VALUES ('rp1','Monthly',?,'g2')", new Object[] { ADMIN });
            // Made current only for the report handler's calls; the finally block resets it to
            // null.
            QingContext.setCurrent(context);
            ExtreportAppSwitchPathAndIdHandler reports = new ExtreportAppSwitchPathAndIdHandler(context, QingTestSupport.server().getTx(), db);
            String reportPath = reports.switchRefIdToPath("rp1", ADMIN);
            // Nested report groups are joined with a slash into groupName.
            assertEquals("{\"nameSpace\":\"user\",\"groupName\":\"Sales/East\",\"name\":\"Monthly\"}", reportPath);
            assertEquals("rp1", reports.switchRefPathToId(reportPath, ADMIN));
            assertEquals("rp1", reports.switchRefPathToId("Sales/East", "Monthly", ADMIN));
            // An id with no report maps to null.
            assertNull(reports.switchRefIdToPath("none", ADMIN));
        } finally {
            QingContext.setCurrent(null);
        }
    }

    @Test
    public void resourceUsageNamesTheImageCategory() throws Exception {
        QingContext context = new QingContext();
        context.setUserId(ADMIN);
        IDBExcuter db = QingTestSupport.server().getDbExcuter();
        JsonObject image = save("u.png", category("usage", null), png(2, 2));
        // FileFactoryTest may point FileFactory at its own database, so the resource row is written here.
        db.execute("INSERT INTO T_QING_FILE_RESOURCE (FID,FFILENAME,FDISPLAYNAME,FFILESIZE,FFROMID,FFROMTYPE,FUSERID,FCREATEDATE) VALUES ('u1',?,'u.png',1,?,'IMAGELIBRARY',?,?)",
                new Object[] { fileName(image), image.get("id").getAsString(), ADMIN, new java.util.Date() });
        ImgLibResInfoManagerDomain usage = new ImgLibResInfoManagerDomain(context, db, QingTestSupport.server().getTx());
        // The usage list gives the image's category, prefixed with the expected personal segment,
        // as fromPathName.
        assertTrue(new Gson().toJson(usage.findResourceFileListByUserId()).contains("\"fromPathName\":\"个人/usage\""));

        List<String> sql = new ArrayList<String>();
        List<String> params = new ArrayList<String>();
        // Fills sql and params with the usage query for the name given as u.PNG. The first
        // statement, run below, still returns a row whose FROMPATH starts with the image id.
        usage.buildFileUsageQuerySQL("u.PNG", sql, params);
        FileResourceVO vo = new FileResourceVO();
        vo.setConcatInfo(db.query(sql.get(0), params.toArray(), rs -> rs.next() ? rs.getString("FROMPATH") : null));
        assertTrue(vo.getConcatInfo().startsWith(image.get("id").getAsString()));
        // handleConcatInfo turns that concatenated info into a fromPathName that has an extra
        // middle segment compared with the list above.
        usage.handleConcatInfo(vo);
        assertTrue(new Gson().toJson(vo).contains("\"fromPathName\":\"个人/上传的图片/usage\""));
    }
}
