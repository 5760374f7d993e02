/*
 * Persists the image library's two tables through the injected executor. Categories live in
 * T_QING_IMGLIB_CATEGORY and form a tree through FPARENTID; image records live in
 * T_QING_IMGLIB_IMG_INFO and point at a category through FCATEGORYID. Each query binds its
 * parameters by position and hands the ResultSet to an anonymous ResultHandler that maps rows into
 * ImageCategory, ImageModel, Picture, PathModel or FileResourceVO. The FISPUBLIC type code decides
 * both a category's visibility and its gallery flag, and owner ids equal to IntegratedHelper's
 * preset user id mark preset rows. Slash-separated category paths are resolved top-down by
 * getCategoryByFullName and rebuilt bottom-up by the getFullCategoryName methods, one query per
 * level.
 */
package com.dornemex.bos.qing.imagelibrary.dao;

import com.dornemex.bos.qing.common.Messages;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryDuplicateNameException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageDuplicateNameException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageNotFoundException;
import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;
import com.dornemex.bos.qing.imagelibrary.imexport.model.Picture;
import com.dornemex.bos.qing.imagelibrary.model.CategoryTypeEnum;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategory;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.sqlcondition.InSqlConditionBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageLibraryDao{
    /**
     * Column names, used as ResultSet labels; FCATEGORYNAME and FORDERID also serve as the keys of
     * the map built by getFullCategoryNameAndOrderById.
     */
    private static final String FID = "FID";
    /**
     * Holds the category name column FNAME; image names live in FIMAGENAME instead.
     */
    private static final String FCATEGORYNAME = "FNAME";
    private static final String FISPUBLIC = "FISPUBLIC";
    private static final String FUSERID = "FUSERID";
    private static final String FORDERID = "FORDERID";
    private static final String FCATEGORYID = "FCATEGORYID";
    private static final String FIMAGEFILENAME = "FIMAGEFILENAME";
    private static final String FIMAGENAME = "FIMAGENAME";
    private static final String FTHUMBNAILFILENAME = "FTHUMBNAILFILENAME";
    private static final String FIMAGEWIDTH = "FIMAGEWIDTH";
    private static final String FIMAGEHEIGHT = "FIMAGEHEIGHT";
    private static final String FPARENTID = "FPARENTID";
    /**
     * Every statement in the class runs through this executor, which is set once by the
     * constructor and never replaced.
     */
    private IDBExcuter dbExcuter;

    public ImageLibraryDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * True for the plain public and public gallery codes. Together with isGalleryByTag this turns
     * a type code into a public flag and a gallery flag. The tag must be non-null because equals
     * is called on it.
     */
    private boolean isPublicByTag(String tag) {
        return tag.equals(CategoryTypeEnum.PUBLIC.getType()) || tag.equals(CategoryTypeEnum.PUBLICGALLERY.getType());
    }

    /**
     * True for either gallery code, private or public, whatever the visibility.
     */
    private boolean isGalleryByTag(String tag) {
        return tag.equals(CategoryTypeEnum.PRIVATEGALLERY.getType()) || tag.equals(CategoryTypeEnum.PUBLICGALLERY.getType());
    }

    /**
     * Removes only the category row itself: images that point at it and child categories are not
     * touched. deleteNoImageGalleryCategory therefore counts both before calling this.
     */
    public void deleteCategory(String categoryId) throws SQLException, AbstractQingIntegratedException {
        this.dbExcuter.execute("DELETE FROM T_QING_IMGLIB_CATEGORY WHERE FID=?", new Object[]{categoryId});
    }

    /**
     * Returns the categories visible to userId: that user's own rows of types '0' and '2', plus
     * every row of types '1' and '3' whoever owns it. Rows are sorted by FORDERID descending, then
     * by creation time ascending.
     */
    public List<ImageCategory> getAllCategory(String userId) throws SQLException, AbstractQingIntegratedException {
        return dbExcuter.query("SELECT FID, FNAME, FUSERID, FORDERID, FISPUBLIC, FPARENTID FROM T_QING_IMGLIB_CATEGORY WHERE ((FISPUBLIC = '0' OR FISPUBLIC = '2') AND FUSERID=?) OR FISPUBLIC='1' OR FISPUBLIC='3' ORDER BY FORDERID DESC, FCREATEDATE ASC", new Object[] { userId }, new ResultHandler<List<ImageCategory>>() {
            @Override
            public List<ImageCategory> handle(ResultSet rs) throws SQLException {
                List<ImageCategory> categories = new ArrayList<>(10);
                while (rs.next()) {
                    ImageCategory category = new ImageCategory();
                    category.setId(rs.getString(FID));
                    category.setName(rs.getString(FCATEGORYNAME));
                    category.setPublic(isPublicByTag(rs.getString(FISPUBLIC)));
                    // A category is flagged preset when its owner column equals the preset user
                    // id.
                    category.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString(FUSERID)));
                    category.setOrder(rs.getInt(FORDERID));
                    category.setParentId(rs.getString(FPARENTID));
                    category.setGallery(isGalleryByTag(rs.getString(FISPUBLIC)));
                    categories.add(category);
                }
                return categories;
            }
        });
    }

    /**
     * Counts direct children only, one level down; if no result row comes back the handler yields
     * 0.
     */
    public int getCategoryCountByParentId(String categoryId) throws SQLException, AbstractQingIntegratedException {
        return dbExcuter.query("SELECT COUNT(1) CATEGORY_COUNT FROM T_QING_IMGLIB_CATEGORY WHERE FPARENTID = ?", new Object[] { categoryId }, new ResultHandler<Integer>() {
            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getInt("CATEGORY_COUNT");
                }
                return 0;
            }
        });
    }

    /**
     * Inserts a new category or renames an existing one. It first rejects a name already used by a
     * category of the same type under the same parent, among userId's rows or, for a public type
     * asked by a non-preset user, among every owner but the preset user. The check also runs for
     * renames, so renaming a category to its own current name under its current parent throws.
     */
    public String saveOrUpdateCategory(String userId, ImageCategory category) throws SQLException, CategoryDuplicateNameException, AbstractQingIntegratedException {
        String categoryId = category.getId();
        int categoryOrder = category.getOrder();
        String categoryName = category.getName();
        //粗粒度上来说可以认为无父节点就是放在根目录下
        String parentId = category.getParentId() == null ? " " : category.getParentId();
        CategoryTypeEnum categoryType = category.getCategoryTypeEnum();
        ImageCategory imageCategory = getCategoryByNameAndParentId(categoryType, categoryName, userId, parentId);
        if (imageCategory != null) {
            // When the clashing category is a gallery whose stored order differs, the new order is
            // written before the exception is thrown. A caller re-saving an existing gallery
            // therefore still gets its order updated while receiving
            // CategoryDuplicateNameException.
            if (imageCategory.isGallery() && imageCategory.getOrder() != categoryOrder) {
                updateGalleryCategoryOrder(categoryOrder, imageCategory.getId());
            }
            throw new CategoryDuplicateNameException("Category Name Exist");
        }
        String fId = categoryId;
        // A null or empty id means a new row. A fresh id is generated for the table and written
        // back into the category object, and both the creation and update dates are set to now.
        if (fId == null || "".equals(fId)) {
            Object[] params = new Object[8];
            fId = this.dbExcuter.genStringId("T_QING_IMGLIB_CATEGORY");
            category.setId(fId);
            params[0] = fId;
            params[1] = userId;
            params[2] = categoryName;
            params[3] = new Date();
            params[4] = new Date();
            params[5] = categoryOrder;
            params[6] = categoryType.getType();
            params[7] = parentId;
            this.dbExcuter.execute("INSERT INTO T_QING_IMGLIB_CATEGORY (FID,FUSERID,FNAME,FCREATEDATE,FUPDATEDATE,FORDERID,FISPUBLIC,FPARENTID) VALUES(?,?,?,?,?,?,?,?)", params);
        } else {
            // For an existing id only the name and update date change; the order, type and parent
            // passed in are not written on this path.
            updateCategory(categoryName, categoryId);
        }
        return fId;
    }

    /**
     * Always inserts a new row with a generated id, ignoring any id already on the category and
     * skipping the duplicate-name check that saveOrUpdateCategory makes. The generated id is
     * stored back into the argument as well as returned.
     */
    public String saveCategory(String userId, ImageCategory category) throws SQLException, AbstractQingIntegratedException {
        String categoryName = category.getName();
        int categoryOrder = category.getOrder();
        String parentId = category.getParentId() == null ? " " : category.getParentId();
        Object[] params = new Object[8];
        String fId = this.dbExcuter.genStringId("T_QING_IMGLIB_CATEGORY");
        category.setId(fId);
        params[0] = fId;
        params[1] = userId;
        params[2] = categoryName;
        params[3] = new Date();
        params[4] = new Date();
        params[5] = categoryOrder;
        params[6] = category.getCategoryTypeEnum().getType();
        params[7] = parentId;
        this.dbExcuter.execute("INSERT INTO T_QING_IMGLIB_CATEGORY (FID,FUSERID,FNAME,FCREATEDATE,FUPDATEDATE,FORDERID,FISPUBLIC,FPARENTID) VALUES(?,?,?,?,?,?,?,?)", params);
        return fId;
    }

    /**
     * Resolves a slash-separated path such as "a/b" with the plain-or-gallery visibility rule and
     * returns only the leaf's id. It returns null when the path is blank or any segment is
     * missing.
     */
    public String getCategoryIdByName(String categoryName, boolean isPublic, String userId) throws AbstractQingIntegratedException, SQLException {
        ImageCategory imageCategory = getCategoryByFullName(isPublic, categoryName, userId);
        return imageCategory == null ? null : imageCategory.getId();
    }

    /**
     * Changes the name by id and refreshes FUPDATEDATE; parent, type and order keep their stored
     * values.
     */
    public void updateCategory(String newCategoryName, String categoryId) throws SQLException, AbstractQingIntegratedException {
        Object[] params = new Object[3];
        params[0] = newCategoryName;
        params[1] = new Date();
        params[2] = categoryId;
        dbExcuter.execute("UPDATE T_QING_IMGLIB_CATEGORY SET FNAME = ?, FUPDATEDATE = ? WHERE FID = ?", params);
    }

    /**
     * Writes only the order and update date of one category; saveOrUpdateCategory uses it for the
     * gallery re-save case.
     */
    public void updateGalleryCategoryOrder(int categoryOrder, String categoryId) throws SQLException, AbstractQingIntegratedException {
        Object[] params = new Object[3];
        params[0] = categoryOrder;
        params[1] = new Date();
        params[2] = categoryId;
        dbExcuter.execute("UPDATE T_QING_IMGLIB_CATEGORY SET FORDERID = ?, FUPDATEDATE = ? WHERE FID=?", params);
    }

    /**
     * Loads one category by id, or returns null when no row matches. The id set on the result is
     * the parameter itself, and the preset flag comes from comparing the row's owner with the
     * preset user id. getFullCategoryName methods call this once per ancestor while walking up the
     * tree.
     */
    public ImageCategory getCategoryByFid(final String fid) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FNAME, FISPUBLIC, FUSERID, FORDERID, FPARENTID FROM T_QING_IMGLIB_CATEGORY WHERE FID = ?", new Object[] { fid }, new ResultHandler<ImageCategory>() {
            @Override
            public ImageCategory handle(ResultSet rs) throws SQLException {
                ImageCategory imageCategory = null;
                while (rs.next()) {
                    String userId = rs.getString(FUSERID);
                    imageCategory = new ImageCategory();
                    imageCategory.setPublic(ImageLibraryDao.this.isPublicByTag(rs.getString(FISPUBLIC)));
                    imageCategory.setId(fid);
                    imageCategory.setName(rs.getString(FCATEGORYNAME));
                    imageCategory.setUserId(userId);
                    imageCategory.setParentId(rs.getString(FPARENTID));
                    imageCategory.setGallery(ImageLibraryDao.this.isGalleryByTag(rs.getString(FISPUBLIC)));
                    imageCategory.setOrder(rs.getInt(FORDERID));
                    imageCategory.setPreset(userId.equals(IntegratedHelper.getPresetUserId()));
                }
                return imageCategory;
            }
        });
    }

    /**
     * The caller must set the image id beforehand, because no id is generated here. The upload
     * date is set to now, and it drives the newest-first order of getAllImage and
     * getAllImageByCategoryId.
     */
    public void saveImageInfo(ImageModel imageModel) throws SQLException, AbstractQingIntegratedException {
        Object[] params = new Object[9];
        params[0] = imageModel.getId();
        params[1] = imageModel.getThumbnailFileName();
        params[2] = imageModel.getCategoryId();
        params[3] = imageModel.getImageFileName();
        params[4] = imageModel.getImageName();
        params[5] = imageModel.getUserId();
        params[6] = new Date();
        params[7] = imageModel.getImageWidth();
        params[8] = imageModel.getImageHeight();
        dbExcuter.execute("INSERT INTO T_QING_IMGLIB_IMG_INFO (FID,FTHUMBNAILFILENAME,FCATEGORYID,FIMAGEFILENAME,FIMAGENAME,FUSERID,FUPLOADDATE,FIMAGEWIDTH,FIMAGEHEIGHT) VALUES(?,?,?,?,?,?,?,?,?)", params);
    }

    /**
     * Returns the bare name of one category, not its path; null when the id is unknown.
     */
    public String getCategoryNameByFid(String fid) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FNAME FROM T_QING_IMGLIB_CATEGORY WHERE FID = ?", new Object[] { fid }, new ResultHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws SQLException {
                String categoryName = null;
                while (rs.next()) {
                    categoryName = rs.getString(FCATEGORYNAME);
                }
                return categoryName;
            }
        });
    }

    /**
     * Returns the raw FPARENTID: the single-space marker for root categories written by the save
     * methods, or null when the id is unknown. deleteNoImageGalleryCategory uses it to climb the
     * tree.
     */
    public String getCategoryParentIdByFid(String fid) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FPARENTID FROM T_QING_IMGLIB_CATEGORY WHERE FID = ?", new Object[] { fid }, new ResultHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws SQLException {
                String parentId = null;
                while (rs.next()) {
                    parentId = rs.getString(FPARENTID);
                }
                return parentId;
            }
        });
    }

    /**
     * Each array in paramsList must hold the new order, the update date and the category id in
     * that order, matching the three placeholders; all of them run as one batch.
     */
    public void updateImageCategoryForOrder(List<Object[]> paramsList) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.executeBatch("UPDATE T_QING_IMGLIB_CATEGORY SET FORDERID = ?, FUPDATEDATE = ? WHERE FID=?", paramsList);
    }

    /**
     * Lists the images whose category is visible to userId under the same rule as getAllCategory,
     * newest upload first. The IN subquery leaves out images whose category row no longer exists.
     */
    public List<ImageModel> getAllImage(String userId) throws SQLException, AbstractQingIntegratedException {
        return dbExcuter.query("SELECT TQII.FID , TQII.FTHUMBNAILFILENAME, TQII.FCATEGORYID, TQII.FIMAGEFILENAME, TQII.FIMAGENAME, TQII.FIMAGEWIDTH, TQII.FIMAGEHEIGHT, TQII.FUSERID FROM T_QING_IMGLIB_IMG_INFO TQII WHERE TQII.FCATEGORYID IN (SELECT FID FROM T_QING_IMGLIB_CATEGORY TQIC WHERE (TQIC.FUSERID = ? AND (FISPUBLIC='0' OR FISPUBLIC='2')) OR (FISPUBLIC='1' OR FISPUBLIC='3')) ORDER BY TQII.FUPLOADDATE DESC", new Object[] { userId }, new ResultHandler<List<ImageModel>>() {
            @Override
            public List<ImageModel> handle(ResultSet rs) throws SQLException {
                List<ImageModel> imageInfos = new ArrayList<>(10);
                while (rs.next()) {
                    ImageModel imageInfo = new ImageModel();
                    imageInfo.setCategoryId(rs.getString(FCATEGORYID));
                    imageInfo.setId(rs.getString(FID));
                    imageInfo.setImageFileName(rs.getString(FIMAGEFILENAME));
                    // Each row also asks the file store whether the image file exists, so
                    // hasContent tells if the record still has stored content. This costs one
                    // existence check per returned image.
                    boolean exists = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, imageInfo.getImageFileName()).exists();
                    imageInfo.setHasContent(exists);
                    imageInfo.setImageName(rs.getString(FIMAGENAME));
                    imageInfo.setThumbnailFileName(rs.getString(FTHUMBNAILFILENAME));
                    imageInfo.setImageWidth(rs.getInt(FIMAGEWIDTH));
                    imageInfo.setImageHeight(rs.getInt(FIMAGEHEIGHT));
                    imageInfo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString(FUSERID)));
                    imageInfos.add(imageInfo);
                }
                return imageInfos;
            }
        });
    }

    /**
     * Same row mapping as getAllImage, but for one category and without any visibility filter.
     */
    public List<ImageModel> getAllImageByCategoryId(String categoryId) throws SQLException, AbstractQingIntegratedException {
        return dbExcuter.query("SELECT FID, FTHUMBNAILFILENAME, FCATEGORYID, FIMAGEFILENAME, FIMAGENAME, FIMAGEWIDTH, FIMAGEHEIGHT, FUSERID FROM T_QING_IMGLIB_IMG_INFO WHERE FCATEGORYID=? ORDER BY FUPLOADDATE DESC", new Object[] { categoryId }, new ResultHandler<List<ImageModel>>() {
            @Override
            public List<ImageModel> handle(ResultSet rs) throws SQLException {
                List<ImageModel> imageInfos = new ArrayList<>(10);
                while (rs.next()) {
                    ImageModel imageInfo = new ImageModel();
                    imageInfo.setCategoryId(rs.getString(FCATEGORYID));
                    imageInfo.setId(rs.getString(FID));
                    imageInfo.setImageFileName(rs.getString(FIMAGEFILENAME));
                    boolean exists = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, imageInfo.getImageFileName()).exists();
                    imageInfo.setHasContent(exists);
                    imageInfo.setImageName(rs.getString(FIMAGENAME));
                    imageInfo.setThumbnailFileName(rs.getString(FTHUMBNAILFILENAME));
                    imageInfo.setImageWidth(rs.getInt(FIMAGEWIDTH));
                    imageInfo.setImageHeight(rs.getInt(FIMAGEHEIGHT));
                    imageInfo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString(FUSERID)));
                    imageInfos.add(imageInfo);
                }
                return imageInfos;
            }
        });
    }

    /**
     * Counts the images directly in the category; if no result row comes back the handler yields
     * 0.
     */
    public int getImageCountByCategoryId(String categoryId) throws SQLException, AbstractQingIntegratedException {
        return dbExcuter.query("SELECT COUNT(1) IMG_COUNT FROM T_QING_IMGLIB_IMG_INFO WHERE FCATEGORYID=?", new Object[] { categoryId }, new ResultHandler<Integer>() {
            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getInt("IMG_COUNT");
                }
                return 0;
            }
        });
    }

    /**
     * Returns only the preset user's images in the category, sorted by image name. The query
     * already filters on that owner, so preset is set to true without reading FUSERID.
     */
    public List<ImageModel> getAllPresetImageOfCategory(String categoryId) throws SQLException, AbstractQingIntegratedException {
        return dbExcuter.query("SELECT FID, FTHUMBNAILFILENAME, FCATEGORYID, FIMAGEFILENAME, FIMAGENAME, FIMAGEWIDTH, FIMAGEHEIGHT, FUSERID FROM T_QING_IMGLIB_IMG_INFO WHERE FCATEGORYID=? AND FUSERID=? ORDER BY FIMAGENAME", new Object[] { categoryId, IntegratedHelper.getPresetUserId() }, new ResultHandler<List<ImageModel>>() {
            @Override
            public List<ImageModel> handle(ResultSet rs) throws SQLException {
                List<ImageModel> imageInfos = new ArrayList<>(10);
                while (rs.next()) {
                    ImageModel imageInfo = new ImageModel();
                    imageInfo.setCategoryId(rs.getString(FCATEGORYID));
                    imageInfo.setId(rs.getString(FID));
                    imageInfo.setImageFileName(rs.getString(FIMAGEFILENAME));
                    boolean exists = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, imageInfo.getImageFileName()).exists();
                    imageInfo.setHasContent(exists);
                    imageInfo.setImageName(rs.getString(FIMAGENAME));
                    imageInfo.setThumbnailFileName(rs.getString(FTHUMBNAILFILENAME));
                    imageInfo.setImageWidth(rs.getInt(FIMAGEWIDTH));
                    imageInfo.setImageHeight(rs.getInt(FIMAGEHEIGHT));
                    imageInfo.setPreset(true);
                    imageInfos.add(imageInfo);
                }
                return imageInfos;
            }
        });
    }

    /**
     * Returns quietly when the image exists and, for a non-public check, belongs to userId. A
     * missing image and another user's private image raise the same ImageNotFoundException, so the
     * caller cannot tell them apart. A public check never looks at ownership, so only then may
     * userId be null.
     */
    public void checkImageExist(String imageId, boolean isPublic, String userId) throws AbstractQingIntegratedException, SQLException, ImageNotFoundException {
        ImageModel image = getImageById(imageId);
        if (image == null) {
            throw new ImageNotFoundException();
        }
        if (!isPublic) {
            if (!userId.equals(image.getUserId())) {
                throw new ImageNotFoundException();
            }
        }
    }

    /**
     * Deletes by id alone; an unknown id goes unreported because the statement result is not
     * inspected.
     */
    public void deleteImage(String imageId) throws SQLException, AbstractQingIntegratedException {
        this.dbExcuter.execute("DELETE FROM T_QING_IMGLIB_IMG_INFO WHERE FID=?", new Object[] { imageId });
    }

    /**
     * Matches on both id and owner, so an image owned by another user stays in place and no error
     * is raised.
     */
    public void deleteImage(String imageId, String userId) throws SQLException, AbstractQingIntegratedException {
        this.dbExcuter.execute("DELETE FROM T_QING_IMGLIB_IMG_INFO WHERE FID=? AND FUSERID=?", new Object[] { imageId, userId });
    }

    /**
     * Moves the image to groupId after checking that no image there already has imageName.
     * imageName is used only for that check; the image keeps its stored name and everything except
     * FCATEGORYID.
     */
    public void moveImage(String imageName, String imageId, String groupId) throws SQLException, AbstractQingIntegratedException, ImageDuplicateNameException {
        boolean bDuplicate = checkImageNameDuplicate(imageName, groupId);
        if (bDuplicate) {
            throw new ImageDuplicateNameException("Image name exist.");
        }
        Object[] params = new Object[2];
        params[0] = groupId;
        params[1] = imageId;
        this.dbExcuter.execute("UPDATE T_QING_IMGLIB_IMG_INFO SET FCATEGORYID = ? WHERE FID = ?", params);
    }

    /**
     * Renames after checking categoryId for an image that already has the new name. The check does
     * not exclude the image itself, so renaming an image to its current name throws
     * ImageDuplicateNameException.
     */
    public void renameImage(String imageName, String imageId, String categoryId) throws AbstractQingIntegratedException, SQLException, ImageDuplicateNameException {
        boolean bDuplicate = checkImageNameDuplicate(imageName, categoryId);
        if (bDuplicate) {
            throw new ImageDuplicateNameException("Image name exist.");
        }
        Object[] params = new Object[2];
        params[0] = imageName;
        params[1] = imageId;
        this.dbExcuter.execute("UPDATE T_QING_IMGLIB_IMG_INFO SET FIMAGENAME = ? WHERE FID = ?", params);
    }

    /**
     * Replaces the stored file, dimensions and thumbnail of one image while keeping its id, name,
     * owner and category.
     */
    public void updateImageFileNameAndSizeById(ImageModel image) throws AbstractQingIntegratedException, SQLException {
        Object[] params = new Object[5];
        params[0] = image.getImageFileName();
        params[1] = image.getImageWidth();
        params[2] = image.getImageHeight();
        params[3] = image.getThumbnailFileName();
        params[4] = image.getId();
        dbExcuter.execute("UPDATE T_QING_IMGLIB_IMG_INFO SET FIMAGEFILENAME = ?, FIMAGEWIDTH = ?, FIMAGEHEIGHT = ?, FTHUMBNAILFILENAME = ? WHERE FID = ?", params);
    }

    /**
     * True as soon as any row matches the name and category; it does not say which image holds the
     * name.
     */
    public boolean checkImageNameDuplicate(String imageName, String categoryId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGENAME = ? AND FCATEGORYID = ?", new Object[] { imageName, categoryId }, new ResultHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                return rs.next();
            }
        });
    }

    /**
     * Fills id, image name, file name, category, thumbnail and owner, and returns null when no row
     * matches. Width and height are not selected, so this method never sets them.
     */
    public ImageModel getImageById(String id) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FCATEGORYID, FIMAGEFILENAME, FIMAGENAME, FTHUMBNAILFILENAME, FUSERID FROM T_QING_IMGLIB_IMG_INFO WHERE FID = ?", new Object[] { id }, new ResultHandler<ImageModel>() {
            @Override
            public ImageModel handle(ResultSet rs) throws SQLException {
                ImageModel imageModel = null;
                if (rs.next()) {
                    imageModel = new ImageModel();
                    imageModel.setId(rs.getString(FID));
                    imageModel.setImageName(rs.getString(FIMAGENAME));
                    imageModel.setImageFileName(rs.getString(FIMAGEFILENAME));
                    imageModel.setCategoryId(rs.getString(FCATEGORYID));
                    imageModel.setThumbnailFileName(rs.getString(FTHUMBNAILFILENAME));
                    imageModel.setUserId(rs.getString(FUSERID));
                }
                return imageModel;
            }
        });
    }

    /**
     * Returns the first image with this name in the category, or null. Only id, image name, file
     * name and category id are copied into the model.
     */
    public ImageModel getImageByCategoryIdAndName(String imageName, String categoryId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FTHUMBNAILFILENAME, FCATEGORYID, FIMAGEFILENAME, FIMAGENAME, FIMAGEWIDTH, FIMAGEHEIGHT FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGENAME = ? AND FCATEGORYID = ?", new Object[] { imageName, categoryId }, new ResultHandler<ImageModel>() {
            @Override
            public ImageModel handle(ResultSet rs) throws SQLException {
                ImageModel imageModel = null;
                if (rs.next()) {
                    imageModel = new ImageModel();
                    imageModel.setId(rs.getString("FID"));
                    imageModel.setImageName(rs.getString("FIMAGENAME"));
                    imageModel.setImageFileName(rs.getString("FIMAGEFILENAME"));
                    imageModel.setCategoryId(rs.getString("FCATEGORYID"));
                }
                return imageModel;
            }
        });
    }

    /**
     * Builds the IN condition on the image id with InSqlConditionBuilder, sized to the number of
     * ids, and passes the ids as the matching parameters. The left join keeps images whose
     * category row is missing.
     */
    public List<Picture> getImagesAndIsPublicByIds(List<String> sqlSplit) throws AbstractQingIntegratedException, SQLException {
        InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(sqlSplit.size());
        String inSql = inSqlConditionBuilder.build("TQII.FID");
        String sql = "SELECT TQIC.FISPUBLIC, TQII.FID , TQII.FCATEGORYID, TQII.FIMAGEFILENAME, TQII.FIMAGENAME, TQIC.FNAME, TQII.FUSERID, TQIC.FORDERID FROM T_QING_IMGLIB_IMG_INFO TQII LEFT JOIN T_QING_IMGLIB_CATEGORY TQIC ON TQIC.FID = TQII.FCATEGORYID WHERE " + inSql;
        return getImagesAndIsPublicBySql(sql, sqlSplit);
    }

    /**
     * Same lookup as getImagesAndIsPublicByIds, matched on the stored file name; the set's
     * iteration order supplies the parameters.
     */
    public List<Picture> getImagesAndIsPublicByFileNames(Set<String> sqlSplit) throws AbstractQingIntegratedException, SQLException {
        InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(sqlSplit.size());
        String inSql = inSqlConditionBuilder.build("TQII.FIMAGEFILENAME");
        String sql = "SELECT TQIC.FISPUBLIC, TQII.FID , TQII.FCATEGORYID, TQII.FIMAGEFILENAME, TQII.FIMAGENAME, TQIC.FNAME, TQII.FUSERID, TQIC.FORDERID FROM T_QING_IMGLIB_IMG_INFO TQII LEFT JOIN T_QING_IMGLIB_CATEGORY TQIC ON TQIC.FID = TQII.FCATEGORYID WHERE " + inSql;
        return getImagesAndIsPublicBySql(sql, sqlSplit);
    }

    /**
     * Maps each joined row to a Picture whose id is the image file name rather than the record id.
     * A second pass then replaces the bare category name and order with full paths. For category c
     * (order 7) under b (2) under a (5), the picture ends with name "a/b/c" and order "5/2/7".
     * That pass runs one query per ancestor of every picture.
     */
    private List<Picture> getImagesAndIsPublicBySql(String sql, Collection<String> params) throws AbstractQingIntegratedException, SQLException {
        List<Picture> pictures = dbExcuter.query(sql, params.toArray(), new ResultHandler<List<Picture>>() {
            @Override
            public List<Picture> handle(ResultSet rs) throws SQLException {
                List<Picture> pictures = new ArrayList<>(10);
                Picture picture = null;
                while (rs.next()) {
                    picture = new Picture();
                    picture.setCategoryId(rs.getString(FCATEGORYID));
                    picture.setCategoryName(rs.getString(FCATEGORYNAME));
                    picture.setId(rs.getString(FIMAGEFILENAME));
                    picture.setImageName(rs.getString(FIMAGENAME));
                    String userId = rs.getString(FUSERID);
                    // A null FISPUBLIC from the left join reads as 0 through getInt, so an image
                    // without a category row lands in the user namespace. A row owned by the
                    // preset user gets the system namespace whatever its type code.
                    int strPublic = rs.getInt(FISPUBLIC);
                    String nameSpace = getNameSpaceByType(strPublic);
                    nameSpace = IntegratedHelper.getPresetUserId().equals(userId) ? NameSpace.system.toPersistance() : nameSpace;
                    picture.setNameSpace(nameSpace);
                    picture.setOrderId(rs.getString(FORDERID));
                    pictures.add(picture);
                }
                return pictures;
            }
        });
        String categoryId = null;
        for (Picture picture : pictures) {
            categoryId = picture.getCategoryId();
            // A picture with an empty category id keeps its first-pass values. When
            // getFullCategoryNameAndOrderById finds no category it returns an empty map, and both
            // fields become null.
            if (!categoryId.isEmpty()) {
                Map<String, String> categoryNameAndOrderId = getFullCategoryNameAndOrderById(categoryId);
                picture.setOrderId(categoryNameAndOrderId.get(FORDERID));
                picture.setCategoryName(categoryNameAndOrderId.get(FCATEGORYNAME));
            }
        }
        return pictures;
    }

    /**
     * Maps the type code to a persisted namespace: 0 is user, 1 common, 2 gallery_user and 3
     * gallery_common. Any other value yields null.
     */
    private String getNameSpaceByType(int strPublic) {
        String nameSpace = null;
        switch (strPublic) {
            case 0:
                nameSpace = NameSpace.user.toPersistance();
                break;

            case 1:
                nameSpace = NameSpace.common.toPersistance();
                break;

            case 2:
                nameSpace = NameSpace.gallery_user.toPersistance();
                break;


            case 3:
                nameSpace = NameSpace.gallery_common.toPersistance();
                break;

            default:
                break;
        }
        return nameSpace;
    }

    /**
     * Prepends each ancestor's name, so a category "c" under "b" under "a" yields "a/b/c". The
     * walk stops at the first ancestor that getCategoryByFid cannot find.
     */
    public String getFullCategoryNameById(String fId) throws AbstractQingIntegratedException, SQLException {
        // The starting id must resolve to a category, since its name and parent are read straight
        // away.
        ImageCategory imageCategory = getCategoryByFid(fId);
        String parentId = imageCategory.getParentId();
        StringBuilder fullCategoryName = new StringBuilder(imageCategory.getName());
        while (StringUtils.isNotBlank(parentId)) {
            imageCategory = getCategoryByFid(parentId);
            if (imageCategory == null) {
                break;
            }
            fullCategoryName.insert(0, imageCategory.getName() + "/");
            parentId = imageCategory.getParentId();
        }
        return fullCategoryName.toString();
    }

    /**
     * Walks up like getFullCategoryNameById but builds the order path alongside the name path. For
     * example, c with order 7 under b with order 2 gives FNAME "b/c" and FORDERID "2/7". An
     * unknown starting id returns an empty map, and the walk stops at a blank parent id or a
     * missing ancestor.
     */
    public Map<String, String> getFullCategoryNameAndOrderById(String fId) throws AbstractQingIntegratedException, SQLException {
        Map<String, String> map = new HashMap<>(2);
        ImageCategory imageCategory = getCategoryByFid(fId);
        if (imageCategory == null) {
            return map;
        }
        String parentId = imageCategory.getParentId();
        StringBuilder fullOrderId = new StringBuilder(String.valueOf(imageCategory.getOrder()));
        StringBuilder fullCategoryName = new StringBuilder(imageCategory.getName());
        while (StringUtils.isNotBlank(parentId)) {
            imageCategory = getCategoryByFid(parentId);
            if (imageCategory == null) {
                break;
            }
            fullOrderId.insert(0, imageCategory.getOrder() + "/");
            fullCategoryName.insert(0, imageCategory.getName() + "/");
            parentId = imageCategory.getParentId();
        }
        map.put(FCATEGORYNAME, String.valueOf(fullCategoryName));
        map.put(FORDERID, String.valueOf(fullOrderId));
        return map;
    }

    /**
     * Deletes the category when it has no images and no child categories, then repeats the test on
     * its parent, pruning a chain of empty ancestors from the bottom up. Example: if c is the only
     * content of b and b the only content of a, an empty c removes c, then b, then a. The loop
     * stops at the first level that still has content, or when the parent id read is null or
     * empty.
     */
    public void deleteNoImageGalleryCategory(String categoryId) throws AbstractQingIntegratedException, SQLException {
        String parentId = categoryId;
        int imageCount = getImageCountByCategoryId(categoryId);
        int categoryCount = getCategoryCountByParentId(parentId);
        while ((imageCount == 0) && (categoryCount == 0)) {
            categoryId = parentId;
            // The parent id is read before the row is deleted, because getCategoryParentIdByFid
            // can no longer find it afterwards.
            parentId = getCategoryParentIdByFid(categoryId);
            deleteCategory(categoryId);
            if ((parentId == null) || parentId.isEmpty()) {
                break;
            }
            imageCount = getImageCountByCategoryId(parentId);
            categoryCount = getCategoryCountByParentId(parentId);
        }
    }

    /**
     * Finds the category of the image stored under this file name and returns its bare name. The
     * first row wins if several images share the file name; null when none matches.
     */
    public String getCategoryName(String imageFileName) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT TTIC.FNAME FROM T_QING_IMGLIB_CATEGORY TTIC WHERE FID IN (SELECT TTII.FCATEGORYID FROM T_QING_IMGLIB_IMG_INFO TTII WHERE FIMAGEFILENAME = ?)", new Object[] { imageFileName }, new ResultHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws SQLException {
                String categoryName = null;
                if (rs.next()) {
                    categoryName = rs.getString(FCATEGORYNAME);
                }
                return categoryName;
            }
        });
    }

    /**
     * 该方法很鸡肋，可直接参照getImageSize复用
     */
    @Deprecated
    public ImageModel loadImageModel(String imageFileName) throws AbstractQingIntegratedException, SQLException {
        // Returns a model holding only the image name, or null when no image has this file name.
        return dbExcuter.query("SELECT FIMAGENAME FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGEFILENAME = ?", new Object[] { imageFileName }, new ResultHandler<ImageModel>() {
            @Override
            public ImageModel handle(ResultSet rs) throws SQLException {
                ImageModel imageModel = null;
                if (rs.next()) {
                    imageModel = new ImageModel();
                    imageModel.setImageName(rs.getString(FIMAGENAME));
                }
                return imageModel;
            }
        });
    }

    /**
     * Only imageName, imageWidth and imageHeight are filled in.
     */
    public Map<String, Object> getImageSize(String imageFileName) throws AbstractQingIntegratedException, SQLException {
        // Returns an empty map rather than null when no image has this file name. Width and height
        // are boxed as Integer and the name is a String.
        return dbExcuter.query("SELECT FIMAGEWIDTH, FIMAGEHEIGHT, FIMAGENAME FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGEFILENAME = ?", new Object[] { imageFileName }, new ResultHandler<Map<String, Object>>() {
            @Override
            public Map<String, Object> handle(ResultSet rs) throws SQLException {
                Map<String, Object> imageSize = new HashMap<>();
                if (rs.next()) {
                    imageSize.put("imageWidth", rs.getInt(FIMAGEWIDTH));
                    imageSize.put("imageHeight", rs.getInt(FIMAGEHEIGHT));
                    imageSize.put("imageName", rs.getString(FIMAGENAME));
                }
                return imageSize;
            }
        });
    }

    /**
     * Lists every preset-owned image across all categories in no specified order. Unlike the other
     * list methods, it neither checks the stored file nor sets the preset flag.
     */
    public List<ImageModel> getAllPresetImage() throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FTHUMBNAILFILENAME, FCATEGORYID, FIMAGEFILENAME, FIMAGENAME, FIMAGEWIDTH, FIMAGEHEIGHT FROM T_QING_IMGLIB_IMG_INFO WHERE FUSERID=?", new Object[] { IntegratedHelper.getPresetUserId() }, new ResultHandler<List<ImageModel>>() {
            @Override
            public List<ImageModel> handle(ResultSet rs) throws SQLException {
                List<ImageModel> imageInfos = new ArrayList<>(10);
                while (rs.next()) {
                    ImageModel imageInfo = new ImageModel();
                    imageInfo.setCategoryId(rs.getString(FCATEGORYID));
                    imageInfo.setId(rs.getString(FID));
                    imageInfo.setImageFileName(rs.getString(FIMAGEFILENAME));
                    imageInfo.setImageName(rs.getString(FIMAGENAME));
                    imageInfo.setThumbnailFileName(rs.getString(FTHUMBNAILFILENAME));
                    imageInfo.setImageWidth(rs.getInt(FIMAGEWIDTH));
                    imageInfo.setImageHeight(rs.getInt(FIMAGEHEIGHT));
                    imageInfos.add(imageInfo);
                }
                return imageInfos;
            }
        });
    }

    /**
     * Looks up an image by stored file name and fills id, category, names and thumbnail, plus
     * hasContent from a file-store check and preset from the owner. Returns null when no row
     * matches.
     */
    public ImageModel getImageModelByImageFileName(String imageFileName) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FUSERID, FCATEGORYID, FIMAGENAME, FIMAGEWIDTH, FIMAGEHEIGHT, FIMAGEFILENAME, FTHUMBNAILFILENAME FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGEFILENAME = ?", new Object[] { imageFileName }, new ResultHandler<ImageModel>() {
            @Override
            public ImageModel handle(ResultSet rs) throws SQLException {
                ImageModel imageModel = null;
                if (rs.next()) {
                    imageModel = new ImageModel();
                    imageModel.setId(rs.getString(FID));
                    imageModel.setCategoryId(rs.getString(FCATEGORYID));
                    imageModel.setImageName(rs.getString(FIMAGENAME));
                    imageModel.setImageFileName(rs.getString(FIMAGEFILENAME));
                    boolean exists = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, imageModel.getImageFileName()).exists();
                    imageModel.setHasContent(exists);
                    imageModel.setThumbnailFileName(rs.getString(FTHUMBNAILFILENAME));
                    imageModel.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FUSERID")));
                }
                return imageModel;
            }
        });
    }

    /**
     * Resolves the category path with the visibility rule, then returns the file name of the image
     * called imageName in that leaf category. Returns null when the path or the image is missing.
     */
    public String getImageFileNameByFullPath(boolean isPublic, String categoryName, final String imageName, String userId) throws AbstractQingIntegratedException, SQLException {
        ImageCategory imageCategory = getCategoryByFullName(isPublic, categoryName, userId);
        if (imageCategory == null) {
            return null;
        }
        Object[] param = new Object[2];
        param[0] = imageName;
        param[1] = imageCategory.getId();
        String sql = "SELECT IMAGE.FID, IMAGE.FCATEGORYID, IMAGE.FIMAGENAME, IMAGE.FIMAGEFILENAME, IMAGE.FTHUMBNAILFILENAME, IMAGE.FIMAGEWIDTH, IMAGE.FIMAGEHEIGHT FROM T_QING_IMGLIB_IMG_INFO IMAGE WHERE IMAGE.FIMAGENAME = ? AND IMAGE.FCATEGORYID = ?";
        return dbExcuter.query(sql, param, new ResultHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws SQLException {
                String imageFileName = null;
                if (rs.next()) {
                    imageFileName = rs.getString(FIMAGEFILENAME);
                }
                return imageFileName;
            }
        });
    }

    /**
     * Same as the boolean overload, but each path segment must carry exactly the given type code
     * instead of the plain-or-gallery pair.
     */
    public String getImageFileNameByFullPath(CategoryTypeEnum categoryType, String categoryName, final String imageName, String userId) throws AbstractQingIntegratedException, SQLException {
        ImageCategory imageCategory = getCategoryByFullName(categoryType, categoryName, userId);
        if (imageCategory == null) {
            return null;
        }
        Object[] param = new Object[2];
        param[0] = imageName;
        param[1] = imageCategory.getId();
        String sql = "SELECT IMAGE.FID, IMAGE.FCATEGORYID, IMAGE.FIMAGENAME, IMAGE.FIMAGEFILENAME, IMAGE.FTHUMBNAILFILENAME, IMAGE.FIMAGEWIDTH, IMAGE.FIMAGEHEIGHT FROM T_QING_IMGLIB_IMG_INFO IMAGE WHERE IMAGE.FIMAGENAME = ? AND IMAGE.FCATEGORYID = ?";
        return dbExcuter.query(sql, param, new ResultHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws SQLException {
                String imageFileName = null;
                if (rs.next()) {
                    imageFileName = rs.getString(FIMAGEFILENAME);
                }
                return imageFileName;
            }
        });
    }

    /**
     * 老的按照名称查询model的方法
     */
    @Deprecated
    public ImageModel loadModelByImageNameAndCategoryName(String categoryName, String imageName, String userId) throws AbstractQingIntegratedException, SQLException {
        // Matches the category by bare FNAME only, not by path or parent, and filters images by
        // owner. When several categories share the name, the first joined row wins.
        return dbExcuter.query("SELECT IMGINFO.FID, IMGINFO.FCATEGORYID, IMGINFO.FIMAGENAME, IMGINFO.FIMAGEWIDTH, IMGINFO.FIMAGEHEIGHT, IMGINFO.FIMAGEFILENAME, IMGINFO.FTHUMBNAILFILENAME FROM T_QING_IMGLIB_IMG_INFO IMGINFO LEFT JOIN T_QING_IMGLIB_CATEGORY CATEGORY ON IMGINFO.FCATEGORYID = CATEGORY.FID WHERE CATEGORY.FNAME = ? AND IMGINFO.FIMAGENAME = ? AND IMGINFO.FUSERID = ?", new Object[] { categoryName, imageName, userId }, new ResultHandler<ImageModel>() {
            @Override
            public ImageModel handle(ResultSet rs) throws SQLException {
                ImageModel imageModel = null;
                if (rs.next()) {
                    imageModel = new ImageModel();
                    imageModel.setId(rs.getString(FID));
                    imageModel.setCategoryId(rs.getString(FCATEGORYID));
                    imageModel.setImageName(rs.getString(FIMAGENAME));
                    imageModel.setImageFileName(rs.getString(FIMAGEFILENAME));
                    imageModel.setThumbnailFileName(rs.getString(FTHUMBNAILFILENAME));
                }
                return imageModel;
            }
        });
    }

    /**
     * Returns the image's namespace, name and category path, or null when no image has this file
     * name. The preset test uses the category's owner, the only FUSERID selected. If the category
     * row is missing, the group name stays null and the namespace is user: getInt reads the null
     * code as 0, and a null owner never equals the preset id.
     */
    public PathModel getPathModel(String imageFileName) throws AbstractQingIntegratedException, SQLException {
        PathModel fullPathModel = dbExcuter.query("SELECT IMGINFO.FIMAGENAME, CATEGORY.FID, CATEGORY.FNAME, CATEGORY.FISPUBLIC, CATEGORY.FUSERID FROM T_QING_IMGLIB_IMG_INFO IMGINFO LEFT JOIN T_QING_IMGLIB_CATEGORY CATEGORY ON IMGINFO.FCATEGORYID = CATEGORY.FID WHERE IMGINFO.FIMAGEFILENAME = ?", new Object[] { imageFileName }, new ResultHandler<PathModel>() {
            @Override
            public PathModel handle(ResultSet rs) throws SQLException {
                PathModel pathModel = null;
                if (rs.next()) {
                    String nameSpace = getNameSpaceByType(rs.getInt(FISPUBLIC));
                    nameSpace = IntegratedHelper.getPresetUserId().equals(rs.getString(FUSERID)) ? NameSpace.system.toPersistance() : nameSpace;
                    pathModel = new PathModel();
                    pathModel.setNameSpace(nameSpace);
                    pathModel.setName(rs.getString("FIMAGENAME"));
                    pathModel.setGroupName(rs.getString(FID));
                }
                return pathModel;
            }
        });
        // groupName temporarily holds the category id from the query; here it is swapped for the
        // full slash path built by getFullCategoryNameById.
        if (fullPathModel != null && fullPathModel.getGroupName() != null) {
            fullPathModel.setGroupName(getFullCategoryNameById(fullPathModel.getGroupName()));
        }
        return fullPathModel;
    }

    /**
     * Splits the path on '/' and resolves it from the root. The first segment is looked up with a
     * null parent, which becomes the root marker, and each later segment is looked up under the id
     * just found. For "a/b" this finds a at the root, then b under a. A missing segment returns
     * null at once, and a blank path returns null without a query.
     */
    public ImageCategory getCategoryByFullName(boolean isPublic, String categoryFullName, String userId) throws AbstractQingIntegratedException, SQLException {
        ImageCategory imageCategory = null;
        if (StringUtils.isBlank(categoryFullName)) {
            return imageCategory;
        }
        String categoryId = null;
        List<String> categoryNames = Arrays.asList(StringUtils.split(categoryFullName, '/'));
        for (int index = 0, length = categoryNames.size(); index < length; index++) {
            imageCategory = getCategoryByNameAndParentId(isPublic, categoryNames.get(index), userId, categoryId);
            if (imageCategory == null) {
                return null;
            }
            categoryId = imageCategory.getId();
        }
        return imageCategory;
    }

    /**
     * Same top-down walk as the boolean overload, but every segment must have exactly
     * categoryType.
     */
    public ImageCategory getCategoryByFullName(CategoryTypeEnum categoryType, String categoryFullName, String userId) throws AbstractQingIntegratedException, SQLException {
        ImageCategory imageCategory = null;
        if (StringUtils.isBlank(categoryFullName)) {
            return imageCategory;
        }
        String categoryId = null;
        List<String> categoryNames = Arrays.asList(StringUtils.split(categoryFullName, '/'));
        for (int index = 0, length = categoryNames.size(); index < length; index++) {
            imageCategory = getCategoryByNameAndParentId(categoryType, categoryNames.get(index), userId, categoryId);
            if (imageCategory == null) {
                return null;
            }
            categoryId = imageCategory.getId();
        }
        return imageCategory;
    }

    /**
     * Looks up one category by exact type, name and parent. For the preset user, or for a private
     * type, only userId's own rows match. For a public type asked by anyone else, rows of every
     * owner except the preset user match, so users share public categories while preset ones stay
     * apart. Only the first matching row is returned.
     */
    public ImageCategory getCategoryByNameAndParentId(CategoryTypeEnum categoryType, String categoryName, String userId, String parentId) throws AbstractQingIntegratedException, SQLException {
        String sql = null;
        boolean isPreset = IntegratedHelper.getPresetUserId().equals(userId);
        Object[] param = new Object[4];
        param[0] = categoryType.getType();
        param[1] = categoryName;
        param[2] = parentId == null ? " " : parentId;
        if (isPreset || !categoryType.isPublic()) {
            param[3] = userId;
            sql = "SELECT FID, FNAME, FUSERID, FORDERID, FISPUBLIC, FPARENTID, FORDERID FROM T_QING_IMGLIB_CATEGORY WHERE FISPUBLIC=? AND FNAME=? AND FPARENTID = ? AND FUSERID=?";
        } else {
            param[3] = IntegratedHelper.getPresetUserId();
            sql = "SELECT FID, FNAME, FUSERID, FORDERID, FISPUBLIC, FPARENTID, FORDERID FROM T_QING_IMGLIB_CATEGORY WHERE FISPUBLIC=? AND FNAME=? AND FPARENTID = ? AND FUSERID<>?";
        }

        return dbExcuter.query(sql, param, new ResultHandler<ImageCategory>() {
            @Override
            public ImageCategory handle(ResultSet rs) throws SQLException {
                ImageCategory category = null;
                if (rs.next()) {
                    category = new ImageCategory();
                    category.setId(rs.getString(FID));
                    category.setName(rs.getString(FCATEGORYNAME));
                    category.setOrder(rs.getInt(FORDERID));
                    category.setPublic(CategoryTypeEnum.isPublic(rs.getString(FISPUBLIC)));
                    category.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString(FUSERID)));
                    category.setGallery(CategoryTypeEnum.isGallery(rs.getString(FISPUBLIC)));
                    category.setParentId(rs.getString(FPARENTID));
                }
                return category;
            }
        });
    }

    /**
     * Same lookup keyed on visibility instead of one type: the flag picks the plain and the
     * gallery code of that visibility, so either kind matches. For example, isPublic false
     * searches the PRIVATE and PRIVATEGALLERY codes among userId's own rows.
     */
    public ImageCategory getCategoryByNameAndParentId(boolean isPublic, String categoryName, String userId, String parentId) throws AbstractQingIntegratedException, SQLException {
        String sql = null;
        boolean isPreset = IntegratedHelper.getPresetUserId().equals(userId);
        Object[] param = new Object[5];
        param[0] = isPublic ? CategoryTypeEnum.PUBLIC.getType() : CategoryTypeEnum.PRIVATE.getType();
        param[1] = isPublic ? CategoryTypeEnum.PUBLICGALLERY.getType() : CategoryTypeEnum.PRIVATEGALLERY.getType();
        param[2] = categoryName;
        param[3] = parentId == null ? " " : parentId;
        if (isPreset || !isPublic) {
            param[4] = userId;
            sql = "SELECT FID, FNAME, FUSERID, FORDERID, FISPUBLIC, FPARENTID, FORDERID FROM T_QING_IMGLIB_CATEGORY WHERE (FISPUBLIC=? OR FISPUBLIC=?) AND FNAME=? AND FPARENTID = ? AND FUSERID=?";
        } else {
            param[4] = IntegratedHelper.getPresetUserId();
            sql = "SELECT FID, FNAME, FUSERID, FORDERID, FISPUBLIC, FPARENTID, FORDERID FROM T_QING_IMGLIB_CATEGORY WHERE (FISPUBLIC=? OR FISPUBLIC=?) AND FNAME=? AND FPARENTID = ? AND FUSERID<>?";
        }

        return dbExcuter.query(sql, param, new ResultHandler<ImageCategory>() {
            @Override
            public ImageCategory handle(ResultSet rs) throws SQLException {
                ImageCategory category = null;
                if (rs.next()) {
                    category = new ImageCategory();
                    category.setId(rs.getString(FID));
                    category.setName(rs.getString(FCATEGORYNAME));
                    category.setOrder(rs.getInt(FORDERID));
                    category.setPublic(CategoryTypeEnum.isPublic(rs.getString(FISPUBLIC)));
                    category.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString(FUSERID)));
                    category.setGallery(CategoryTypeEnum.isGallery(rs.getString(FISPUBLIC)));
                    category.setParentId(rs.getString(FPARENTID));
                }
                return category;
            }
        });
    }

    /**
     * Reassigns images found by stored file name to a new category, name and owner in one
     * statement. Every row sharing that file name changes, and no duplicate-name check is made.
     */
    public void updateImageUserIdByImageFileName(String imageFileName, String categoryId, String newImageName, String toUserId) throws AbstractQingIntegratedException, SQLException {
        Object[] params = new Object[4];
        params[0] = categoryId;
        params[1] = newImageName;
        params[2] = toUserId;
        params[3] = imageFileName;
        dbExcuter.execute("UPDATE T_QING_IMGLIB_IMG_INFO SET FCATEGORYID = ?, FIMAGENAME = ?, FUSERID = ? WHERE FIMAGEFILENAME = ?", params);
    }

    /**
     * Lists the user's file-resource entries of type IMAGELIBRARY, each joined to its image record
     * and that image's category. The left joins keep entries whose image record is gone; IMGID is
     * then null and sourceExist becomes false.
     */
    public List<FileResourceVO> findResourceFileListByUserId(String userId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE, II.FID AS IMGID, "
                + " IC.FNAME AS IMGGROUPNAME, IC.FID AS IMGCATEGORYID, IC.FISPUBLIC "
                + " FROM      (SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE FROM T_QING_FILE_RESOURCE FR "
                + "      WHERE FR.FUSERID = ? AND FR.FFROMTYPE='IMAGELIBRARY' ) FR "
                + " LEFT JOIN T_QING_IMGLIB_IMG_INFO II ON FR.FFROMID=II.FID "
                + " LEFT JOIN T_QING_IMGLIB_CATEGORY IC ON II.FCATEGORYID=IC.FID ";
        return dbExcuter.query(sql, new Object[] { userId }, new ResultHandler<List<FileResourceVO>>() {
            @Override
            public List<FileResourceVO> handle(ResultSet rs) throws SQLException {
                // This local variable, named like the utility class, is a strategy from
                // CustomStrategyRegistrar and hides that class inside the handler. It is used only
                // to format the creation date.
                IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
                List<FileResourceVO> list = new ArrayList<>(10);
                while (rs.next()) {
                    FileResourceVO resourceFile = new FileResourceVO();
                    resourceFile.setFromId(rs.getString("FFROMID"));
                    resourceFile.setDisplayName(rs.getString("FDISPLAYNAME"));
                    resourceFile.setFileSizeNoFormat(rs.getString("FFILESIZE"));
                    // The creation time is kept both as raw epoch milliseconds and as the
                    // strategy's formatted text.
                    long fcreatedate = rs.getTimestamp("FCREATEDATE").getTime();
                    resourceFile.setCreateDate(fcreatedate);
                    String formatDateTime = IntegratedHelper.formatDateTime(new Date(fcreatedate));
                    resourceFile.setCreateDateFormat(formatDateTime);
                    String fromType = rs.getString("FFROMTYPE");
                    resourceFile.setFromType(fromType);
                    boolean isPublic = CategoryTypeEnum.isPublic(rs.getString("FISPUBLIC"));
                    String imgGroupName = rs.getString("IMGGROUPNAME");
                    String imgCategoryId = rs.getString("IMGCATEGORYID");
                    // The shown path is a localized public or private label followed by the
                    // immediate category name only, not the full path. A private image in category
                    // b under a gives the private label plus "/b".
                    String fromPathName = (isPublic ? Messages.getMLS("public", "公共") : Messages.getMLS("private", "个人")) + "/" + imgGroupName;
                    resourceFile.setFromPathName(fromPathName);
                    resourceFile.setFromPath(imgCategoryId);
                    resourceFile.setSourceExist(StringUtils.isNotBlank(rs.getString("IMGID")));
                    list.add(resourceFile);
                }
                return list;
            }
        });
    }

    /**
     * Deletes all listed categories in one statement, with one placeholder per id in the IN list;
     * three ids give "FID in (?,?,?)". An empty list returns before any SQL is built, so an empty
     * IN list never reaches the executor.
     */
    public void deleteCategories(List<String> newCreatedCategories) throws SQLException, AbstractQingIntegratedException {
        if (CollectionUtils.isEmpty(newCreatedCategories)) {
            return;
        }
        StringBuilder sqlInQuestionBuilder = new StringBuilder();
        sqlInQuestionBuilder.append("?");
        for (int i = 1; i < newCreatedCategories.size(); i++) {
            sqlInQuestionBuilder.append(",?");
        }
        String sql = "DELETE FROM T_QING_IMGLIB_CATEGORY WHERE FID in (#1)";
        sql = sql.replace("#1", sqlInQuestionBuilder);
        dbExcuter.execute(sql, newCreatedCategories.toArray());
    }
}
