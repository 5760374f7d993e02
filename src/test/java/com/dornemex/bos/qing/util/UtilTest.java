/*
 * Tests several independent utilities: the JSON response wrapper, JsonUtil with a custom subtype
 * decoder, XML save and load, pagination clamping, string splitting and Excel export. Only the
 * Excel test touches the shared test server. It writes a file through ExcelExportUtil and reads it
 * back with `QingTestSupport.download` and POI.
 */
package com.dornemex.bos.qing.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.dornemex.bos.qing.QingTestSupport;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.pagination.PaginationRequestData;
import com.dornemex.bos.qing.util.pagination.PaginationUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class UtilTest {

    /**
     * Decodes response bytes as UTF-8 JSON and expects an object at the top.
     */
    private static JsonObject parse(byte[] bytes) {
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * A success wrap yields success true with the payload under "data". An exception, here an
     * anonymous subclass of the abstract type, yields success false with its code and message.
     */
    @Test
    public void responseWrapsDataAndKeepsErrorCode() {
        JsonObject ok = parse(ResponseUtil.output(new ResponseSuccessWrap(Collections.singletonMap("n", 1))));
        assertTrue(ok.get("success").getAsBoolean());
        assertEquals(1, ok.getAsJsonObject("data").get("n").getAsInt());

        JsonObject error = parse(ResponseUtil.output(new AbstractQingException("nope", 3009001) {
        }));
        assertFalse(error.get("success").getAsBoolean());
        assertEquals(3009001, error.get("errorCode").getAsInt());
        assertEquals("nope", error.get("errorMsg").getAsString());
    }

    /**
     * Test model for polymorphic decoding: the fields have no accessors and `kind` is what the
     * decoder reads to pick a subclass.
     */
    public abstract static class Shape {
        String kind;
    }

    public static class Circle extends Shape {
        int radius;
    }

    public static class Square extends Shape {
        int side;
    }

    /**
     * Both the single field and the list elements are declared as Shape, so decoding must reach
     * the custom decoder at the top and inside a collection.
     */
    public static class Drawing {
        Shape main;
        List<Shape> others;
    }

    /**
     * "circle" decodes as Circle, and any other kind, including a missing one, as Square;
     * `fromJson` then fills the chosen subclass's fields.
     */
    private static class ShapeDecoder extends JsonUtil.AbstractJsonDecoder<Shape> {
        @Override
        protected Shape decode(JsonUtil.AbstractJsonDecoder.Json json) {
            return "circle".equals(json.getAttrValue("kind")) ? fromJson(json, Circle.class) : fromJson(json, Square.class);
        }
    }

    @Test
    public void customDecoderPicksSubclassAtTopAndNested() {
        JsonUtil.CustomJsonParser parser = new JsonUtil.CustomJsonParser();
        parser.addCustomDecoder(Shape.class, new ShapeDecoder());
        Drawing drawing = JsonUtil.decodeFromString(parser,
                "{\"main\":{\"kind\":\"circle\",\"radius\":3},\"others\":[{\"kind\":\"square\",\"side\":2}]}", Drawing.class);
        assertEquals(3, ((Circle) drawing.main).radius);
        assertEquals(2, ((Square) drawing.others.get(0)).side);
        assertTrue(JsonUtil.decodeFromString(parser, "{\"kind\":\"circle\"}", Shape.class) instanceof Circle);
        // The overload without a parser returns null for null input rather than throwing.
        assertEquals(null, JsonUtil.decodeFromString(null, Drawing.class));
    }

    /**
     * The CDATA text holds markup characters and a non-ASCII letter, and both must survive a save
     * and reload. A child that was never added reads back as null.
     */
    @Test
    public void xmlSavesAndLoadsAttributesChildrenAndCdata() throws Exception {
        IXmlElement root = XmlUtil.createNode("Meta");
        root.setAttribute("version", "1");
        IXmlElement desc = XmlUtil.createNode("Desc");
        XmlUtil.addCdata(desc, "a <b> & ü");
        root.addChild(desc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlUtil.save(root, out);

        IXmlElement loaded = XmlUtil.loadRootElement(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("1", XmlUtil.readAttrNotNull(loaded, "version"));
        assertEquals("a <b> & ü", XmlUtil.getChildNotNull(loaded, "Desc").getText());
        assertEquals(null, loaded.getChild("Missing"));
    }

    /**
     * With 45 rows and 20 per page the last page is 3, so a request for page 9 is clamped to 3 and
     * its offset is (3 - 1) * 20 = 40.
     */
    @Test
    public void paginationClampsPagePastTheEnd() {
        PaginationRequestData data = PaginationUtil.getCorrectRequestData(45, 9, 20);
        assertEquals(3, data.getTargetPage().intValue());
        assertEquals(40, data.getOffSet().intValue());
    }

    /**
     * Splitting "a//" keeps both trailing empty parts, unlike String.split with its default limit,
     * which would drop them.
     */
    @Test
    public void splitConcatInfosKeepsEmptyParts() {
        assertArrayEquals(new String[] { "a", "", "" }, StringUtils.splitConcatInfos("a//"));
    }

    /**
     * Headers follow the given list, and each maps to a row key. "12.5" is written as a numeric
     * cell, and the 19-digit code with leading zeros stays a string cell. `close` runs in finally
     * even when building fails.
     */
    @Test
    public void excelExportWritesGivenRows() throws Exception {
        // Starts or fetches the shared test server before exporting; `download` reads the finished
        // file back from it.
        QingTestSupport.server();
        Map<String, String> mapping = new HashMap<String, String>();
        mapping.put("Name", "name");
        mapping.put("Amount", "amount");
        mapping.put("Code", "code");
        ExcelExportUtil export = new ExcelExportUtil(Arrays.asList("Name", "Amount", "Code"), mapping);
        Map<String, String> row = new HashMap<String, String>();
        row.put("name", "Ann");
        row.put("amount", "12.5");
        row.put("code", "0012345678901234567");
        String fileName;
        try {
            export.buildExcelFile();
            export.insertExportData(Collections.singletonList(row), export.buildExcelSheet());
            fileName = export.finish();
        } finally {
            export.close(null);
        }

        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(QingTestSupport.download(fileName)))) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals("Amount", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("Ann", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals(12.5, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
            assertEquals("0012345678901234567", sheet.getRow(1).getCell(2).getStringCellValue());
        }
    }
}
