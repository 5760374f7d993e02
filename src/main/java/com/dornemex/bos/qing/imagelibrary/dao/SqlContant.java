/*
 * Holds the SQL text, as constants, for the image library's category table and its image-info
 * table, which points at a category through FCATEGORYID. Each statement uses JDBC ? placeholders,
 * bound in the order they appear in the text. Some statements build on the table-name constants
 * while others spell the names out, so a table rename touches both kinds. Three statements are not
 * runnable as written: one holds a #1 marker for an ID list, and two end in WHERE and need a
 * condition appended.
 */
package com.dornemex.bos.qing.imagelibrary.dao;

public class SqlContant {

    public static final String T_QING_IMGLIB_CATEGORY = "T_QING_IMGLIB_CATEGORY";
    
    public static final String T_QING_IMGLIB_IMG_INFO = "T_QING_IMGLIB_IMG_INFO";
    
    /**
     * Columns come back as FID, FNAME, FISPUBLIC, FUSERID, FORDERID, FPARENTID, an order unlike
     * GET_ALL_CATEGORY's, so positional reads must follow each query's own list.
     */
    public final static String GET_CATEGORY_BY_ID = "SELECT FID, FNAME, FISPUBLIC, FUSERID, FORDERID, FPARENTID FROM "
            + T_QING_IMGLIB_CATEGORY + " WHERE FID = ?";
    
    /**
     * COUNT always yields one row, aliased CATEGORY_COUNT, holding 0 when the parent has no
     * children.
     */
    public final static String GET_CATEGORY_COUNT_BY_PARENT_ID = "SELECT COUNT(1) CATEGORY_COUNT FROM "
            + T_QING_IMGLIB_CATEGORY + " WHERE FPARENTID = ?";

    public final static String GET_CATEGORY_NAME = "SELECT FNAME FROM "
            + T_QING_IMGLIB_CATEGORY + " WHERE FID = ?";

    public final static String GET_CATEGORY_PARENT_ID = "SELECT FPARENTID FROM "
            + T_QING_IMGLIB_CATEGORY + " WHERE FID = ?";

    /**
     * Newest upload comes first, and FUSERID is included, unlike GET_IMAGES_BY_USERID.
     */
    public final static String GET_ALL_IMG_OF_CATRGORY_ID = "SELECT FID, "
            + "FTHUMBNAILFILENAME, " + "FCATEGORYID, "
            + "FIMAGEFILENAME, " + "FIMAGENAME, FIMAGEWIDTH, FIMAGEHEIGHT, FUSERID "
            + "FROM T_QING_IMGLIB_IMG_INFO "
            + "WHERE FCATEGORYID=? ORDER BY FUPLOADDATE DESC";

    public final static String GET_IMG_COUNT_OF_CATRGORY_ID = "SELECT COUNT(1) IMG_COUNT FROM T_QING_IMGLIB_IMG_INFO WHERE FCATEGORYID=?";


    /**
     * Eight placeholders are bound in the listed column order, and the caller supplies both
     * FCREATEDATE and FUPDATEDATE.
     */
    public final static String SAVE_CATEGORY = "INSERT INTO T_QING_IMGLIB_CATEGORY "
            + "(FID,FUSERID,FNAME,FCREATEDATE,FUPDATEDATE,FORDERID,FISPUBLIC,FPARENTID) "
            + "VALUES(?,?,?,?,?,?,?,?)";

    /**
     * Only the name and update date change; parameters are name, date, then FID.
     */
    public final static String UPDATE_CATEGORY_BY_ID = "UPDATE "
            + "T_QING_IMGLIB_CATEGORY " + "SET FNAME = ?, "
            + "FUPDATEDATE = ? " + "WHERE FID = ?";
    
    public final static String UPDATE_CATEGORY_ORDER_BY_FID = "UPDATE "
            + "T_QING_IMGLIB_CATEGORY " + "SET FORDERID = ?, "
            + "FUPDATEDATE = ? " + "WHERE FID=?";

    public final static String DELETE_CATEGORY_BY_ID = "DELETE FROM "
            + "T_QING_IMGLIB_CATEGORY WHERE FID=?";

    /**
     * A single ? cannot bind a list, so #1 has to be replaced in the text before preparing, for
     * example with ?,?,? for three IDs.
     */
    public final static String DELETE_CATEGORIES_BY_IDS = "DELETE FROM "
            + "T_QING_IMGLIB_CATEGORY WHERE FID in (#1)";

