/*
 * Imports and exports image-library pictures as zip packages. Export writes a "package-meta.xml"
 * entry first and then the resource files. Import reads that entry to get the Picture list, caches
 * every remaining entry as an upload temp file keyed by its file name, and then creates categories
 * and image records one picture at a time through a lazily built ImageLibraryDomain and
 * ImageLibraryDao. Pictures whose name already exists return 2 and are then resolved by a conflict
 * strategy (ignore, overwrite or rename). Persistent files created along the way are collected in
 * a log list so they can be deleted if an exception propagates, and the temp cache is deleted in
 * finally blocks.
 */
package com.dornemex.bos.qing.imagelibrary.domian;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.imagelibrary.dao.ImageLibraryDao;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryDuplicateNameException;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryPermissionException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageFileSizeLimitException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageTypeException;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;
import com.dornemex.bos.qing.imagelibrary.imexport.PackageMeta;
import com.dornemex.bos.qing.imagelibrary.imexport.model.ConflictStrategyEnum;
import com.dornemex.bos.qing.imagelibrary.imexport.model.ImportImageVO;
import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;
import com.dornemex.bos.qing.imagelibrary.imexport.model.Picture;
import com.dornemex.bos.qing.imagelibrary.model.CategoryTypeEnum;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategory;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.imagelibrary.util.ImExportUtil;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Never begins or commits a transaction itself; tx is only handed on to the ImageLibraryDomain it
 * builds.
 */
public class PictureImExportDomain {

    /**
     * Supplies the current user id and is passed to every persistent file this class creates.
     */
    private QingContext qingContext;
    private IDBExcuter dbExcuter;
    private ITransactionManagement tx;

    /**
     * Both collaborators start null and are built on first use by their getters; always reach them
     * through those getters.
     */
    private ImageLibraryDao imageLibraryDao;
    private ImageLibraryDomain imageLibraryDomain;

