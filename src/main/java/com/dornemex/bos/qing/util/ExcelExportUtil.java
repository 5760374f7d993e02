/*
 * Streams string rows into an .xlsx temp file of the export type using POI's SXSSF workbook, with
 * one or more sheets that each start with a styled header row. Callers must go in order:
 * buildExcelFile opens the temp file, writer, stream and workbook; buildExcelSheet adds a sheet
 * and writes its head; insertExportData appends batches of rows to that sheet; finish writes the
 * workbook and returns the file name; close releases everything. Each new sheet resets the row
 * cursor and column widths. The '#' sequence counter and the two cell styles are shared by all
 * sheets of the workbook.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelExportUtil {

    public static final int NUM_PER_SHEET = 30 * 10000;  //最多写入30w行数据
    public static final int NUM_BY_PAGES = 5 * 10000;   //每次内存中保留5w行数据
    /**
     * Row window handed to SXSSFWorkbook: once this many rows are in memory, older rows are
     * flushed to a temporary file and can no longer be read or edited through the sheet.
     */
    private int writeDisk = NUM_BY_PAGES;
    //Excel单元格最大宽度有上限
    private int MaxExcelColWidth = 255 * 256;

    private List<String> tableHeads;
    private Map<String, String> headAndFieldMapping; //key:表头名称, value:数据源字段名称
    private IQingFile exportFile;
    private OutputStream fos;
    private IQingFileWriter fileWriter;
    private SXSSFWorkbook wb;
    private CellStyle headCellStyle;
    private CellStyle contentCellStyle;
    /**
     * Pre-incremented before use, so sheets are named Sheet1, Sheet2 and so on.
     */
    private int sheetName;
    private int tableRowNum;  // 写入sheet数据时的行号
    /**
     * Value for the '#' column; a new sheet does not reset it, so numbering continues across
     * sheets of the same workbook.
     */
    private Long rowNum = 1L; //用于填入序号
    private Map<Integer, Integer> maxWidth;
    /**
     * Accepts an optional minus, an integer part without leading zeros and an optional fraction:
     * '-12.5' and '0.3' match, while '007', '1e5' and '.5' do not.
     */
    private Pattern numPattern = Pattern.compile("^(-?(0|[1-9]\\d*))(\\.\\d+)?$");

    public ExcelExportUtil(List<String> tableHeads,
                           Map<String, String> headAndFieldMapping) {
        this.tableHeads = tableHeads;
        this.headAndFieldMapping = headAndFieldMapping;
    }

    /**
     * Must run before any other method because it sets every resource field; finish writes the
     * workbook into the stream taken from the temp file's writer.
     */
    public void buildExcelFile() throws IOException {

        exportFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
        fileWriter = exportFile.createWriter();
        fos = fileWriter.getOutputStream();
        wb = new SXSSFWorkbook(writeDisk); // 当内存中保留writeDisk条数据时, 就将数据写入到磁盘。
    }

    public Sheet buildExcelSheet() {
        Sheet sheet = wb.createSheet("Sheet" + (++sheetName));
        // Widths are per sheet; insertHead seeds an entry for every head column, and
        // insertExportData later reads and unboxes these entries with maxWidth.get(j).
        maxWidth = new HashMap<Integer, Integer>(tableHeads.size());
        this.insertHead(sheet);
        return sheet;
    }

    /**
     * 根据TableHead数据集合向指定的Sheet写入表头
     */
    private void insertHead(Sheet sheet) {
        // Created once per workbook and reused, because a workbook holds a limited number of cell
        // styles.
        if (null == headCellStyle) {
            headCellStyle = wb.createCellStyle();
            headCellStyle.setAlignment(HorizontalAlignment.CENTER);
            headCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            headCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.index);
            headCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        // The head always occupies row 0; afterwards tableRowNum points at row 1 for the first
        // data batch.
        tableRowNum = 0;
        Row firstRow = sheet.createRow(tableRowNum++);
        for (int j = 0; j < tableHeads.size(); j++) {
            Cell cell = firstRow.createCell(j);
            cell.setCellStyle(headCellStyle);
            String cellValue = tableHeads.get(j);
            cell.setCellValue(cellValue);
            // Width comes from the platform-default byte length, e.g. 'Name' gives 4*256+200 =
            // 1224; multi-byte characters count once per byte.
            maxWidth.put(j, cellValue.getBytes().length*256 + 200);//按字节数计算列宽，并额外加200留出余量
        }
    }

    /**
     * Can be called repeatedly for the same sheet: rows continue from tableRowNum, and widths only
     * grow because each batch compares against the stored maxima.
     */
    public void insertExportData(List<Map<String, String>> objectMaps, Sheet sheet) {
        if (contentCellStyle == null) {
            contentCellStyle = wb.createCellStyle();
            contentCellStyle.setAlignment(HorizontalAlignment.CENTER);
            contentCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        }
        Row contentRow;
        Cell cell;
        String fieldName;
        String fieldValue;
        //写入内容
        for (int i = 0; i < objectMaps.size(); i++) {
            Map<String, String> objectMap = objectMaps.get(i);
            contentRow = sheet.createRow(tableRowNum++);
            contentRow.setHeightInPoints(20);
            for (int j = 0; j < tableHeads.size(); j++) {
                fieldName = headAndFieldMapping.get(tableHeads.get(j));
                //如果没有则为null
                if (!tableHeads.get(j).equals("#") || objectMap.get(fieldName) != null) {
                    fieldValue = objectMap.get(fieldName);
                    if (fieldValue == null) {
                        fieldValue = "";
                    }
                } else {
                    fieldValue = String.valueOf(this.rowNum++); //当前为序号列,填入序号
                }
                cell = contentRow.createCell(j);
                cell.setCellStyle(contentCellStyle);
                // Leading zeros, or more digits than a double holds (15), stay text.
                boolean isNum = numPattern.matcher(fieldValue).matches() && fieldValue.replaceAll("[-.]", "").length() <= 15;
                // Example: '-12.50' strips to '1250', four digits, and becomes the number -12.5; a
                // 16-digit id strips to 16 digits and stays text.
                if (isNum) {
                    cell.setCellValue(Double.parseDouble(fieldValue));
                } else {
                    cell.setCellValue(fieldValue);
                }
                // Example: a 300-byte value gives 300*256+200 = 77000, which the next line clamps
                // to 65280.
                int maxColWidth = Math.max(fieldValue.getBytes().length*256 + 200, maxWidth.get(j));//按字节数计算列宽，并额外加200留出余量
                //excel规定列宽最多为255个字符
                maxWidth.put(j, Math.min(maxColWidth, MaxExcelColWidth));
            }
        }

        //调整列宽
        for (int colNum = 0; colNum < tableHeads.size(); colNum++) {
            // Widths are applied after every batch, so the sheet reflects the widest value seen so
            // far.
            sheet.setColumnWidth(colNum, maxWidth.get(colNum));
        }
    }

    /**
     * Excel构建完毕
     */
    public String finish() throws IOException {
        // SXSSF writes the flushed rows and the in-memory rows together; its temporary row files
        // remain until dispose runs in close.
        wb.write(fos);
        return exportFile.getName();
    }

    /**
     * 输出完毕
     */
    public void close(Exception e) {
        // The null checks let close run even if buildExcelFile stopped part way; dispose deletes
        // SXSSF's temporary row files, which write leaves in place.
        if (wb != null) {
            wb.dispose();
        }
        CloseUtil.close(new Closeable[]{wb, fos});
        if (fileWriter != null) {
            fileWriter.close(e);
        }
    }

    /**
     * Characters that make Excel read a cell as a formula when they lead its text.
     */
    private static final Set<Character> FILTER_CHARS = new HashSet<Character>(8);

    static {
        FILTER_CHARS.add('=');
        FILTER_CHARS.add('+');
        FILTER_CHARS.add('-');
        FILTER_CHARS.add('@');
    }

    /**
     * 去掉开头可能被Excel当作公式解析的字符
     */
    public static String filterExcelInjection(String value){
        // Blank input is returned unchanged, without trimming.
        if (StringUtils.isBlank(value)){
            return value;
        }
        String strValue = value.trim();
        int startIndex = 0;
        int length = strValue.length();
        // Strips every leading filter character after trimming, not just the first: '  =+SUM(A1)'
        // becomes 'SUM(A1)', '-5' becomes '5', and '==' becomes an empty string.
        while (startIndex < length && FILTER_CHARS.contains(strValue.charAt(startIndex))) {
            startIndex++;
        }
        return startIndex!=0? strValue.substring(startIndex):strValue;
    }
}