    /**
     * The LEFT JOIN keeps the image row when its category is gone, and the category columns then
     * come back null.
     */
    public final static String GET_CATEGORY_BY_IMAGEFILENAME = "SELECT "
            + "IMGINFO.FIMAGENAME, " + "CATEGORY.FID, CATEGORY.FNAME, CATEGORY.FISPUBLIC, CATEGORY.FUSERID "
            + "FROM T_QING_IMGLIB_IMG_INFO IMGINFO "
            + "LEFT JOIN T_QING_IMGLIB_CATEGORY CATEGORY "
            + "ON IMGINFO.FCATEGORYID = CATEGORY.FID "
            + "WHERE IMGINFO.FIMAGEFILENAME = ?";

    /**
     * IN returns each matching category row once, even if several images share the file name and
     * category.
     */
    public final static String GET_CATEGORY_NAME_BY_IMAGEFILENAME = "SELECT "
            + "TTIC.FNAME FROM T_QING_IMGLIB_CATEGORY TTIC "
            + "WHERE FID IN (SELECT TTII.FCATEGORYID "
            + "FROM T_QING_IMGLIB_IMG_INFO TTII WHERE FIMAGEFILENAME = ?)";
    
    /**
     * Takes one parameter, the user ID. A category is returned when FISPUBLIC is '0' or '2' and
     * FUSERID equals that ID, or when FISPUBLIC is '1' or '3' for any owner. Rows sort by FORDERID
     * highest first, then oldest FCREATEDATE.
     */
    public final static String GET_ALL_CATEGORY = "SELECT FID, "
            + "FNAME, " + "FUSERID, "+
            "FORDERID, FISPUBLIC, FPARENTID FROM T_QING_IMGLIB_CATEGORY WHERE ((FISPUBLIC = '0' OR FISPUBLIC = '2') AND FUSERID=?) OR FISPUBLIC='1' OR FISPUBLIC='3' ORDER BY FORDERID DESC, FCREATEDATE ASC";

    /**
     * Five parameters: two FISPUBLIC values, name, parent ID and a user ID to exclude. FORDERID is
     * selected twice, so rows carry seven columns.
     */
    public final static String GET_CATEGORY_BY_NAME_AND_PARENT_ID_AND_NOT_PRESET 
    = "SELECT FID, FNAME, FUSERID, FORDERID, FISPUBLIC, FPARENTID, FORDERID FROM T_QING_IMGLIB_CATEGORY WHERE (FISPUBLIC=? OR FISPUBLIC=?) AND FNAME=? AND FPARENTID = ? AND FUSERID<>?";
    
    /**
     * Same shape as the statement above, but FUSERID must equal the last parameter instead of
     * differing from it.
     */
    public final static String GET_CATEGORY_BY_USERID_AND_NAME_AND_PARENT_ID 
    = "SELECT FID, FNAME, FUSERID, FORDERID, FISPUBLIC, FPARENTID, FORDERID FROM T_QING_IMGLIB_CATEGORY WHERE (FISPUBLIC=? OR FISPUBLIC=?) AND FNAME=? AND FPARENTID = ? AND FUSERID=?";
    
    /**
     * Matches a single FISPUBLIC value, so it takes four parameters instead of five.
     */
    public final static String GET_CATEGORY_BY_TYPE_NAME_AND_PARENT_ID_AND_NOT_PRESET 
    = "SELECT FID, FNAME, FUSERID, FORDERID, FISPUBLIC, FPARENTID, FORDERID FROM T_QING_IMGLIB_CATEGORY WHERE FISPUBLIC=? AND FNAME=? AND FPARENTID = ? AND FUSERID<>?";
    
    public final static String GET_CATEGORY_BY_TYPE_NAME_AND_PARENT_ID 
    = "SELECT FID, FNAME, FUSERID, FORDERID, FISPUBLIC, FPARENTID, FORDERID FROM T_QING_IMGLIB_CATEGORY WHERE FISPUBLIC=? AND FNAME=? AND FPARENTID = ? AND FUSERID=?";
    
    /**
     * With no ORDER BY, row order is left to the database.
     */
    public final static String GET_IMAGES_BY_USERID = "SELECT FID, "
            + "FTHUMBNAILFILENAME, " + "FCATEGORYID, "
            + "FIMAGEFILENAME, "+"FIMAGENAME, FIMAGEWIDTH, FIMAGEHEIGHT FROM T_QING_IMGLIB_IMG_INFO WHERE FUSERID=?";
    
