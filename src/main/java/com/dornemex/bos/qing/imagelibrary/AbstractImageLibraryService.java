/*
 * Request handlers for an image library: each public method reads string parameters from a map,
 * takes the user id from the shared context, calls the domain object that a subclass supplies, and
 * serializes the outcome to bytes with ResponseUtil. Success values are wrapped in
 * ResponseSuccessWrap, and exceptions become error bytes rather than propagating (except for JSON
 * decoding that runs before a try block). The context, transaction manager and DB executor are
 * injected through setters and must be set before any handler runs, because the lazily built
 * import/export domain captures them. The zip-based import handlers share one sequence: set the
 * IMPORT encryption flag, open the uploaded temp file by a validated name, wrap it in a zip
 * stream, hand the stream to a domain call, then clear the flag and close the stream in finally.
 */
package com.dornemex.bos.qing.imagelibrary;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.stream.QingEncryptedStreamUtil;
import com.dornemex.bos.qing.imagelibrary.domian.ImageLibraryDomain;
import com.dornemex.bos.qing.imagelibrary.domian.PictureImExportDomain;
import com.dornemex.bos.qing.imagelibrary.imexport.model.ImportImageVO;
import com.dornemex.bos.qing.imagelibrary.imexport.model.ImportImageVOList;
import com.dornemex.bos.qing.imagelibrary.imexport.model.ImportResult;
import com.dornemex.bos.qing.imagelibrary.imexport.model.Picture;
import com.dornemex.bos.qing.imagelibrary.model.GalleryUploadBuffer;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategory;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategoryList;
import com.dornemex.bos.qing.imagelibrary.model.ImageList;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipInputStream;

/**
 * 抽象出发布端和设计端服务层公有方法
 * 
 * 
 */
public abstract class AbstractImageLibraryService implements IQingContextable,IDBAccessable{
    /**
     * Request key for a stored image file name; loadImage, getImageModelByImageFileName and
     * checkImageExist read it.
     */
    protected static final String IMAGE_FILE_NAME = "imageFileName";
	private static final String CATEGORY_ID = "categoryId";

	/**
	 * Used both as a request key and as a response map key, so the temp file name returned by
	 * parseFileToImages can be sent back to importSelectedImages and conflictHanding.
	 */
	private static final String CACHE_FILENAME = "cacheFileName";

    /**
     * Injected by setQingContext; handlers read the current user id from it instead of from
     * request parameters.
     */
    protected QingContext context;

    protected ITransactionManagement tx;

    protected IDBExcuter dbExcuter;

    protected ImageLibraryDomain imageLibraryDomain;
    
    /**
     * Built on first use by getPictureImExportDomain; do not read this field directly, since it
     * stays null until that first call.
     */
    private PictureImExportDomain pictureImExportDomain;
    
    /**
     * Request parameter keys shared by most handlers; a missing key yields null from the map,
     * which is passed on to the domain as is.
     */
    private static final String PARAM_KEY_APP_ID = "appId";
	private static final String PARAM_KEY_MODEL = "model";
	private static final String PARAM_KEY_IMAGES = "images";

    @Override
    public void setQingContext(QingContext qingContext) {
        this.context = qingContext;
    }

