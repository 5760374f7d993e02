/*
 * Manages an image library of categorized images, both for the current user and for shared
 * namespaces: listing and maintaining categories, uploading images with a PNG thumbnail, renaming,
 * moving, deleting, zip import and export, and joining uploaded gallery chunks. The transaction
 * manager, DB executor and context must be injected through the setters before any other call,
 * because the DAO, the import/export domain and the path/id handler are built lazily from them.
 * Mutating methods check public-category permission, open a required transaction, change rows
 * through the DAO, rewrite stored references to an image between its persistent file name and a
 * textual path, and delete files. On failure they mark rollback, and they end the transaction in a
 * finally block. Operation-log entries are written after the transaction has ended, while holding
 * the monitor of the shared log constant they configure.
 */
package com.dornemex.bos.qing.imagelibrary.domian;

import com.dornemex.bos.qing.common.Messages;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.ref.ISwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.filesystem.exception.QingFileStorageLimitException;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.imagelibrary.dao.ImageLibraryDao;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryDuplicateNameException;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryNotEmptyException;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryNotFoundException;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryPermissionException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageAccessException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageDuplicateNameException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageFileSizeLimitException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageNotFoundException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageTypeException;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;
import com.dornemex.bos.qing.imagelibrary.exception.SelectedImagesNotExistException;
import com.dornemex.bos.qing.imagelibrary.imexport.PackageMeta;
import com.dornemex.bos.qing.imagelibrary.imexport.model.ImportImageVO;
import com.dornemex.bos.qing.imagelibrary.imexport.model.ImportResult;
import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;
import com.dornemex.bos.qing.imagelibrary.imexport.model.Picture;
import com.dornemex.bos.qing.imagelibrary.model.CategoryTypeEnum;
import com.dornemex.bos.qing.imagelibrary.model.GalleryUploadBuffer;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategory;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.imagelibrary.model.ImageType;
import com.dornemex.bos.qing.imagelibrary.oplog.ImageLibOpLog;
import com.dornemex.bos.qing.imagelibrary.reference.PictureSwitchPathAndIdHandler;
import com.dornemex.bos.qing.imagelibrary.util.ImageTypeUtil;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.OpLogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class ImageLibraryDomain {
    /**
     * Injected collaborators; each must be set before the first lazy getter call, because the
     * helpers built by those getters keep the values present at that moment.
     */
    protected IDBExcuter dbExcuter;
    protected ITransactionManagement tx;
    protected QingContext context;
    /**
     * Built on first use by getImageLibraryDao from dbExcuter, then reused for the life of this
     * object.
     */
    private ImageLibraryDao imageLibraryDao;
    private PictureImExportDomain pictureImExportDomain;
    private ISwitchPathAndIdHandler switchPathAndIdHandler;

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setQingContext(QingContext qingContext) {
        this.context = qingContext;
    }

    /**
     * Creates the import/export domain once, from the context, tx and dbExcuter held at the first
     * call; setters called later do not reach an instance that already exists.
     */
    private PictureImExportDomain getPictureImExportDomain() {
        if (pictureImExportDomain == null) {
            pictureImExportDomain = new PictureImExportDomain(context, tx, dbExcuter);
        }
        return pictureImExportDomain;
    }

    /**
     * Every DAO access in this class goes through this getter, so all of them share the one
     * instance built from the dbExcuter set at first use.
     */
    protected ImageLibraryDao getImageLibraryDao() {
        if (imageLibraryDao == null) {
            imageLibraryDao = new ImageLibraryDao(dbExcuter);
        }
        return imageLibraryDao;
    }

    /**
     * Public, so callers outside this class can reuse the same PictureSwitchPathAndIdHandler that
     * updateRefFullPath and updateRefToId use.
     */
    public ISwitchPathAndIdHandler getSwitchPathAndIdHandler() {
        if (switchPathAndIdHandler == null) {
            switchPathAndIdHandler = new PictureSwitchPathAndIdHandler(context, tx, dbExcuter);
        }
        return switchPathAndIdHandler;
    }

    /**
     * 更新引用图片持久id为全路径
     */
    public void updateRefFullPath(String categoryName, String imageName, String imageFileName,
            String nameSpace) throws AbstractQingIntegratedException, SQLException {
        // The JSON encoding of this namespace/category/name model is the text handed to the
        // handler for references that hold imageFileName; callers invoke this before deleting that
        // file.
        PathModel pathModel = new PathModel();
        pathModel.setNameSpace(nameSpace);
        pathModel.setGroupName(categoryName);
        pathModel.setName(imageName);
        
        // The shared namespaces (common, system, gallery_common) pass a null user id to the
        // handler, so the replacement is not limited to the current user; any other namespace
        // value, including null, is scoped to context.getUserId().
        boolean isPublic = NameSpace.common.toPersistance().equals(nameSpace)
                || NameSpace.system.toPersistance().equals(nameSpace)
                || NameSpace.gallery_common.toPersistance().equals(nameSpace);
        
        String userId = isPublic ? null : context.getUserId();
        getSwitchPathAndIdHandler().replacePersistentIdToPath(JsonUtil.encodeToString(pathModel), imageFileName, userId);
    }

    /**
     * 更新引用图片地址为持久的id
     */
    public void updateRefToId(String categoryName, String imageName,
            String imageFileName, String nameSpace) throws AbstractQingIntegratedException,
            SQLException {
        // Turns three textual forms of the image's location into the file name, so a reference
        // written in any of them resolves to it: for category "A", image "p.png" and namespace
        // value ns, these are "A/p.png", "ns/A/p.png" and the JSON-encoded path model.
        String fullPath = categoryName + "/" + imageName;
        String fullPathWithNameSpace = nameSpace + "/" + fullPath;
        PathModel pathModel = new PathModel();
        pathModel.setNameSpace(nameSpace);
        pathModel.setGroupName(categoryName);
        pathModel.setName(imageName);
        
        boolean isPublic = NameSpace.common.toPersistance().equals(nameSpace)
                || NameSpace.system.toPersistance().equals(nameSpace)
                || NameSpace.gallery_common.toPersistance().equals(nameSpace);
        
        String userId = isPublic ? null : context.getUserId();
        
        // 替换不带nameSpace的路径
        getSwitchPathAndIdHandler().replacePersistentPathToId(fullPath, imageFileName, userId);
        // 替换带nameSpace的路径
        getSwitchPathAndIdHandler().replacePersistentPathToId(fullPathWithNameSpace, imageFileName,
                userId);
        
        // 替换JSON格式的路径
        getSwitchPathAndIdHandler().replacePersistentPathToId(JsonUtil.encodeToString(pathModel),
                imageFileName, userId);
    }

    /**
     * Any failure of the helper, checked or not, is wrapped in QingImglibException; otherwise the
     * helper's answer is returned unchanged.
     */
    public boolean checkPermission(String appId) throws QingImglibException {
        boolean hasPerm = false;
        try {
            hasPerm = IntegratedHelper.checkImageLibraryPermission(context, appId);

        } catch (Exception e) {
            throw new QingImglibException(e, "Failed to check view permission.");
        }
        return hasPerm;
    }

    /**
     * Calls the throwing variant with isPublic set to true, so a missing public permission
     * surfaces as CategoryPermissionException and becomes false here; a failure of the helper
     * itself still propagates as QingImglibException.
     */
    public boolean checkPublicPermission(String appId) throws QingImglibException {
        try {
            checkPublicPermission(true, appId);
            return true;
        } catch (CategoryPermissionException e) {
            return false;
        }
    }

    /**
     * Returns normally when the caller may act on the target and throws otherwise; a private
     * target is still sent to the helper, so a helper failure is thrown even then.
     */
    public void checkPublicPermission(boolean isPublic, String appId) throws QingImglibException {
        boolean hasPerm = false;
        String userId = context.getUserId();
        // The preset user skips the check entirely and is treated as permitted for public and
        // private categories alike.
        if (userId.equals(IntegratedHelper.getPresetUserId())) {
            return;
        }
        try {
            hasPerm = IntegratedHelper.checkImageLibraryPublicPermission(context, appId);
        } catch (Exception e) {
            throw new QingImglibException(e, "Failed to check public permission.");
        }
        // Rejects only when the target is public and permission is missing; a private target
        // passes whatever the helper answered.
        if (!hasPerm && isPublic) {
            throw new CategoryPermissionException("no permission");
        }

    }

    /**
     * Returns only root categories, with their descendants attached as children. When none exist
     * yet, it creates a default private category, and a default public one for users with public
     * permission.
     */
    public List<ImageCategory> getAllCategory(String userId, String appId)
            throws QingImglibException {
        try {
            List<ImageCategory> categories = getImageLibraryDao().getAllCategory(userId);

            // Indexes by id first, so the second pass can attach each child to its parent whatever
            // order the DAO returned them in.
            Map<String, ImageCategory> categoryHashMap = new HashMap<String, ImageCategory>(10);
            for (ImageCategory category : categories) {
                categoryHashMap.put(category.getId(), category);
            }
            for (ImageCategory category : categories) {
                String parentId = category.getParentId();
                // A category whose non-blank parent id is not in the list is neither attached nor
                // returned as a root, so it drops out of the result.
                if (parentId != null) {
                    ImageCategory parent = categoryHashMap.get(parentId);
                    if (parent != null) {
                        parent.addChild(category);
                    }
                }
            }

            boolean hasPrivateCategory = false;
            boolean hasPublicCategory = false;
            List<ImageCategory> result = new ArrayList<ImageCategory>();

            // Roots are chosen by a blank parent id, so both null and empty parent ids count as
            // roots.
            for (ImageCategory category : categories) {
                if (StringUtils.isBlank(category.getParentId())) {
                    result.add(category);
                }

                // Gallery categories count toward neither flag, and preset public categories do
                // not count as public, so a user who has only gallery or preset categories still
                // gets the defaults below.
                if (!hasPrivateCategory && !category.isGallery() && !category.isPublic()) {
                    hasPrivateCategory = true;
                } else if (!hasPublicCategory && !category.isGallery() && category.isPublic()
                        && !category.isPreset()) {
                    hasPublicCategory = true;
                }
            }
            // 没有个人或公共目录时，生成默认目录
            if (!hasPrivateCategory) {
                // saveOrUpdateCategory runs its own transaction and writes a NEW op-log entry,
                // even though this is a read call; the generated id is stored back so the returned
                // root matches the saved row.
                ImageCategory imageCategory = new ImageCategory(null,
                        Messages.getMLS("defaultCategoryName", "默认目录"), false);
                String fid = saveOrUpdateCategory(userId, imageCategory, appId);
                imageCategory.setId(fid);
                result.add(imageCategory);
            }
            // checkPublicPermission(appId) returns true for the preset user, so that user always
            // gets a default public category when it has no non-preset public one.
            if (!hasPublicCategory && checkPublicPermission(appId)) {
                ImageCategory imageCategory = new ImageCategory(null,
                        Messages.getMLS("defaultCategoryName", "默认目录"), true);
                String fid = saveOrUpdateCategory(userId, imageCategory, appId);
                imageCategory.setId(fid);
                result.add(imageCategory);
            }

            return result;

        } catch (Exception e) {
            // Every failure, including permission errors raised while creating defaults, reaches
            // the caller as QingImglibException.
            throw new QingImglibException(e, "fail to get category.");
        }
    }

    /**
     * Writes the order value of each given category under a per-account lock. It returns how many
     * categories were submitted, not how many rows changed.
     */
    public Integer saveOrderCategory(List<ImageCategory> categories, boolean isPublic, String appId)
            throws AbstractQingIntegratedException, QingImglibException {
        // Permission is checked before the lock is requested, so a refused caller never waits for
        // it.
        checkPublicPermission(isPublic, appId);
        // The lock name ends with the account id, so only reorders within the same account wait on
        // each other.
        ILock transactionLock = LockFactory.createLock("QingTransactionLockSaveOrderImageCategories"
                + context.getAccountId());
        boolean succeed = false;
        try {
            // tryLock is given 30000; a timeout throws inside the try block and is wrapped like
            // any other failure.
            succeed = transactionLock.tryLock(30000L);
            if (!succeed) {
                throw new IntegratedRuntimeException(
                        "Try lock QingTransactionLockSaveOrderImageCategories time out.");
            }
            tx.beginRequired();
            // Builds one parameter row per category as new order value, current time, category id;
            // for example, order 3 for id X gives [3, now, X].
            List<Object[]> paramsList = new ArrayList<Object[]>(16);
            for (ImageCategory imageCategory : categories) {
                Object[] params = new Object[3];
                params[0] = imageCategory.getOrder();
                params[1] = new Date();
                params[2] = imageCategory.getId();
                paramsList.add(params);
            }
            getImageLibraryDao().updateImageCategoryForOrder(paramsList);
            return categories.size();
        } catch (Exception e) {
            tx.markRollback();
            throw new QingImglibException(e, "fail to save category orders.");
        } finally {
            // Unlocks only when tryLock succeeded. An unlock failure is logged instead of thrown,
            // and tx.end sits in the nested finally so it still runs.
            try {
                if (succeed) {
                    transactionLock.unlock();
                }
            } catch (Exception e) {
                LogUtil.error("Save image category fail. Cause: unlock.", e);
            } finally {
                tx.end();
            }
        }
    }

    /**
     * Deletes a category only when it holds no images. For the preset user the check reads the
     * category's preset images; for everyone else it reads by category id.
     */
    public void deleteCategory(String categoryId, String categoryName,
            boolean isPublic, String appId) throws QingImglibException {
        try {
            String userId = context.getUserId();
            List<ImageModel> images = getAllImageOfCategory(categoryId,
                    IntegratedHelper.getPresetUserId().equals(userId));
            // Emptiness is tested before the permission check and before the transaction begins,
            // so a non-empty category is refused without consulting permissions.
            if (!images.isEmpty()) {
                throw new CategoryNotEmptyException("Category is not empty");
            }
            checkPublicPermission(isPublic, appId);
            // The transaction starts only after both the emptiness and permission checks pass.
            tx.beginRequired();
            
            // The category row is read before it is deleted, so its namespace is still available
            // for rewriting references.
            ImageCategory category = getImageLibraryDao().getCategoryByFid(categoryId);
            getImageLibraryDao().deleteCategory(categoryId);
            // 把引用都改为全路径
            for (ImageModel imageInfo : images) {
                String  imagePath =  imageInfo.getImageFileName();
                
                updateRefFullPath(categoryName, imageInfo.getImageName(), imagePath, category.getNameSpace());
               
            }
            // 引用调整完再删除文件
            for (ImageModel imageInfo : images) {
                String  imagePath =  imageInfo.getImageFileName();
                String  thumbnailFileName =  imageInfo.getThumbnailFileName();
             // 删除文件 
                deleteImageFile(imagePath, isPublic);
                deleteImageFile(thumbnailFileName, isPublic);
            }
        } catch (CategoryNotEmptyException e) {
            tx.markRollback();
            throw e;
        } catch (Exception e) {
            tx.markRollback();
            throw new QingImglibException(e, "fail to delete category.");
        } finally {
            tx.end();
        }

        // Logging runs only after a successful delete, since every failure above is rethrown.
        List<String> params = new ArrayList<String>(1);
        params.add(categoryName);
        ImageLibOpLog emptyDir = ImageLibOpLog.EMPTY_DIR;
        // EMPTY_DIR is a shared constant whose scene and parameter text are changed on each call;
        // holding its monitor keeps another thread from changing them between the setters and
        // addLog.
        synchronized (emptyDir) {
            emptyDir.setLogScene(isPublic ? Messages.getMLS("libOpLogImagePublicDir", "公共图片目录")
                    : Messages.getMLS("libOpLogImagePrivateDir", "个人图片目录"));
            emptyDir.setParamsDesc("“$param”");
            OpLogUtil.addLog(new OpLogBO(OpLogActionType.DELETE, emptyDir, params));
        }
    }

    public List<ImageModel> getAllImage(String userId) throws QingImglibException,
            AbstractQingIntegratedException {
        try {
            return getImageLibraryDao().getAllImage(userId);
        } catch (Exception e) {
            throw new QingImglibException(e, "fail to get images.");
        }
    }

    /**
     * isPreset selects the DAO query for preset images. Only SQLException is wrapped; domain
     * exceptions pass through.
     */
    public List<ImageModel> getAllImageOfCategory(String categoryId, boolean isPreset)
            throws QingImglibException, AbstractQingIntegratedException {
        try {
            if (isPreset) {
                return getImageLibraryDao().getAllPresetImageOfCategory(categoryId);
            } else {
                return getImageLibraryDao().getAllImageByCategoryId(categoryId);
            }
        } catch (SQLException e) {
            throw new QingImglibException(e, "fail to get image of category.");
        }
    }

    /**
     * Resolves a slash-separated full path to a stored file name. The first segment is the
     * namespace, followed by a user-name segment only for the user and gallery_user namespaces,
     * then the category segments; the last segment is the image name.
     */
    public String getImageFileNameByFullPath(String imageFullPath)
            throws AbstractQingIntegratedException, SQLException {
        int i = 0;
        // The path needs at least a namespace segment and an image segment, plus a user segment
        // for user namespaces; a shorter array makes the indexing below throw.
        String[] split = imageFullPath.split("/");
        NameSpace nameSpace = NameSpace.getByName(split[i++]);
        boolean isUser = NameSpace.user == nameSpace || NameSpace.gallery_user == nameSpace;
        String userName = isUser ? split[i++] : null;
        // An empty user-name segment, or a namespace without one, falls back to the current user's
        // id; otherwise the name is resolved to an id through IntegratedHelper.
        String userIdByName = StringUtils.isEmpty(userName) ? context.getUserId() : IntegratedHelper.getUserIdByName(userName);
        // Everything between the leading segments and the image name is the category path, joined
        // back with '/'. For example, "<user namespace>/bob/A/B/p.png" gives user "bob", category
        // "A/B" and image "p.png", while "<other namespace>/A/p.png" gives category "A".
        String[] categoryNames = Arrays.copyOfRange(split, i, split.length - 1);
        String categoryName = StringUtils.join(categoryNames, '/');
        String imageName = split[split.length - 1];
        boolean isPreset = NameSpace.system == nameSpace;
        // The system namespace always queries under the preset user id, ignoring the resolved
        // user.
        String userId = isPreset ? IntegratedHelper.getPresetUserId() : userIdByName;
        CategoryTypeEnum categoryType = CategoryTypeEnum.getByNameSpace(nameSpace);
        return  getImageLibraryDao().getImageFileNameByFullPath(categoryType, categoryName, imageName, userId);
    }
    /**
     * 没有nameSpace的接口，按是否公共目录查找图片文件名
     */
    public String getImageFileNameByFullPath(boolean isPublic, String categoryName, String imageName, String userId )
            throws AbstractQingIntegratedException, SQLException {
        return  getImageLibraryDao().getImageFileNameByFullPath(isPublic, categoryName, imageName, userId);
    }
    

    public String getImageFileNameByFullPath(CategoryTypeEnum categoryType, String categoryName, String imageName,
            String userId) throws AbstractQingIntegratedException, SQLException {
        return getImageLibraryDao().getImageFileNameByFullPath(categoryType, categoryName, imageName, userId);
    }

    /**
     * FileNotFoundException is caught before its superclass IOException, so a missing file is
     * reported as ImageNotFoundException and any other read failure as ImageAccessException.
     */
    public byte[] loadImage(String fileName) throws ImageAccessException {
        try {
            byte[] bfile = FileFactory.getFileContent(QingPersistentFileType.IMAGE_LIBRARY,
                    fileName);
            return bfile;
        } catch (FileNotFoundException e) {
            throw new ImageNotFoundException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ImageAccessException(e.getMessage(), e);
        }
    }

    /**
     * Stores an uploaded image and its thumbnail as persistent files and inserts its row, all in
     * one required transaction, then logs a NEW entry.
     */
    public void saveImageInfo(ImageModel imageModel, String appId, boolean bPublic)
            throws AbstractQingIntegratedException, QingImglibException {
        // The row id is generated first so that the original file's resource info can name it as
        // its source id.
        String fId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
        imageModel.setId(fId);
        checkPublicPermission(bPublic, appId);
        // Both file handles use the name as uploaded; a duplicate name is renamed only later,
        // inside saveImageInfoWithNoTX, so the display name on the file can differ from the stored
        // image name.
        IQingFile thumbnailFileNameP = createImageFile(imageModel.getImageName() + "_thumbnail",
                fId, true);
        IQingFile imageFileNameP = createImageFile(imageModel.getImageName(), fId, false);
        // On any failure both persistent files are deleted, so no written file outlives the
        // rolled-back row; the size-limit exception is rethrown as a new
        // ImageFileSizeLimitException wrapping the original.
        try {
            tx.beginRequired();
            saveImageInfoWithNoTX(imageModel, thumbnailFileNameP, imageFileNameP);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            clearFiles(thumbnailFileNameP, imageFileNameP);
            throw e;
        } catch (ImageFileSizeLimitException e) {
            tx.markRollback();
            clearFiles(thumbnailFileNameP, imageFileNameP);
            throw new ImageFileSizeLimitException(e);
        } catch (Exception e) {
            tx.markRollback();
            clearFiles(thumbnailFileNameP, imageFileNameP);
            throw new QingImglibException(e, "fail to save image info.");
        } finally {
            tx.end();
        }
        // Logging is best effort: a failing category-name lookup or addLog is ignored, because the
        // image is already committed.
        try {
            List<String> params = new ArrayList<String>(2);
            params.add(imageModel.getImageName());
            ImageLibOpLog imageDir = ImageLibOpLog.IMAGE_DIR;
            synchronized (imageDir) {
                // IMAGE_DIR is shared by the NEW, EDIT and DELETE image logs, so each site
                // configures it inside the same monitor.
                imageDir.setLogScene(Messages.getMLS("libOpLogImage", "图片"));
                imageDir.setParamsDesc("“$param”");
                // 记录操作日志
                params.add(getImageLibraryDao().getCategoryNameByFid(imageModel.getCategoryId()));
                OpLogUtil.addLog(new OpLogBO(OpLogActionType.NEW, imageDir, params));
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Skips null entries, so callers may pass handles that were never created.
     */
    private void clearFiles(IQingFileUpdater... files) {
        for (IQingFileUpdater file : files) {
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Loads the category and checks public permission against the category's own flag; an unknown
     * id yields CategoryNotFoundException.
     */
    private void checkCategoryPermission(String categoryId, String appId)
            throws QingImglibException {
        ImageCategory category = null;
        try {
            category = getImageLibraryDao().getCategoryByFid(categoryId);
        } catch (SQLException e) {
            throw new QingImglibException(e, "Failed find category.");
        } catch (Exception e) {
            // Non-SQL lookup failures also mark the current transaction for rollback, since
            // moveImage calls this inside its transaction.
            tx.markRollback();
            throw new QingImglibException(e, "fail to update image name.");
        }
        if (category == null) {
            throw new CategoryNotFoundException("Cannot find the category of the current image.");
        }

        checkPublicPermission(category.isPublic(), appId);
    }

    /**
     * Moves an image to another category. It requires permission on both the source and the
     * target, then rewrites references under the target's name and namespace.
     */
    public void moveImage(ImageModel imageModel, String categoryId, String appId)
            throws QingImglibException, AbstractQingIntegratedException {
        try {
            String imageId = imageModel.getId();
            ImageCategory category = getImageLibraryDao().getCategoryByFid(categoryId);
            // Existence is checked with the target category's public flag, before the transaction
            // begins.
            getImageLibraryDao().checkImageExist(imageId, category.isPublic(),
                    context.getUserId());

            tx.beginRequired();
            // 保证要移动目录和当前目录都是有权限的
            checkCategoryPermission(imageModel.getCategoryId(), appId);
            checkCategoryPermission(categoryId, appId);

            String imageName = imageModel.getImageName();
            getImageLibraryDao().moveImage(imageName, imageId, categoryId);
            // References written with the new category's path are turned into the file name, so
            // links made by path after the move resolve to the same image.
            updateRefToId(category.getName(), imageName, imageModel.getImageFileName(),
                    category.getNameSpace());
        } catch (AbstractQingIntegratedException e) {
            // Domain exceptions are rethrown unchanged after rollback; SQL and other unexpected
            // failures are wrapped in QingImglibException.
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new QingImglibException(e, "Fail to move image.");
        } catch (ImageDuplicateNameException e) {
            tx.markRollback();
            throw e;
        } catch (QingImglibException e) {
            tx.markRollback();
            throw e;
        } catch (Exception e) {
            tx.markRollback();
            throw new QingImglibException(e, "Fail to move image.");
        } finally {
            tx.end();
        }

    }

    /**
     * Renames an image within its current category, then logs the old and new names.
     */
    public void renameImage(String imageName, ImageModel imageModel, String appId)
            throws QingImglibException, AbstractQingIntegratedException {
        try {
            String imageId = imageModel.getId();
            String categoryId = imageModel.getCategoryId();
            ImageCategory category = getImageLibraryDao().getCategoryByFid(categoryId);
            // Permission follows the category's flag, so renaming a private image needs no public
            // permission.
            checkPublicPermission(category.isPublic(), appId);
            getImageLibraryDao().checkImageExist(imageId, category.isPublic(),
                    context.getUserId());

            tx.beginRequired();
            getImageLibraryDao().renameImage(imageName, imageId, categoryId);
            String imageFileName = imageModel.getImageFileName();
            // Textual forms built from the new name are converted to the image's file name.
            updateRefToId(category.getName(), imageName, imageFileName, category.getNameSpace());
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new QingImglibException(e, "fail to update image name.");
        } catch (ImageDuplicateNameException e) {
            tx.markRollback();
            throw e;
        } catch (QingImglibException e) {
            tx.markRollback();
            throw e;
        } catch (Exception e) {
            tx.markRollback();
            throw new QingImglibException(e, "fail to update image name.");
        } finally {
            tx.end();
        }

        try {
            // imageModel is never given the new name, so getImageName still returns the old one;
            // the parameters are old name, new name, category name, and failures here are ignored.
            List<String> params = new ArrayList<String>(3);
            params.add(imageModel.getImageName());
            params.add(imageName);
            params.add(getImageLibraryDao().getCategoryNameByFid(imageModel.getCategoryId()));
            ImageLibOpLog imageDir = ImageLibOpLog.IMAGE_DIR;
            synchronized (imageDir) {
                imageDir.setLogScene(Messages.getMLS("libOpLogImage", "图片"));
                imageDir.setParamsDesc(Messages
                        .getMLS("opLogRenameParam", "“$param”名称为“$param”"));
                OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT, imageDir, params));
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Deletes one image, deriving its namespace from the stored path model of its file rather than
     * from the caller.
     */
    public void deleteImage(ImageModel imageModel, String appId) throws QingImglibException,
            AbstractQingIntegratedException {
        String categoryName = null;
        try {
            String imageId = imageModel.getId();
            String imageFileName = imageModel.getImageFileName();
            String thumbnailFileName = imageModel.getThumbnailFileName();
            PathModel pathModel = getImageLibraryDao().getPathModel(imageFileName);
            // A file name with no stored path model is reported as ImageNotFoundException before
            // any change is made.
            if(pathModel == null){
                throw new ImageNotFoundException();
            }
            categoryName = pathModel.getGroupName();
            String nameSpace = pathModel.getNameSpace();
            // Public means common, system or gallery_common; gallery means gallery_user or
            // gallery_common, so gallery_common counts as both.
            boolean isPublic = NameSpace.common.name().equals(nameSpace)
                    || NameSpace.system.name().equals(nameSpace)
                    || NameSpace.gallery_common.name().equals(nameSpace);
            boolean isGallery = NameSpace.gallery_user.name().equals(nameSpace) || NameSpace.gallery_common.name().equals(nameSpace);
            checkPublicPermission(isPublic, appId);
            // Existence is checked for the current user with the derived public flag, before the
            // transaction begins.
            getImageLibraryDao().checkImageExist(imageId, isPublic,
                    context.getUserId());
            // The model is reloaded by id, so the category id and image name used below come from
            // the stored row rather than from the caller.
            imageModel = getImageLibraryDao().getImageById(imageId);
            
            tx.beginRequired();
            
            // Public images are deleted by id alone; private ones only together with the current
            // user's id.
            if (isPublic) {
                getImageLibraryDao().deleteImage(imageId);
            } else {
                getImageLibraryDao().deleteImage(imageId, context.getUserId());
            }

            // 删除当前画廊下的图片，需要把空画廊删除
            if (isGallery) {
                // Removing an image from a gallery also asks the DAO to delete that gallery
                // category if it no longer holds images.
                getImageLibraryDao().deleteNoImageGalleryCategory(imageModel.getCategoryId());
            }

            // 把引用都改为全路径
            updateRefFullPath(categoryName, imageModel.getImageName(), imageFileName,
                    pathModel.getNameSpaceWithSign());

            // 删除缩略图和原图文件
            deleteImageFile(thumbnailFileName, isPublic);
            // Runs after the reference rewrite above, so by the time both files are removed,
            // references have already been switched away from this file name.
            deleteImageFile(imageFileName, isPublic);

        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (QingImglibException e) {
            tx.markRollback();
            throw e;
        } catch (Exception e) {
            tx.markRollback();
            throw new QingImglibException(e, "fail to delete image of category.");
        } finally {
            tx.end();
        }
        // This log is not wrapped in a try block, so a logging failure reaches the caller after
        // the delete has committed.
        List<String> params = new ArrayList<String>(2);
        params.add(imageModel.getImageName());
        params.add(categoryName);
        ImageLibOpLog imageDir = ImageLibOpLog.IMAGE_DIR;
        synchronized (imageDir) {
            imageDir.setLogScene(Messages.getMLS("libOpLogImage", "图片"));
            imageDir.setParamsDesc("“$param”");
            OpLogUtil.addLog(new OpLogBO(OpLogActionType.DELETE, imageDir, params));
        }
    }

    /**
     * Public files are removed with deleteIgnoreUserId, which is not limited to the owning user;
     * private files use the plain delete.
     */
    public void deleteImageFile(String imageFileName, boolean isPublic) {
        IQingFileUpdater file = FileFactory.newFileUpdater(context,
                QingPersistentFileType.IMAGE_LIBRARY, imageFileName);
        if (isPublic) {
            file.deleteIgnoreUserId();
        } else {
            file.delete();
        }
    }

    /**
     * Only creates a persistent file handle; writeImage writes the content later. Thumbnails carry
     * no resource info, while originals record the display name, the image row id as source id and
     * IMAGELIBRARY as source type.
     */
    public IQingFile createImageFile(String imageName, String imageId, boolean thumbnail) {
        IQingFile file = null;
        if (thumbnail) {
            // 缩略图不带资源信息
            file = FileFactory.newPersistentFile(context, null,
                    QingPersistentFileType.IMAGE_LIBRARY);

        } else {
            QingFileResourceInfo resourceInfo = new QingFileResourceInfo();
            resourceInfo.setDisplayName(imageName);
            resourceInfo.setFromId(imageId);
            resourceInfo.setFromType(ResourceFromType.IMAGELIBRARY);
            file = FileFactory.newPersistentFile(context, resourceInfo,
                    QingPersistentFileType.IMAGE_LIBRARY);
        }
        return file;
    }

    /**
     * Swaps an image's stored file for a new one without opening a transaction of its own, so it
     * runs in whatever transaction the caller holds.
     */
    public void updateImageFileNameAndSizeById(ImageModel image, String categoryName,
            boolean isPublic, String appId) throws AbstractQingIntegratedException, SQLException,
            QingImglibException {
        
        // The old row and its category are read before the update, since the old file names and
        // the namespace are needed after the row changes.
        ImageModel oldImage = getImageLibraryDao().getImageById(image.getId());
        ImageCategory category = getImageLibraryDao().getCategoryByFid(oldImage.getCategoryId());
        
        checkPublicPermission(isPublic, appId);
        getImageLibraryDao().updateImageFileNameAndSizeById(image);
        
        String imageName = image.getImageName();
        
        // Order matters. References holding the old file name first become a path, then that path
        // becomes the new file name, so a reference to old file F1 ends up pointing at new file F2
        // before F1 is deleted.
        updateRefFullPath(categoryName, imageName, oldImage.getImageFileName(),
                category.getNameSpace());
        updateRefToId(categoryName, imageName, image.getImageFileName(), category.getNameSpace());
        // The old original and the old thumbnail are both deleted; public ones regardless of
        // owner.
        deleteImageFile(oldImage.getImageFileName(), isPublic);
        deleteImageFile(oldImage.getThumbnailFileName(), isPublic);
    }

    @Deprecated
    public String getCategoryName(String imageFileName)
            throws AbstractQingIntegratedException, QingImglibException {
        try {
            return getImageLibraryDao().getCategoryName(imageFileName);
        } catch (SQLException e) {
            throw new QingImglibException(e, "fail to load category");
        }
    }

    /**
     * 根据引用路径找到图片模型
     */
    public ImageModel getImageModelByImageFileName(String imageFileName) throws AbstractQingIntegratedException, QingImglibException {
        try {
            return getImageLibraryDao().getImageModelByImageFileName(imageFileName);
        } catch (SQLException e) {
            throw new QingImglibException(e, "fail to load image model.");
        }
    }

    /**
     * 加载图片信息
     */
    @Deprecated
    public ImageModel loadImageModel(String imageFileName)
            throws AbstractQingIntegratedException, QingImglibException {
        try {
            return getImageLibraryDao().loadImageModel(imageFileName);
        } catch (SQLException e) {
            throw new QingImglibException(e, "fail to load image name.");
        }
    }

    public Map<String, Object> getImageSize(String imageFileName)
            throws QingImglibException, AbstractQingIntegratedException {
        try {
            return getImageLibraryDao().getImageSize(imageFileName);
        } catch (AbstractQingIntegratedException e) {
            // Domain exceptions pass through unchanged; only SQLException is wrapped.
            throw e;
        } catch (SQLException e) {
            throw new QingImglibException(e, "fail to load image size.");
        }
    }

    /**
     * Does the same work as saveOrUpdateCategory without starting, rolling back or ending a
     * transaction and without an op-log entry, for callers that already hold a transaction.
     */
    public String saveOrUpdateCategoryWithoutTx(String userId, ImageCategory category, String appId)
            throws SQLException, QingImglibException, AbstractQingIntegratedException {
        String categoryId = category.getId();
        String categoryName = category.getName();
        String fId = doSaveOrUpdateCategory(userId, category, categoryId, categoryName, appId);
        return fId;
    }

    private String doSaveOrUpdateCategory(String userId, ImageCategory category,
            String categoryId, String categoryName, String appId) throws SQLException,
            QingImglibException, AbstractQingIntegratedException {
        // Permission follows the category's own public flag.
        checkPublicPermission(category.isPublic(), appId);
        String fId = getImageLibraryDao().saveOrUpdateCategory(userId, category);
        // When the save targets an existing id, or the DAO returned a non-empty id, every image
        // listed under the passed categoryId has the textual forms of its path under the given
        // name converted to its file name. The lookup uses categoryId, not the returned fId.
        if (categoryId != null || !"".equals(fId)) {
            List<ImageModel> imageInfos = getImageLibraryDao().getAllImageByCategoryId(categoryId);
            for (int i = 0; i < imageInfos.size(); i++) {
                ImageModel imageInfo = imageInfos.get(i);
                updateRefToId(categoryName, imageInfo.getImageName(),
                        imageInfo.getImageFileName(), category.getNameSpace());
            }
        }
        return fId;
    }

    /**
     * @param category 在界面上填写好name、isPublic等字段的目录
     */
    public String saveOrUpdateCategory(String userId, ImageCategory category, String appId)
            throws QingImglibException {
        // Saves a new category (null id) or updates an existing one in its own transaction, then
        // logs NEW or EDIT. Permission and duplicate-name exceptions pass through unchanged; other
        // failures are wrapped.
        String categoryId = category.getId();
        String categoryName = category.getName();
        boolean bPublic = category.isPublic();
        String oldName = null;
        String fId = null;
        try {
            // The previous name is read before the update, so the log can show a rename.
            if (categoryId != null) {
                oldName = getImageLibraryDao().getCategoryNameByFid(categoryId);
            }

            tx.beginRequired();
            fId = doSaveOrUpdateCategory(userId, category, categoryId, categoryName, appId);
        } catch (CategoryPermissionException e) {
            tx.markRollback();
            throw e;
        } catch (CategoryDuplicateNameException e) {
            tx.markRollback();
            throw e;
        } catch (Exception e) {
            tx.markRollback();
            throw new QingImglibException(e, "fail to save category.");
        } finally {
            tx.end();
        }

        OpLogActionType opLogActionType = categoryId != null ? OpLogActionType.EDIT
                : OpLogActionType.NEW;
        List<String> params = new ArrayList<String>(2);
        ImageLibOpLog emptyDir = ImageLibOpLog.EMPTY_DIR;
        synchronized (emptyDir) {
            emptyDir.setParamsDesc("“$param”");
            // A rename logs both names with the rename pattern; renaming "A" to "B" gives params
            // ["A", "B"]. A new category, or an edit that keeps the name, logs just the name with
            // the plain pattern.
            if (opLogActionType.equals(OpLogActionType.EDIT) && oldName != null
                    && !oldName.equals(categoryName)) {
                emptyDir.setParamsDesc(Messages.getMLS("opLogRenameParam", "“$param”名称为“$param”"));
                params.add(oldName);
            }
            emptyDir.setLogScene(bPublic ? Messages.getMLS("libOpLogImagePublicDir", "公共图片目录")
                    : Messages.getMLS("libOpLogImagePrivateDir", "个人图片目录"));
            params.add(categoryName);
            OpLogUtil.addLog(new OpLogBO(opLogActionType, emptyDir, params));
        }

        return fId;
    }

    /**
     * Finds a free image name in the target category and writes the thumbnail and the original
     * from the temp upload file. It then inserts the row and converts path references to the new
     * file name; the caller owns the transaction.
     */
    public void saveImageInfoWithNoTX(ImageModel imageModel, IQingFile thumbnailFileNameP,
            IQingFile imageFileNameP) throws AbstractQingIntegratedException, SQLException,
            IOException, ImageTypeException, ImageFileSizeLimitException {
        
        String imageName = imageModel.getImageName();
        // The name must contain a '.'; otherwise lastIndexOf returns -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        int idx = imageName.lastIndexOf('.');
        String imageSubName = imageName.substring(0, idx);
        String imagePrefixName = imageName.substring(idx);
        boolean imageNameDuplicate = getImageLibraryDao().checkImageNameDuplicate(imageName,
                imageModel.getCategoryId());
        // Inserts an increasing counter before the extension until the name is free: if "cat.png"
        // and "cat_1.png" exist, the image is saved as "cat_2.png".
        for (int i = 1; imageNameDuplicate; i++) {
            imageModel.setImageName(imageSubName + "_" + i + imagePrefixName);
            imageNameDuplicate = getImageLibraryDao().checkImageNameDuplicate(
                    imageModel.getImageName(), imageModel.getCategoryId());
        }
        // On entry the model's file name is the temp upload file; writeImage replaces it with the
        // persistent file's name.
        String imageFileName = imageModel.getImageFileName();
        IQingFileVisitor file = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, imageFileName);

        try {
            writeImage(file, imageModel, thumbnailFileNameP, imageFileNameP);
        } catch (QingFileStorageLimitException e) {
            // Storage-quota failures are converted to ImageFileSizeLimitException, which
            // saveImageInfo handles separately.
            throw new ImageFileSizeLimitException(e);
        }

        getImageLibraryDao().saveImageInfo(imageModel);
        // The path model is read only after the insert, under the new persistent file's name.
        PathModel pathModel = getImageLibraryDao().getPathModel(imageFileNameP.getName());
        updateRefToId(pathModel.getGroupName(), imageModel.getImageName(),
                imageFileNameP.getName(), pathModel.getNameSpaceWithSign());
    }

    /**
     * Checks that the upload is an image and records its width and height. It then writes a PNG
     * thumbnail followed by a copy of the original bytes, and stores both file names on the model.
     */
    public void writeImage(IQingFileVisitor file, ImageModel imageModel,
            IQingFile thumbnailFileNameP, IQingFile imageFileNameP) throws IOException,
            ImageTypeException {
        InputStream inputStream = null;
        byte[] thumbnail;
        try {
            // The temp file is opened three times, for type detection, decoding and the raw copy,
            // because each pass consumes its stream; the previous stream is closed before each
            // reopen.
            inputStream = file.getInputStream();
            // 判断文件是否是图片
            ImageType imageType = ImageTypeUtil.getPicType(inputStream);
            // A null type means the content matched no image type known to ImageTypeUtil, so
            // nothing is written.
            if (imageType == null) {
                throw new ImageTypeException();
            }

            CloseUtil.close(inputStream);
            inputStream = file.getInputStream();
            // 读取图片
            BufferedImage bufImg = ImageIO.read(inputStream);
            // 获取原图大小
            imageModel.setImageWidth(bufImg.getWidth());
            imageModel.setImageHeight(bufImg.getHeight());

            thumbnail = zoomImage(bufImg);
            // The thumbnail is written before the original, so a failed second write leaves the
            // thumbnail file behind; saveImageInfo deletes both handles on failure.
            thumbnailFileNameP.write(new CopyWriteCall(new ByteArrayInputStream(thumbnail), false),
                    true);
            imageModel.setThumbnailFileName(thumbnailFileNameP.getName());

            CloseUtil.close(inputStream);
            inputStream = file.getInputStream();
            // 保存原图
            imageFileNameP.write(new CopyWriteCall(inputStream, false), true);
            imageModel.setImageFileName(imageFileNameP.getName());

        } finally {
            CloseUtil.close(inputStream);
        }
    }

    /**
     * Scales the image so its longer side is at most 300 pixels, never enlarging it, and rounds
     * each side up. A 1200x600 image gives factor 0.25 and 300x150; 1000x333 gives 0.3 and 300x100
     * (99.9 rounded up); 200x100 keeps factor 1.0 and its size.
     */
    private static byte[] zoomImage(BufferedImage bufImg) throws IOException {
        ByteArrayOutputStream out;
        int imageWidth = bufImg.getWidth();
        int imageHeight = bufImg.getHeight();
        double zoomMultiple;
        int imageLongerSide = imageWidth >= imageHeight ? imageWidth : imageHeight;

        zoomMultiple = 300.0d / imageLongerSide;

        zoomMultiple = (zoomMultiple > 1.0) ? 1.0 : zoomMultiple;

        int thumbnailWidth = (int) Math.ceil(imageWidth * zoomMultiple);
        int thumbnailHeight = (int) Math.ceil(imageHeight * zoomMultiple);

        // 绘制缩略图
        BufferedImage thumbnail = new BufferedImage(thumbnailWidth, thumbnailHeight,
                BufferedImage.TYPE_INT_ARGB);
        // Drawing into a TYPE_INT_ARGB image keeps transparency, and the result is encoded as PNG
        // whatever the source format.
        Graphics2D g = thumbnail.createGraphics();
        g.drawImage(bufImg, 0, 0, thumbnailWidth, thumbnailHeight, null);
        g.dispose();

        // 使用流将图片存入二进制流
        out = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "png", out);
        return out.toByteArray();
    }

    /**
     * 导出选中的图片
     */
    public String exportSelectedImages(List<String> idList)
            throws AbstractQingIntegratedException, IOException, SQLException,
            SelectedImagesNotExistException {
        List<Picture> pictures = null;
        // Looks up the selected images together with their public flag; a null or empty result
        // throws, so no empty package is written. Returns whatever writeToZip returns.
        pictures = getImageLibraryDao().getImagesAndIsPublicByIds(idList);
        if (pictures != null && !pictures.isEmpty()) {
            PackageMeta packageMeta = new PackageMeta();
            packageMeta.setPictures(pictures);
            return  getPictureImExportDomain().writeToZip(packageMeta);
        } else {
            throw new SelectedImagesNotExistException(Messages.getMLS("selectedImagesNotExist", "选中的图片不存在"));
        }
    }

    /**
     * 导入选中的图片，冲突的图片在结果中返回
     */
    public ImportResult importSelectedImages(List<ImportImageVO> importImages, ZipInputStream zis, String appId) throws QingImglibException {
        // Maps each selected entry to a Picture, carrying the image file name as the picture id,
        // and imports them from the zip in one transaction; conflicts come back as entries of the
        // same shape.
        ImportResult importResult = new ImportResult();
        List<String> successImageIds = new ArrayList<String>(8);
        List<Picture> conflictPictures = new ArrayList<Picture>(8);
        List<Picture> pictures = new ArrayList<Picture>(8);
        for (ImportImageVO importImageVO : importImages) {
            Picture picture = new Picture();
            picture.setNameSpace(importImageVO.getNameSpace());
            picture.setImageName(importImageVO.getImageName());
            picture.setId(importImageVO.getImageFileName());
            picture.setCategoryName(importImageVO.getCategoryName());
            pictures.add(picture);
        }
        try {
            tx.beginRequired();
            // doImportWithoutTx fills conflictPictures and successImageIds in place; both lists
            // are read only after the transaction has ended.
            getPictureImExportDomain().doImportWithoutTx(pictures, conflictPictures, successImageIds , zis, false, appId);
        } catch (QingImglibException e) {
            // A size-limit failure is rethrown with a localized message about insufficient file
            // resources; other domain failures pass through unchanged after rollback.
            if (e instanceof ImageFileSizeLimitException) {
                tx.markRollback();
                throw new ImageFileSizeLimitException(e, Messages.getMLS("imageFileSizeLimit", "文件资源不足，导入失败"));
            } else {
                tx.markRollback();
                throw e;
            }
        } catch (Exception e) {
            tx.markRollback();
            throw new QingImglibException(e, Messages.getMLS("importImagesFailed", "导入图片失败"));
        } finally {
            tx.end();
        }

        // The 10000 bound caps only the initial capacity; the list still grows to hold every
        // conflict.
        List<ImportImageVO> conflictImportImages = new ArrayList<ImportImageVO>(Math.min(conflictPictures.size(), 10000));
        for (Picture picture : conflictPictures) {
            ImportImageVO importImageVO = new ImportImageVO();
            importImageVO.setCategoryName(picture.getCategoryName());
            importImageVO.setImageFileName(picture.getId());
            importImageVO.setImageName(picture.getImageName());
            importImageVO.setNameSpace(picture.getNameSpace());
            conflictImportImages.add(importImageVO);
        }

        // 设置是否全部执行成功了
        importResult.setAllSuccess(conflictPictures.isEmpty());
        importResult.setSuccessfulIds(successImageIds);
        importResult.setConflictImages(conflictImportImages);

        return importResult;
    }

    /**
     * 全局导入图片
     * @param pictures 图片集合对象
     * @param zis zip包
     * @return importResult 导入结果
     * @throws QingImglibException 导入异常
     */
    public ImportResult importAllImages(List<Picture> pictures, ZipInputStream zis, String appId) throws QingImglibException {
        // Follows the same flow as importSelectedImages, for pictures already given as Picture
        // objects.
        ImportResult importResult = new ImportResult();
        List<String> successImageIds = new ArrayList<String>(8);
        List<Picture> conflictPictures = new ArrayList<Picture>(8);
        try {
            tx.beginRequired();
            getPictureImExportDomain().doImportWithoutTx(pictures, conflictPictures, successImageIds, zis, false, appId);
        } catch (QingImglibException e) {
            if (e instanceof ImageFileSizeLimitException) {
                tx.markRollback();
                throw new ImageFileSizeLimitException(e, Messages.getMLS("imageFileSizeLimit", "文件资源不足，导入失败"));
            } else {
                tx.markRollback();
                throw e;
            }
        } catch (Exception e) {
            tx.markRollback();
            throw new QingImglibException(e, Messages.getMLS("importImagesFailed", "导入图片失败"));
        } finally {
            tx.end();
        }

        List<ImportImageVO> conflictImportImages = new ArrayList<ImportImageVO>(Math.min(conflictPictures.size(), 10000));
        for (Picture picture : conflictPictures) {
            ImportImageVO importImageVO = new ImportImageVO();
            importImageVO.setCategoryName(picture.getCategoryName());
            importImageVO.setImageFileName(picture.getId());
            importImageVO.setImageName(picture.getImageName());
            importImageVO.setNameSpace(picture.getNameSpace());
            conflictImportImages.add(importImageVO);
        }

        // 设置是否全部执行成功了
        importResult.setAllSuccess(conflictPictures.isEmpty());
        importResult.setSuccessfulIds(successImageIds);
        importResult.setConflictImages(conflictImportImages);

        return importResult;
    }

    /**
     * 冲突处理
     */
    public boolean conflictHanding(List<ImportImageVO> importImages, ZipInputStream zis, String appId) throws QingImglibException {
        // Files that the import domain records in logFiles during conflict handling are deleted on
        // any failure, so a rolled-back run leaves none of them behind.
        List<IQingFile> logFiles = new LinkedList<IQingFile>();
        try {
            tx.beginRequired();
            return getPictureImExportDomain().conflictHandingWithoutTx(importImages, logFiles, zis, false, appId);
        } catch (QingImglibException e) {
            if (e instanceof ImageFileSizeLimitException) {
                tx.markRollback();
                FileFactory.clearFile(logFiles);
                throw new ImageFileSizeLimitException(e, Messages.getMLS("imageFileSizeLimit", "文件资源不足，导入失败"));
            } else {
                tx.markRollback();
                FileFactory.clearFile(logFiles);
                throw e;
            }
        } catch (Exception e) {
            tx.markRollback();
            FileFactory.clearFile(logFiles);
            throw new QingImglibException(e, Messages.getMLS("importImagesFailed", "导入图片失败"));
        } finally {
            tx.end();
        }
    }
    
    /**
     * Checks only the persistent image-library file store, not any database row.
     */
    public boolean checkImageExist(String imageFileName) {
        IQingFileVisitor file = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, imageFileName);
        boolean exists = file.exists();
        return exists;
    }
    
    /**
     *	单个画廊上传的图片
     *	直接接收base64不用带zip
     *	@return 画廊临时图片地址
     */
    public String uploadGalleryTmpFile(String galleryTmpFile) throws IOException {
        // Decodes the Base64 payload in memory, writes it to a new temporary upload file and
        // returns that file's name.
        IQingFile qingFile = null;
        IQingFileWriter writer = null;
        OutputStream outputStream = null;
        Exception exception = null;
        try {
            byte[] bytes = Base64.decodeBase64(galleryTmpFile);
            qingFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
            writer = qingFile.createWriter();
            outputStream = new BufferedOutputStream(writer.getOutputStream());
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            // The caught IOException is kept so writer.close receives it; on success, close
            // receives null.
            exception = e;
            throw e;
        } finally {
            // The buffered stream is closed before the writer, so its buffered bytes reach the
            // writer first.
            CloseUtil.close(outputStream);
            if (writer != null) {
                writer.close(exception);
            }
        }
        return qingFile.getName();
    }
    
    /**
     *	分段上传的文件，按序号排序之后拼接到第一个文件上
     */
    public String splitJointGalleryTmpFile(List<GalleryUploadBuffer> galleryUploadBuffers) throws IOException {
        // Sorts the chunks by ascending index, then appends every later chunk to the local file of
        // the first. Indices 2, 0, 1 are joined as 0, 1, 2 into the file of chunk 0, whose name is
        // returned. An empty list throws at get(0).
        Collections.sort(galleryUploadBuffers, new Comparator<GalleryUploadBuffer>() {
            @Override
            public int compare(GalleryUploadBuffer o1, GalleryUploadBuffer o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
        IQingFileVisitor visitor = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, galleryUploadBuffers.get(0).getFileName());
        // The first chunk is opened as a local file so it can be appended to directly; the later
        // chunks are read through their visitors.
        File file = visitor.getLocalFileSystemFile();
        OutputStream outputStream = null;
        try {
            // Append mode keeps the first chunk's bytes and adds the rest after them.
            outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            for (int i = 1; i < galleryUploadBuffers.size(); i++) {
                AppendBufferToFirst(outputStream, galleryUploadBuffers.get(i));
            }    
        } finally {
            CloseUtil.close(outputStream);
        }
        return visitor.getName();
    }

    /**
     * Copies one chunk in 1024-byte blocks until read returns no more data, then flushes so its
     * bytes are written out before the next chunk is opened.
     */
    private void AppendBufferToFirst(OutputStream outputStream, GalleryUploadBuffer galleryUploadBuffer)
            throws IOException {
        IQingFileVisitor visitor = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, galleryUploadBuffer.getFileName());
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(visitor.getInputStream());
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } finally {
            CloseUtil.close(inputStream);
        }
    }
}