    /**
     * Parameters are category ID then user ID, and rows sort by image name.
     */
    public final static String GET_ALL_IMG_BY_CATRGORY_ID_ORDER_IMAGENAME = "SELECT FID, "
            + "FTHUMBNAILFILENAME, " + "FCATEGORYID, "
            + "FIMAGEFILENAME, " + "FIMAGENAME, FIMAGEWIDTH, FIMAGEHEIGHT, FUSERID "
            + "FROM T_QING_IMGLIB_IMG_INFO "
            + "WHERE FCATEGORYID=? AND FUSERID=? ORDER BY FIMAGENAME";
    
    public final static String GET_FID_BY_CATEGORY_ID_AND_IMAGENAME = "SELECT FID FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGENAME = ? AND FCATEGORYID = ?";
    
    /**
     * Nine placeholders follow the column list: FID, thumbnail, category, file name, image name,
     * user, upload date, width, height.
     */
    public final static String SAVE_IMAGE_INFO = "INSERT INTO "
            + "T_QING_IMGLIB_IMG_INFO (" + "FID,"
            + "FTHUMBNAILFILENAME," + "FCATEGORYID,"
            + "FIMAGEFILENAME,"+"FIMAGENAME," + "FUSERID," + "FUPLOADDATE,"
            +"FIMAGEWIDTH," + "FIMAGEHEIGHT) " + "VALUES(?,?,?,?,?,?,?,?,?)";

    public final static String UPDATE_CATEGORY_ID_BY_IMAEG_ID = "UPDATE T_QING_IMGLIB_IMG_INFO SET FCATEGORYID = ? WHERE FID = ?";

    public final static String UPDATE_IMAGENAME_BY_IMAEG_ID = "UPDATE T_QING_IMGLIB_IMG_INFO SET FIMAGENAME = ? WHERE FID = ?";
    
    /**
     * Parameter order is file name, width, height, thumbnail file name, then FID.
     */
    public final static String UPDATE_IMAGEFILENAME_AND_SIZE_BY_IMAEG_ID = "UPDATE T_QING_IMGLIB_IMG_INFO SET FIMAGEFILENAME = ?, FIMAGEWIDTH = ?, FIMAGEHEIGHT = ?, FTHUMBNAILFILENAME = ? WHERE FID = ?";

    public final static String DELETE_IMAGE_INFO = "DELETE FROM "
            + "T_QING_IMGLIB_IMG_INFO WHERE FID=?";

    /**
     * Deletes nothing when the image FID exists but belongs to another user, so the affected count
     * is 0.
     */
    public final static String DELETE_IMAGE_INFO_BY_USERID = "DELETE FROM "
            + "T_QING_IMGLIB_IMG_INFO WHERE FID=? AND FUSERID=?";

    public final static String GET_IMAGENAME_BY_IMAGEFILENAME = "SELECT FIMAGENAME FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGEFILENAME = ?";
    
    public final static String GET_IAMGESIZE_BY_IMAGEFILENAME = "SELECT FIMAGEWIDTH, FIMAGEHEIGHT, FIMAGENAME FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGEFILENAME = ?";
    
    public final static String GET_IAMGE_BY_IMAGEFILENAME = "SELECT FID, FUSERID, FCATEGORYID, FIMAGENAME, FIMAGEWIDTH, FIMAGEHEIGHT, FIMAGEFILENAME, FTHUMBNAILFILENAME FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGEFILENAME = ?";

    public final static String GET_IMAGE_BY_CATEGORY_ID_AND_IMAGENAME = "SELECT FID, FTHUMBNAILFILENAME, FCATEGORYID, FIMAGEFILENAME, FIMAGENAME, FIMAGEWIDTH, FIMAGEHEIGHT FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGENAME = ? AND FCATEGORYID = ?";

    public final static String GET_IMAGE_BY_ID = "SELECT FID, FCATEGORYID, FIMAGEFILENAME, FIMAGENAME, FTHUMBNAILFILENAME, FUSERID FROM T_QING_IMGLIB_IMG_INFO WHERE FID = ?";
    