    @Override
    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    @Override
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }
    
    /**
     * Supplied by each subclass and called once per domain operation, so getAllCategoryAndImage
     * calls it twice within one request.
     */
    protected abstract ImageLibraryDomain getImageLibraryDomain();

    /**
     * 取得图片导入导出的Domain
     * @return
     */
    private PictureImExportDomain getPictureImExportDomain(){
    	// Created once from the context, tx and dbExcuter present at the first call; setter calls
    	// made later are not seen by the cached instance.
    	if(this.pictureImExportDomain == null){
    		this.pictureImExportDomain = new PictureImExportDomain(this.context, this.tx,this.dbExcuter);
    	}
    	return this.pictureImExportDomain;
    }

    /**
     * 上传临时文件名只能是文件夹内的单个文件名
     * @param fileName
     * @return
     */
    private static String checkUploadFileName(String fileName) {
        // Allows only a bare name inside the upload temp folder: "pics.zip" is returned unchanged,
        // while "a/pics.zip", "..\\x", "." or ".." throw IllegalArgumentException. A null name
        // passes through. The callers invoke this inside their try, so the exception becomes an
        // error response.
        if (fileName != null && (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
                || fileName.indexOf('\0') >= 0 || "..".equals(fileName) || ".".equals(fileName))) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        return fileName;
    }

    /**
     * Responds with the boolean permission result for the given app id; any failure is serialized
     * as an error response instead.
     */
    public byte[] checkPermission(Map<String, String> params) {
        try {
            String appId = params.get(PARAM_KEY_APP_ID);
            boolean hasPermission = getImageLibraryDomain().checkPermission(appId);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(hasPermission);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Same shape as checkPermission, but asks the domain for the public-library permission.
     */
    public byte[] checkPublicPermission(Map<String, String> params) {
        try {
            String appId = params.get(PARAM_KEY_APP_ID);
            boolean hasPermission = getImageLibraryDomain().checkPublicPermission(appId);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(hasPermission);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取所有的图片分组
     * 
     * @return
     */
    public byte[] getAllCategory(Map<String, String> params) {
        // The user id is read before the try block, so this lookup runs outside the error
        // handling.
        String userId = this.context.getUserId();
        String appId = params.get(PARAM_KEY_APP_ID);
        try {
            List<ImageCategory> categories = getImageLibraryDomain().getAllCategory(userId, appId);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(categories);
            return ResponseUtil.output(wrap);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    

    /**
     * 通过用户的Id获取所有分组，以及分组所有的图片
     * 
     * @return
     */
    public  byte[] getAllCategoryAndImage(Map<String, String> params) {
        String userId = this.context.getUserId();
        String appId = params.get(PARAM_KEY_APP_ID);
        try {
            List<ImageCategory> categories = getImageLibraryDomain().getAllCategory(userId, appId);
            // Images are fetched by user id only; appId narrows the categories but not this list.
            List<ImageModel> images = getImageLibraryDomain().getAllImage(userId);
            // The response body is a map with the keys "categories" and "images", so the client
            // receives both lists in one call.
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("categories", categories);
            resultMap.put("images", images);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(resultMap);
            return ResponseUtil.output(wrap);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }


    public byte[] saveOrUpdateCategory(Map<String, String> params) {
        // Decoding runs before the try block, so malformed JSON in "model" throws out of this
        // method instead of becoming an error response.
        ImageCategory category = JsonUtil.decodeFromString(params.get(PARAM_KEY_MODEL), ImageCategory.class);
        String appId = params.get(PARAM_KEY_APP_ID);
        String userId = this.context.getUserId();
        try {
            // The domain returns an id string, which becomes the success payload.
            String fId = getImageLibraryDomain().saveOrUpdateCategory(userId, category, appId);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(fId);
            return ResponseUtil.output(wrap);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] saveOrderCategory(Map<String, String> params) {
        // "categories" must decode to an ImageCategoryList; the list order is what the domain
        // saves. Decoding happens outside the try block.
        List<ImageCategory> categories = JsonUtil.decodeFromString(params.get("categories"), ImageCategoryList.class)
                .getImageCategories();
        // parseBoolean gives true only for "true" in any letter case; a missing or other value
        // gives false.
        boolean isPublic = Boolean.parseBoolean(params.get("isPublic"));
        String appId = params.get(PARAM_KEY_APP_ID);
        try {
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(getImageLibraryDomain().saveOrderCategory(categories,
                    isPublic, appId));
            return ResponseUtil.output(wrap);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }


    /**
     * 删除某一分组
     * 
     * @param params
     * @return
     */
    public byte[] deleteCategory(Map<String, String> params) {
        // This literal is the same key as CATEGORY_ID.
        String categoryId = params.get("categoryId");
        String categoryName = params.get("categoryName");
        boolean isPublic = Boolean.parseBoolean(params.get("isPublic"));
        String appId = params.get(PARAM_KEY_APP_ID);
        try {
            getImageLibraryDomain().deleteCategory(categoryId, categoryName, isPublic, appId);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(Boolean.TRUE);
            return ResponseUtil.output(wrap);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取图片流数组
     * 
     * @return
     */
    public byte[] loadImage(Map<String, String> params) {
        String fileName = params.get(IMAGE_FILE_NAME);
        try {
            // On success the raw image bytes are returned without a wrapper, while a failure
            // returns serialized error bytes, so the caller cannot tell the two apart by return
            // type.
            return getImageLibraryDomain().loadImage(fileName);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 删除某一Image
     * 
     * @param params
     * @return
     */
    public byte[] deleteImage(Map<String, String> params) {
        // Decoding happens outside the try block, so a bad "model" value throws to the caller.
        ImageModel imageModel = JsonUtil.decodeFromString(params.get(PARAM_KEY_MODEL), ImageModel.class);
        String appId = params.get(PARAM_KEY_APP_ID);
        // The user id from the context replaces any user id sent in the decoded model.
        imageModel.setUserId(this.context.getUserId());
        try {
            getImageLibraryDomain().deleteImage(imageModel, appId);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 移动图片接口
     * 
     * @param params
     * @return
     */
    public byte[] moveImage(Map<String, String> params) {
        ImageModel imageModel = JsonUtil.decodeFromString(params.get(PARAM_KEY_MODEL), ImageModel.class);
        String groupId = params.get("groupId");
        String appId = params.get(PARAM_KEY_APP_ID);
        try {
            getImageLibraryDomain().moveImage(imageModel, groupId, appId);
            // The success payload is always true; failures come back only through the catch block.
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(true);
            return ResponseUtil.output(wrap);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 重命名图片
     * 
     * @param params
     * @return
     */
    public byte[] renameImage(Map<String, String> params) {
        String newImageName = params.get("imageName");
        // This handler reads the model from "imageModel", not from the "model" key the other
        // handlers use.
        ImageModel imageModel = JsonUtil.decodeFromString(params.get("imageModel"), ImageModel.class);
        String appId = params.get(PARAM_KEY_APP_ID);
        try {
            getImageLibraryDomain().renameImage(newImageName, imageModel, appId);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(Boolean.TRUE);
            return ResponseUtil.output(wrap);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    
    public byte[] saveImageInfo(Map<String, String> params){
    	ImageModel imageModel = JsonUtil.decodeFromString(params.get(PARAM_KEY_MODEL), ImageModel.class);
    	String appId = params.get(PARAM_KEY_APP_ID);
    	boolean bPublic = Boolean.parseBoolean(params.get("isPublic"));
    	String userId = context.getUserId();
    	// A fresh random UUID is set as the thumbnail file name on every call, replacing any value
    	// from the client. The returned model carries it, so the client learns the name from the
    	// response.
    	String thumbnailFileName = UUID.randomUUID().toString();
    	imageModel.setThumbnailFileName(thumbnailFileName);
        imageModel.setUserId(userId);
        try {
            getImageLibraryDomain().saveImageInfo(imageModel, appId, bPublic);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(imageModel);
            return ResponseUtil.output(wrap);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 通过用户的Id获取所有图片集合
     * 
     * @return
     */
    public  byte[] getAllImage(Map<String, String> params) {
        String userId = this.context.getUserId();
        try {
            List<ImageModel> images = getImageLibraryDomain().getAllImage(userId);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(images);
            return ResponseUtil.output(wrap);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 通过category ID获取image
     * 
     * @param params
     * @return
     */
    public  byte[] getAllImageOfCategory(Map<String, String> params) {
        try {
            String categoryId = params.get(CATEGORY_ID);
            // Only the exact lowercase string "true" gives true; unlike parseBoolean elsewhere,
            // "TRUE" gives false.
            boolean isPreset = "true".equals(params.get("isPreset")) ? true : false;
            List<ImageModel> images = getImageLibraryDomain().getAllImageOfCategory(categoryId, isPreset);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(images);
            return ResponseUtil.output(wrap);
        }
        catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    /**
     * 通过imageFileName获取imageModel
     * @param params
     * @return
     */
	public byte[] getImageModelByImageFileName(Map<String, String> params) {
		String imageFileName = params.get(IMAGE_FILE_NAME);
		try {
			// The domain's result for the file name is wrapped as is, whatever value it returns.
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(getImageLibraryDomain().getImageModelByImageFileName(imageFileName));
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
    
    /**
     * 根据选中图片id导出图片
     * @param params
     * @return
     */
    public byte[] exportSelectedImages(Map<String, String> params) {
		// Decoding runs outside the try block; an empty "images" list yields an empty id list for
		// the export call.
		List<ImageModel> images = JsonUtil.decodeFromString(params.get(PARAM_KEY_IMAGES), ImageList.class).getImages();
		try {
			// Ids are collected in the same order as the submitted images.
			List<String> imageIds = new ArrayList<String>(8);
			for (int i=0; i<images.size(); i++) {
				ImageModel imageModel = images.get(i);
				imageIds.add(imageModel.getId());
			}
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(getImageLibraryDomain().exportSelectedImages(imageIds));
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
    
    /**
     * 解析文件
     * @param params
     * @return
     */
    public byte[] parseFileToImages(Map<String, String> params){
    	String fileName = params.get("fileName");
    	ZipInputStream zis = null;
    	try {
			// The flag is set before the zip stream is created so that stream creation sees the
			// IMPORT mode; finally clears it on every exit path.
			QingEncryptedStreamUtil.setEncryptedFlag(QingEncryptedStreamUtil.EncryptedType.IMPORT);
			// The client-supplied name is validated before the upload temp folder is accessed.
			IQingFileVisitor zipFile = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, checkUploadFileName(fileName));
			InputStream in = zipFile.getInputStream();
			zis = QingEncryptedStreamUtil.createZipInputStream(in);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// Parsing goes through the lazily built import/export domain, not through the subclass
			// domain.
			List<Picture> pictures = getPictureImExportDomain().parseFileToImages(zis);
			resultMap.put("pictures", pictures);
			// The cache file name is echoed back so the client can pass it to importSelectedImages
			// or conflictHanding, which reopen the same uploaded file.
			resultMap.put(CACHE_FILENAME, fileName);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(resultMap);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
            return ResponseUtil.output(e);
        } catch (Throwable e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        } finally {
            // Clearing the flag here stops the IMPORT mode from remaining set after this request,
            // whether it succeeded or failed.
            QingEncryptedStreamUtil.clearEncryptedFlag();
            CloseUtil.close(new Closeable[]{zis});
        }
    }

    /**
     * 导入选中图片
     * @param params
     * @return
     */
    public byte[] importSelectedImages(Map<String, String> params){
    	// The file name comes from CACHE_FILENAME, the key parseFileToImages returned it under,
    	// and the zip file is reopened from the start.
    	String fileName = params.get(CACHE_FILENAME);
    	// Decoding runs before the try block, so malformed "images" JSON throws to the caller and
    	// the encryption flag is never set.
    	ImportImageVOList imageVOLists = JsonUtil.decodeFromString(params.get(PARAM_KEY_IMAGES),ImportImageVOList.class);
    	String appId = params.get(PARAM_KEY_APP_ID);
    	List<ImportImageVO> importImages = imageVOLists.getImages();
    	ZipInputStream zis = null;
    	try {
    		QingEncryptedStreamUtil.setEncryptedFlag(QingEncryptedStreamUtil.EncryptedType.IMPORT);
			IQingFileVisitor zipFile = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, checkUploadFileName(fileName));
			InputStream in = zipFile.getInputStream();
			zis = QingEncryptedStreamUtil.createZipInputStream(in);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// Import of the chosen entries goes through the subclass domain, which reads the zip
			// stream directly; the stream is not parsed into pictures first.
			ImportResult importResult = getImageLibraryDomain().importSelectedImages(importImages,zis,appId);
			resultMap.put("importResult", importResult);
			resultMap.put(CACHE_FILENAME, fileName);
			return ResponseUtil.output(new ResponseSuccessWrap(resultMap));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		} catch (Throwable e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        } finally {
            QingEncryptedStreamUtil.clearEncryptedFlag();
            CloseUtil.close(new Closeable[]{zis});
        }
    }

    /**
     * 图片重名处理
     * @param params
     * @return
     */
    public byte[] conflictHanding(Map<String, String> params){
    	String fileName = params.get(CACHE_FILENAME);
    	ImportImageVOList imageVOLists = JsonUtil.decodeFromString(params.get(PARAM_KEY_IMAGES),ImportImageVOList.class);
    	String appId = params.get(PARAM_KEY_APP_ID);
    	List<ImportImageVO> importImages = imageVOLists.getImages();
    	ZipInputStream zis = null;
    	try {
    		QingEncryptedStreamUtil.setEncryptedFlag(QingEncryptedStreamUtil.EncryptedType.IMPORT);
			IQingFileVisitor zipFile = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, checkUploadFileName(fileName));
			InputStream in = zipFile.getInputStream();
			zis = QingEncryptedStreamUtil.createZipInputStream(in);
			// The domain's boolean result is boxed and returned as the success payload.
			return ResponseUtil.output(new ResponseSuccessWrap(Boolean.valueOf(getImageLibraryDomain().conflictHanding(importImages,zis,appId))));
		} catch (Exception e) {
            return ResponseUtil.output(e);
        } catch (Throwable e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        } finally {
            QingEncryptedStreamUtil.clearEncryptedFlag();
            CloseUtil.close(new Closeable[]{zis});
        }
    }

    /**
     * 判断图片文件是否存在
     * @param params
     * @return
     */
    public byte[] checkImageExist(Map<String, String> params){
    	try {
			// Responds with whether the named image file exists, according to the domain.
			String imageFileName = params.get(IMAGE_FILE_NAME);
			boolean exists = getImageLibraryDomain().checkImageExist(imageFileName);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(exists);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
    }
    
    /**
     * 导入图库文件中的全部图片
     */
    @SuppressWarnings("resource")
	public byte[] importGalleryImages(Map<String, String> params){
    	String fileName = params.get("fileName");
    	String appId = params.get(PARAM_KEY_APP_ID);
    	// parseBoolean gives false for a missing value; this value is read but not passed to any
    	// call below.
    	Boolean isPublic = Boolean.parseBoolean(params.get("isPublic"));
    	ZipInputStream zis = null;
		try {
			QingEncryptedStreamUtil.setEncryptedFlag(QingEncryptedStreamUtil.EncryptedType.IMPORT);
			IQingFileVisitor zipFile = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, checkUploadFileName(fileName));
			InputStream in = zipFile.getInputStream();
			zis = QingEncryptedStreamUtil.createZipInputStream(in);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// The same stream is parsed first and then passed to importAllImages, so the import
			// reads on from wherever parsing left the stream. The two calls must keep this order.
			List<Picture> pictures = getPictureImExportDomain().parseFileToImages(zis);
			ImportResult importResult = getImageLibraryDomain().importAllImages(pictures,zis,appId);
			resultMap.put("importResult", importResult);
			// The cache file name is returned with the result, as in the other import handlers.
			resultMap.put(CACHE_FILENAME, fileName);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(resultMap);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
            return ResponseUtil.output(e);
        } catch (Throwable e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        } finally {
            QingEncryptedStreamUtil.clearEncryptedFlag();
            CloseUtil.close(new Closeable[]{zis});
        }
    }
    
    /**
     * 处理上传图库文件
     * @param params
     * @return
     */
    public byte[] uploadGalleryTmpFile(Map<String, String> params){
    	// The "tmpFile" value goes to the domain unchanged; it is not checked with
    	// checkUploadFileName here.
    	String galleryTmpFile = params.get("tmpFile");
    	try {
    		// The domain returns the stored upload file name, which clients later send as
    		// "fileName" to the import handlers.
    		String uploadFileName = getImageLibraryDomain().uploadGalleryTmpFile(galleryTmpFile);
    		ResponseSuccessWrap wrap = new ResponseSuccessWrap(uploadFileName);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    
    /**
     * 处理分段上传文件合并
     * @param params
     * @return
     */
	public byte[] splitJointGalleryTmpFile(Map<String, String> params) {
		String uploadBuffer = params.get("uploadBuffer");
		try {
			// Here decoding happens inside the try block, so malformed "uploadBuffer" JSON becomes
			// an error response.
			List<GalleryUploadBuffer> galleryUploadBuffers = JsonUtil.decodeFromStringToList(uploadBuffer,GalleryUploadBuffer.class);
			// The domain joins the decoded upload segments and returns the resulting file name as
			// the success payload.
			String uploadFileName = getImageLibraryDomain().splitJointGalleryTmpFile(galleryUploadBuffers);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(uploadFileName);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

}