    public PictureImExportDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter){
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    /**
     * Built once and wired with the same executor, transaction manager and context this instance
     * was constructed with, so all domain calls share them.
     */
    private ImageLibraryDomain getImageLibraryDomain(){
        if (imageLibraryDomain == null) {
            imageLibraryDomain = new ImageLibraryDomain();
            imageLibraryDomain.setDbExcuter(dbExcuter);
            imageLibraryDomain.setTx(tx);
            imageLibraryDomain.setQingContext(qingContext);
        }
        return imageLibraryDomain;
    }

    /**
     * Built once over the same executor used for id generation in saveImportImage.
     */
    private ImageLibraryDao getImageLibraryDao(){
        if (imageLibraryDao == null) {
            imageLibraryDao = new ImageLibraryDao(dbExcuter);
        }
        return imageLibraryDao;
    }

    /**
     * zipInputStream should be closed by caller
     * @param zipInputStream
     * @return map of zip entry file name to cached temp file name
     * @throws IOException
     */
    private static Map<String, String> cacheImportFile(ZipInputStream zipInputStream) throws IOException {
        // Keys are only the last element of each parsed entry path, so two entries with the same
        // file name in different folders share one key and the later entry wins.
        Map<String, String> importFileNameMap = new HashMap<String, String>(16);
        if (zipInputStream != null) {
            ZipEntry zipEntry = null;
            try {
                // getNextEntry moves past any unread data of the previous entry, so each loop
                // reads exactly one entry.
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String[] zipEntryPath = ImExportUtil.parseEntryNameToList(zipEntry.getName());
                    String zipEntryFileName = zipEntryPath[zipEntryPath.length - 1];
                    IQingFile tempFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
                    // ZipInputStream reports end of stream at the end of the current entry, so the
                    // copy holds only this entry's bytes.
                    tempFile.write(new CopyWriteCall(zipInputStream, false), true);
                    importFileNameMap.put(zipEntryFileName, tempFile.getName());
                }
            } catch (IOException e) {
                // Deletes the temp files already cached before rethrowing, so a broken zip leaves
                // no partial cache behind.
                clearImportFile(importFileNameMap);
                throw e;
            }
        }
        return importFileNameMap;
    }

    /**
     * Accepts null so finally blocks can call it even when caching never ran; deletes by temp-file
     * name from the upload area.
     */
    private static void clearImportFile(Map<String, String> importFileNameMap) {
        if (importFileNameMap != null) {
            for (String filename : importFileNameMap.values()) {
                ImExportUtil.deleteFile(filename, QingTempFileType.UPLOAD);
            }
        }
    }

    /**
     * images import without db transaction
     * images need to create category before the image import
     * category should be cached to avoid duplicate naming
     * @see doImportSingleWithoutTx
     * @param pictures
     * @param zis
     */
    public void doImportWithoutTx(List<Picture> pictures, List<Picture> conflictPictures,
                                  List<String> successImageIds, ZipInputStream zis, boolean isPreset, String appId) throws IOException, AbstractQingIntegratedException, SQLException,
            ImageTypeException, ImageFileSizeLimitException, CategoryDuplicateNameException{

        // Collects the persistent files written by saveImportImage so every catch below can delete
        // them.
        List<IQingFile> logFiles = new ArrayList<IQingFile>(8);
        Map<String, String> importImageFileMap = null;
        try {
            // Returns before reading the zip at all; the finally block still runs and
            // clearImportFile tolerates the null map.
            if(pictures == null || pictures.isEmpty()){
                return;
            }
            importImageFileMap = cacheImportFile(zis);
            // Shared across all pictures, so a category path created for one picture is reused by
            // later pictures with the same namespace and path.
            Map<String, ImageCategory> categoryMap = new HashMap<String, ImageCategory>(10);
            for (Picture picture : pictures) {
                // Passes a null file-name map, so the preset-reuse shortcut in
                // doImportSingleWithoutTx is skipped and no old-to-new name mapping is recorded.
                int importResult = doImportSingleWithoutTx(picture,importImageFileMap,logFiles,categoryMap,null,isPreset,appId);
                // A result of 0 (missing entry or cancelled category) puts the picture in neither
                // output list.
                switch (importResult) {
                    // success
                    case 1: {
                        successImageIds.add(picture.getId());
                        break;
                    }
                    // duplicated name
                    case 2: {
                        conflictPictures.add(picture);
                        break;
                    }
                }
            }
        }catch (ImageTypeException ex) {
            // Each catch deletes the logged persistent files and rethrows the same exception
            // unchanged; the temp cache is handled by the finally block.
            FileFactory.clearFile(logFiles);
            throw ex;
        } catch (ImageFileSizeLimitException ex) {
            FileFactory.clearFile(logFiles);
            throw ex;
        } catch (AbstractQingIntegratedException ex) {
            FileFactory.clearFile(logFiles);
            throw ex;
        } catch (SQLException ex) {
            FileFactory.clearFile(logFiles);
            throw ex;
        } catch (IOException ex) {
            FileFactory.clearFile(logFiles);
            throw ex;
        } catch (RuntimeException ex) {
            FileFactory.clearFile(logFiles);
            throw ex;
        } catch (CategoryDuplicateNameException ex) {
            FileFactory.clearFile(logFiles);
            throw ex;
        } finally{
            // Runs on success and on failure, so the upload temp copies never outlive the call.
            clearImportFile(importImageFileMap);
        }
    }

    /**
     * imports a single picture; conflicted images are reported, not imported
     * return value
     * 0 ：cancel
     * 1 ：success
     * 2 : duplicated name
     */
    public int doImportSingleWithoutTx(Picture picture, Map<String,String> importImageFileMap,
                                       List<IQingFile> logFiles, Map<String,ImageCategory> categoryMap,
                                       Map<String,String> newImageFileNameMap,
                                       boolean isPreset, String appId)
            throws IOException, SQLException, AbstractQingIntegratedException, ImageTypeException,
            ImageFileSizeLimitException, CategoryDuplicateNameException {

        String newImageFileName = null;
        String pictureNameSpace = picture.getNameSpace();
        String oldImageFileName = picture.getId();
        // Preset imports are owned by the preset user instead of the caller.
        String userId = isPreset ? IntegratedHelper.getPresetUserId(): qingContext.getUserId();
        String imageName = picture.getImageName();
        String categoryName = picture.getCategoryName();
        String categoryOrderId = picture.getOrderId();

        // A preset import forces the system namespace whatever the picture says; otherwise a null
        // namespace makes the replace call below throw NullPointerException.
        pictureNameSpace = isPreset ? NameSpace.system.toPersistance() : pictureNameSpace;
        // "$" is removed before the name lookup, and an unknown namespace is reported as
        // CategoryDuplicateNameException with a fixed message.
        CategoryTypeEnum categoryType = CategoryTypeEnum.getByNameSpace(NameSpace.getByName(pictureNameSpace.replace("$","")));
        if (categoryType == null){
            throw new CategoryDuplicateNameException("NameSpace type not found");
        }
        boolean isPublic = categoryType.isPublic();
        boolean isGallery = categoryType.isGallery();

        // preset (system namespace) picture
        boolean presetPicture = NameSpace.system.toPersistance().equals(pictureNameSpace);

        // categories are cached per namespace and category path
        String entryName = ImExportUtil.getExportEntryName(picture);
        // Namespace and category path are joined without a separator to form the categoryMap key.
        String categoryKey = pictureNameSpace + categoryName;

        /** import file not exist*/
        if (!importImageFileMap.containsKey(entryName)){
            // The picture's file was not in the zip, so nothing is written and the caller treats
            // it as cancelled.
            return 0;
        }

        // A user importing a system-namespace picture reuses an existing preset image at the same
        // category path and name instead of copying the file. This only happens when the caller
        // passed a map to record the reused name.
        if (presetPicture && !isPreset){  // 用户图片，利用现有的预置之图片
            String presetFileName = getImageLibraryDao().
                    getImageFileNameByFullPath(categoryType, categoryName, imageName, IntegratedHelper.getPresetUserId());
            if (StringUtils.isNotEmpty(presetFileName)
                    && newImageFileNameMap != null) {
                // put 预置图片文件名
                newImageFileNameMap.put(oldImageFileName, presetFileName);
                return 1;
            }
        }

        String imageFileName = importImageFileMap.get(entryName);
        ImageCategory imageCategory = categoryMap.get(categoryKey);

            /*if image category not be imported before, check category is conflicted*/
        if(imageCategory == null){
            // The category path is created level by level. For example, "A/B" with order "3/5"
            // first saves "A" with order 3, then clears the id, sets "A" as parent and saves "B"
            // with order 5. The order string needs at least as many segments as the path and must
            // be numeric; otherwise a runtime exception is raised.
            String[] fullCategoryName = categoryName.split("/");
            String[] fullCategoryOrderId = null;
            if (StringUtils.isNotEmpty(categoryOrderId)){
                fullCategoryOrderId = categoryOrderId.split("/");
            }
            String categoryId = null;
            imageCategory = new ImageCategory();
            // One ImageCategory object is reused for every level; only name, order, id and
            // parentId change between iterations.
            imageCategory.setUserId(userId);
            imageCategory.setPublic(isPublic);
            imageCategory.setGallery(isGallery);
            for (int i = 0;i<fullCategoryName.length;i++){
                imageCategory.setName(fullCategoryName[i]);

                if (fullCategoryOrderId != null){
                    imageCategory.setOrder(Integer.parseInt(fullCategoryOrderId[i]));
                }

                try {
                    // No dbTx
                    categoryId = getImageLibraryDomain().saveOrUpdateCategoryWithoutTx(userId, imageCategory, appId);
                } catch (CategoryDuplicateNameException ex) {
                    // An existing category with this name under the current parent is reused, so
                    // importing into an existing tree merges into it instead of failing.
                    categoryId = getImageLibraryDao()
                            .getCategoryByNameAndParentId(categoryType, fullCategoryName[i],userId,
                                    imageCategory.getParentId()).getId();
                } catch (CategoryPermissionException ex) {
                    // Without permission the picture is cancelled. When a map is supplied it
                    // records the file name of any image already stored at this path, for the
                    // system preset user or the current user.
                    if (newImageFileNameMap != null){
                        userId = NameSpace.system.toPersistance().equals(pictureNameSpace) ?
                                IntegratedHelper.getPresetUserId() : qingContext.getUserId();
                        newImageFileName = getImageLibraryDao().
                                getImageFileNameByFullPath(categoryType, categoryName, imageName, userId);
                        newImageFileNameMap.put(oldImageFileName, newImageFileName);
                    }
                    return 0;
                } catch (QingImglibException ex) {
                    // Any other image-library error cancels only this picture; the loop in the
                    // caller goes on with the next one.
                    return 0;
                }
                // Only the leaf level keeps its id; intermediate ids become the parent of the next
                // level.
                if (i == fullCategoryName.length - 1){
                    imageCategory.setId(categoryId);
                }else{
                    imageCategory.setId(null);
                    imageCategory.setParentId(categoryId);
                }
            }
            // Caches the leaf category so later pictures with the same key skip the database walk
            // above.
            categoryMap.put(categoryKey, imageCategory);
        }


        // A name clash in the target category stops here without writing any file; the caller
        // decides what to do with result 2.
        if (getImageLibraryDao().checkImageNameDuplicate(imageName,imageCategory.getId())){
            return 2;
        }
        /** image file exists and image category is valid
         *  image file can be saved directly
         */
        newImageFileName = saveImportImage(imageCategory, imageName, imageFileName, logFiles, userId);
        // Maps the id from the package to the new stored file name so callers can relink
        // references.
        if (newImageFileNameMap != null){
            newImageFileNameMap.put(oldImageFileName, newImageFileName);
        }
        return 1;
    }


    private String saveImportImage(ImageCategory category, String newImageName, String importFileName,
                                   List<IQingFile> logFiles, String userId)
            throws IOException, ImageTypeException, AbstractQingIntegratedException, SQLException,
            ImageFileSizeLimitException {
        ImageModel image = new ImageModel();
        IQingFile thumbnailFileNameP = null;
        IQingFile imageFileNameP = null;
        try {
            /** set image properties then initiate writing image */
            image.setCategoryId(category.getId());
            // Starts as the temp cache name; the method returns whatever file name the image holds
            // after saveImageInfoWithNoTX has run.
            image.setImageFileName(importFileName);
            image.setImageName(newImageName);
            image.setUserId(userId);

            /** write images from temp files into user file system */

            String fId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
            image.setId(fId);
            // The thumbnail is created without resource info, so the "_thumbnail" display name is
            // not recorded on it.
            thumbnailFileNameP = createImageFile(image.getImageName() + "_thumbnail", fId, true);
            imageFileNameP = createImageFile(image.getImageName(), fId, false);

            /** record created files for cleanup on failure */
            logFiles.add(thumbnailFileNameP);
            logFiles.add(imageFileNameP);

            getImageLibraryDomain().saveImageInfoWithNoTX(image, thumbnailFileNameP, imageFileNameP);
        }catch (RuntimeException ex) {
            // Each catch deletes only this image's two files and rethrows the same exception.
            ImExportUtil.clearFiles(thumbnailFileNameP, imageFileNameP);
            throw ex;
        }catch (IOException ex) {
            ImExportUtil.clearFiles(thumbnailFileNameP, imageFileNameP);
            throw ex;
        } catch (ImageTypeException ex) {
            ImExportUtil.clearFiles(thumbnailFileNameP, imageFileNameP);
            throw ex;
        } catch (AbstractQingIntegratedException ex) {
            ImExportUtil.clearFiles(thumbnailFileNameP, imageFileNameP);
            throw ex;
        } catch (SQLException ex) {
            ImExportUtil.clearFiles(thumbnailFileNameP, imageFileNameP);
            throw ex;
        } catch (ImageFileSizeLimitException ex) {
            ImExportUtil.clearFiles(thumbnailFileNameP, imageFileNameP);
            throw ex;
        }
        return image.getImageFileName();
    }
    /**
     * Thumbnails ignore imageName and imageId; main files are tagged with display name, image id
     * and the image-library source type.
     */
    public IQingFile createImageFile(String imageName, String imageId, boolean thumbnail) {
        IQingFile file = null;
        if(thumbnail) {
            file = FileFactory.newPersistentFile(qingContext, null, QingPersistentFileType.IMAGE_LIBRARY);
        }
        else {
            QingFileResourceInfo resourceInfo = new QingFileResourceInfo();
            resourceInfo.setDisplayName(imageName);
            resourceInfo.setFromId(imageId);
            resourceInfo.setFromType(ResourceFromType.IMAGELIBRARY);
            file = FileFactory.newPersistentFile(qingContext, resourceInfo, QingPersistentFileType.IMAGE_LIBRARY);
        }
        return file;
    }

    public boolean conflictHandingWithoutTx(List<ImportImageVO> importImages, List<IQingFile> logFiles, ZipInputStream zip,
                                         boolean isPreset, String appId)
            throws IOException, QingImglibException, AbstractQingIntegratedException, SQLException {
        Map<String, String> importImageFileMap = null;
        try{
            // Returns false without touching the zip when there is nothing to resolve, and true
            // after all images are handled.
            if (importImages == null || importImages.isEmpty()){
                return false;
            }
            importImageFileMap = cacheImportFile(zip);
            for (ImportImageVO importImage: importImages) {
                // Rebuilds a Picture from the conflict request; its id carries the exported image
                // file name that is used as the mapping key.
                Picture picture = new Picture();
                picture.setCategoryName(importImage.getCategoryName());
                picture.setImageName(importImage.getImageName());
                String nameSpace = importImage.getNameSpace();
                // The request's own preset flag forces the system namespace, separately from the
                // isPreset parameter.
                nameSpace = importImage.isPreset() ? NameSpace.system.toPersistance():nameSpace;
                picture.setNameSpace(nameSpace);
                picture.setId(importImage.getImageFileName());
                // Each image uses its own strategy; the null map means no old-to-new names are
                // returned.
                conflictHandingSingleWithoutTx(picture, importImageFileMap, logFiles,
                        importImage.getConflictStrategy(), null, isPreset, appId);
            }
        }finally {
            clearImportFile(importImageFileMap);
        }
        return true;
    }

    public void conflictHandingSingleWithoutTx(Picture picture, Map<String,String> importImageFileMap,
                                               List<IQingFile> logFiles, int conflictStrategy,
                                               Map<String,String> newImageFileNameMap,
                                               boolean isPreset, String appId)
            throws QingImglibException, AbstractQingIntegratedException, SQLException, IOException {

        String userId = isPreset ? IntegratedHelper.getPresetUserId(): qingContext.getUserId();
        String entryName = ImExportUtil.getExportEntryName(picture);
        String oldFileName = picture.getId();
        String pictureNameSpace = picture.getNameSpace();

        pictureNameSpace = isPreset ? NameSpace.system.toPersistance() : pictureNameSpace;
        String imageName = picture.getImageName();
        String fullCategoryName = picture.getCategoryName();
        // Leaf category name: "A/B" gives "B", and a path without "/" is kept whole because
        // lastIndexOf returns -1.
        String categoryName = fullCategoryName.substring(fullCategoryName.lastIndexOf("/")+1);
        // May be null here because no check follows; only the rename branch guards against it.
        CategoryTypeEnum categoryType = CategoryTypeEnum.getByNameSpace(NameSpace.getByName(pictureNameSpace.replace("$","")));

        /** import file not exist*/
        if (!importImageFileMap.containsKey(entryName)){
            return;
        }

        // Public only for the common, system and gallery_common namespaces; unlike
        // doImportSingleWithoutTx, categoryType.isPublic is not used.
        boolean isPublic = NameSpace.common.toPersistance().equals(pictureNameSpace)
                || NameSpace.system.toPersistance().equals(pictureNameSpace) || NameSpace.gallery_common.toPersistance().equals(pictureNameSpace);

        // The temp cache name of the zip entry still read by the overwrite and save paths.
        String imageFileName = importImageFileMap.get(entryName);

        /** conflict handling */
        /** ignore conflicted file*/
        if(conflictStrategy == ConflictStrategyEnum.IGNORE.value()){
            // Ignore writes nothing; it only looks up the file name already stored at this path
            // for the system preset user or the current user.
            userId = NameSpace.system.toPersistance().equals(pictureNameSpace) ?
                    IntegratedHelper.getPresetUserId() : qingContext.getUserId();
            String newImageFileName = getImageLibraryDomain().getImageFileNameByFullPath(categoryType, fullCategoryName, imageName, userId);
            if(newImageFileNameMap != null){
                newImageFileNameMap.put(oldFileName, newImageFileName);
            }
        }
        /** overwrite, or rename*/
        else{
            // Runs before any category or image is written, so a refused public write changes
            // nothing.
            getImageLibraryDomain().checkPublicPermission(isPublic, appId);

            // Looked up by full path; if it is missing, a category is built from the leaf name
            // alone and saved.
            ImageCategory category = getImageLibraryDao().getCategoryByFullName(categoryType, fullCategoryName, userId);
            if(category == null){
                category = new ImageCategory(null, categoryName, isPublic);
                getImageLibraryDao().saveOrUpdateCategory(userId, category);
            }

            /** over write*/
            if(conflictStrategy == ConflictStrategyEnum.OVERWRITE.value()){
                // Overwrite keeps the existing image record and its id, and writes new persistent
                // files from the cached temp file.
                ImageModel image = getImageLibraryDao().getImageByCategoryIdAndName(imageName,category.getId());
                if(image != null){
                    String fId = image.getId();
                    IQingFileVisitor imageFile = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, imageFileName);

                    IQingFile thumbnailFileNameP = createImageFile(image.getImageName() + "_thumbnail", fId, true);
                    IQingFile imageFileNameP = createImageFile(image.getImageName(), fId, false);
                    /** record created files for cleanup on failure */
                    logFiles.add(imageFileNameP);
                    logFiles.add(thumbnailFileNameP);

                    // Writes the image bytes and thumbnail first, then updates the stored file
                    // name and size on the same record.
                    getImageLibraryDomain().writeImage(imageFile, image, thumbnailFileNameP, imageFileNameP);
                    getImageLibraryDomain().updateImageFileNameAndSizeById(image,categoryName,isPublic,appId);

                    if(newImageFileNameMap != null){
                        // Records the new main file, not the thumbnail, as the replacement name.
                        newImageFileNameMap.put(oldFileName, imageFileNameP.getName());
                    }
                } else {
                    // No image by that name exists in the category, so the cached file is saved as
                    // a new image.
                    String fileName = saveImportImage(category, imageName, imageFileName, logFiles, userId);
                    if(newImageFileNameMap != null){
                        newImageFileNameMap.put(oldFileName, fileName);
                    }
                }
            }
            /** rename image*/
            else if(conflictStrategy == ConflictStrategyEnum.RENAME.value()){
                // Gallery categories reuse the file name already stored at this path instead of
                // saving a copy.
                if (categoryType != null && categoryType.isGallery()){
                    String newImageFileName = getImageLibraryDomain().getImageFileNameByFullPath(categoryType, fullCategoryName, imageName, userId);
                    if(newImageFileNameMap != null){
                        newImageFileNameMap.put(oldFileName, newImageFileName);
                    }
                } else {
                    // Other categories save the cached file as a new image record, passing the
                    // original image name.
                    String fileName = saveImportImage(category, imageName, imageFileName, logFiles, userId);
                    if(newImageFileNameMap != null){
                        newImageFileNameMap.put(oldFileName, fileName);
                    }
                }

            }
        }
    }

    public void doImportAtOnceWithoutTx(List<Picture> pictures, Map<String, String> importImageFileMap, int conflictStrategy,
                                        Map<String, String> newImageFileNameMap, boolean isPreset, String appId)
            throws QingImglibException, AbstractQingIntegratedException, SQLException, IOException {
        // Returns before creating any file; this method never deletes importImageFileMap, which
        // stays owned by the caller.
        if (pictures == null || pictures.isEmpty()){
            return;
        }
        // Fresh per call, so categories are cached only within this batch.
        Map<String, ImageCategory> categoryMap = new HashMap<String, ImageCategory>(10);
        List<IQingFile> logFiles = new ArrayList<IQingFile>(8);
        try{
            for (Picture picture:pictures){
                // Results 0 and 1 need no further action; only 2 falls through to conflict
                // handling.
                int importResult = doImportSingleWithoutTx(picture, importImageFileMap, logFiles, categoryMap,
                        newImageFileNameMap, isPreset, appId);

                switch (importResult) {
                    // duplicated name
                    case 2: {
                        // Resolves the clash immediately with the batch-wide strategy, reading the
                        // same temp file, which is still cached.
                        conflictHandingSingleWithoutTx(picture, importImageFileMap, logFiles, conflictStrategy,
                                newImageFileNameMap, isPreset, appId);
                        break;
                    }
                }
            }
        }catch (QingImglibException ex){
            // Each catch deletes the persistent files written for the whole batch and rethrows the
            // same exception.
            FileFactory.clearFile(logFiles);
            throw ex;
        } catch (AbstractQingIntegratedException ex) {
            FileFactory.clearFile(logFiles);
            throw ex;
        } catch (SQLException ex) {
            FileFactory.clearFile(logFiles);
            throw ex;
        } catch (IOException ex) {
            FileFactory.clearFile(logFiles);
            throw ex;
        }catch (RuntimeException ex){
            FileFactory.clearFile(logFiles);
            throw ex;
        }
    }

    /**
     * Reads only the first zip entry, which must be named exactly "package-meta.xml"; otherwise an
     * empty list is returned and that first entry is skipped by the next getNextEntry.
     */
    public List<Picture> parseFileToImages(ZipInputStream zis) throws IOException, XmlParsingException{
        ZipEntry zipEntry = zis.getNextEntry();
        if (zipEntry != null && zipEntry.getName().equals("package-meta.xml")) {
            PackageMeta packageMeta;
            packageMeta = new PackageMeta();
            // Buffers the whole meta entry in memory and parses it from a byte stream rather than
            // from the zip stream.
            byte[] bytes = ImExportUtil.parseInputStream2Bytes(zis);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            IXmlElement mateXmlElement = XmlUtil.loadRootElement(bis);
            packageMeta.fromXml(mateXmlElement);
            return packageMeta.getPictures();
        }
        return new ArrayList<Picture>(2);
    }

    public void doImportAtOnceWithoutTx(IQingFile zipFile, int conflictStrategy,
                                           boolean isPreset, String appId) throws IOException, QingImglibException, AbstractQingIntegratedException, SQLException, XmlParsingException {
        // Opens its own stream and closes it in finally, unlike the ZipInputStream overloads,
        // which leave closing to the caller.
        InputStream in = zipFile.getInputStream();
        ZipInputStream zis = new ZipInputStream(in);
        Map<String, String> importImageFileMap = null;
        List<Picture> pictures = null;
        try {
            // the package meta is the first entry, so it must be read before the remaining entries are cached
            pictures = parseFileToImages(zis);
            // Caches every entry after the meta entry.
            importImageFileMap = cacheImportFile(zis);
            // Passes a null map, so new file names are not reported back.
            doImportAtOnceWithoutTx(pictures, importImageFileMap, conflictStrategy, null, isPreset, appId);
        }finally{
            // Deletes the temp cache before closing the zip stream and then the underlying input
            // stream.
            clearImportFile(importImageFileMap);
            CloseUtil.close(new Closeable[]{zis, in});
        }
    }

    /**
     * Builds the zip in an export temp file and returns that file's name.
     */
    public String writeToZip(PackageMeta packageMeta) throws IOException {
        IQingFileWriter zipFileWriter = null;
        OutputStream fos = null;
        ZipOutputStream zos = null;
        IQingFile exportFile = null;
        // Holds the failure, if any, so the writer can be closed with it in the finally block.
        Exception exception = null;
        try {
            exportFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
            zipFileWriter = exportFile.createWriter();
            fos = zipFileWriter.getOutputStream();
            zos = new ZipOutputStream(fos);
            // The meta entry must come first, because parseFileToImages reads only the first
            // entry.
            zos.putNextEntry(new ZipEntry("package-meta.xml"));
            XmlUtil.save(packageMeta.toXml(), zos);
            zos.flush();
            // Resource files follow the meta entry in the same stream.
            packageMeta.exportResourcesFile(zos);
            // The name is fixed before finally runs; closing the zip stream there writes its
            // central directory, so the file is complete only after the method returns.
            return exportFile.getName();
        } catch (RuntimeException e) {
            // On failure the partial export file is deleted before rethrowing.
            FileFactory.clearFile(exportFile);
            exception = e;
            throw e;
        } catch (IOException e) {
            FileFactory.clearFile(exportFile);
            exception = e;
            throw e;
        } finally {
            CloseUtil.close(new Closeable[]{zos, fos});
            if (zipFileWriter != null) {
                // Receives the caught exception, or null on success, and is nulled afterwards.
                zipFileWriter.close(exception);
                zipFileWriter = null;
            }
        }
    }
}