    /**
     * Takes one user ID and applies the same FISPUBLIC and owner test as GET_ALL_CATEGORY, through
     * a subquery on category IDs.
     */
    public final static String GET_ALL_IMAGE = "SELECT TQII.FID , "
            + "TQII.FTHUMBNAILFILENAME, TQII.FCATEGORYID, " +
            "TQII.FIMAGEFILENAME, " + "TQII.FIMAGENAME, TQII.FIMAGEWIDTH, TQII.FIMAGEHEIGHT, TQII.FUSERID FROM T_QING_IMGLIB_IMG_INFO TQII WHERE TQII.FCATEGORYID IN (SELECT FID FROM T_QING_IMGLIB_CATEGORY TQIC WHERE (TQIC.FUSERID = ? AND (FISPUBLIC='0' OR FISPUBLIC='2')) OR (FISPUBLIC='1' OR FISPUBLIC='3')) ORDER BY TQII.FUPLOADDATE DESC";
    
    /**
     * Ends in WHERE, so a condition on the aliased TQII or TQIC columns must be appended before it
     * is valid SQL.
     */
    public final static String GET_IMAGES_AND_FISPUBLIC_BY_IDS = "SELECT TQIC.FISPUBLIC, "
        + "TQII.FID , " +
        "TQII.FCATEGORYID, " +
        "TQII.FIMAGEFILENAME, "+ "TQII.FIMAGENAME, TQIC.FNAME, TQII.FUSERID, TQIC.FORDERID " +
        "FROM T_QING_IMGLIB_IMG_INFO TQII " +
        "LEFT JOIN T_QING_IMGLIB_CATEGORY TQIC " +
        "ON TQIC.FID = TQII.FCATEGORYID "+
        "WHERE ";
    
    /**
     * Same text as GET_IMAGES_AND_FISPUBLIC_BY_IDS; only the appended condition tells the two
     * apart.
     */
    public final static String GET_IMAGES_AND_FISPUBLIC_BY_FILENAMES = "SELECT TQIC.FISPUBLIC, "
        + "TQII.FID , " +
        "TQII.FCATEGORYID, " +
        "TQII.FIMAGEFILENAME, "+ "TQII.FIMAGENAME, TQIC.FNAME, TQII.FUSERID, TQIC.FORDERID " +
        "FROM T_QING_IMGLIB_IMG_INFO TQII " +
        "LEFT JOIN T_QING_IMGLIB_CATEGORY TQIC " +
        "ON TQIC.FID = TQII.FCATEGORYID "+
        "WHERE ";
    
    /**
     * Keyed on FIMAGEFILENAME, so every row with that file name is moved. Parameters are category,
     * image name, user, then file name.
     */
    public final static String UPDATE_IMAGE_USERID_AND_CATEGORYID = "UPDATE " +"T_QING_IMGLIB_IMG_INFO "+ 
        "SET FCATEGORYID = ?, FIMAGENAME = ?, " + "FUSERID = ? "  +
        "WHERE FIMAGEFILENAME = ?";
    
    public final static String GET_IMAGE_BY_USERID_AND_CATEGORYID = "SELECT " +"IMAGE.FID, " + "IMAGE.FCATEGORYID, IMAGE.FIMAGENAME, IMAGE.FIMAGEFILENAME, IMAGE.FTHUMBNAILFILENAME, IMAGE.FIMAGEWIDTH, IMAGE.FIMAGEHEIGHT FROM T_QING_IMGLIB_IMG_INFO IMAGE WHERE IMAGE.FIMAGENAME = ? AND IMAGE.FCATEGORYID = ?";

    /**
     * The WHERE test on CATEGORY.FNAME drops images with no matching category, so this LEFT JOIN
     * returns the same rows as an inner join. Parameters are category name, image name, then user
     * ID.
     */
    public final static String LOAD_MODEL_BY_CATEGORYNAME_AND_IMAGENAME = "SELECT IMGINFO.FID, IMGINFO.FCATEGORYID, IMGINFO.FIMAGENAME, IMGINFO.FIMAGEWIDTH, IMGINFO.FIMAGEHEIGHT, IMGINFO.FIMAGEFILENAME, IMGINFO.FTHUMBNAILFILENAME FROM T_QING_IMGLIB_IMG_INFO IMGINFO LEFT JOIN T_QING_IMGLIB_CATEGORY CATEGORY ON IMGINFO.FCATEGORYID = CATEGORY.FID WHERE CATEGORY.FNAME = ? AND IMGINFO.FIMAGENAME = ? AND IMGINFO.FUSERID = ?";
}
