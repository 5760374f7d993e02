/*
 * Converts picture references between a readable path form and the stored image file name that
 * serves as the id, for the reference-switching logic of the base class. Path-to-id lookups go
 * through a domain object, while id-to-path and preset checks go through a DAO. Persistent
 * rewrites hand off to the base class tagged with the picture ref type. Both helpers are built
 * lazily on first use from the context, transaction and executor given to the constructor, then
 * reused for the life of the handler.
 */
package com.dornemex.bos.qing.imagelibrary.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.imagelibrary.dao.ImageLibraryDao;
import com.dornemex.bos.qing.imagelibrary.domian.ImageLibraryDomain;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryPermissionException;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;
import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;
import com.dornemex.bos.qing.imagelibrary.model.CategoryTypeEnum;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.sql.SQLException;

public class PictureSwitchPathAndIdHandler extends AbstractSwitchPathAndIdHandler {

	private ImageLibraryDao imageLibraryDao;
	private ImageLibraryDomain imageLibraryDomain;

	public PictureSwitchPathAndIdHandler(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
		super(context, tx, dbExcuter);
	}

	/**
	 * Created on first use and reused; it shares the handler's executor.
	 */
	private ImageLibraryDao getImageLibraryDao() {
		if (this.imageLibraryDao == null) {
			this.imageLibraryDao = new ImageLibraryDao(this.dbExcuter);
		}
		return this.imageLibraryDao;
	}

	/**
	 * The domain is wired with the same context, transaction and executor as this handler, so its
	 * work runs against the same resources.
	 */
	private ImageLibraryDomain getImageLibraryDomain() {
		if (this.imageLibraryDomain == null) {
			this.imageLibraryDomain = new ImageLibraryDomain();
			this.imageLibraryDomain.setQingContext(this.context);
			this.imageLibraryDomain.setTx(this.tx);
			this.imageLibraryDomain.setDbExcuter(this.dbExcuter);
		}
		return this.imageLibraryDomain;
	}

	@Override
	public String switchRefPathToId(String refPath, String name, String userId) throws AbstractQingIntegratedException, SQLException {
		// A reference owned by the preset user is looked up in the public library; a null userId
		// compares unequal and is treated as private.
		boolean isPublic = (IntegratedHelper.getPresetUserId().equals(userId));
		return getImageLibraryDomain().getImageFileNameByFullPath(isPublic, refPath, name, userId);
	}

	@Override
	public String switchRefIdToPath(String refToId, String userId) throws AbstractQingIntegratedException, SQLException {
		// The path model is serialized to JSON, which is the form the two-argument
		// switchRefPathToId decodes; an id with no stored path yields null.
		PathModel pathModel = getImageLibraryDao().getPathModel(refToId);
		if (pathModel != null) {
			return JsonUtil.encodeToString(pathModel);
		}
		return null;
	}

	@Override
	public void replacePersistentPathToId(String refPath, String refId, String userId) throws SQLException, AbstractQingIntegratedException {
		updateRefPathToId(RefTypeEnum.picture, refPath, refId, userId);
	}

	@Override
	public void replacePersistentIdToPath(String refPath, String refToId, String userId) throws SQLException, AbstractQingIntegratedException {
		updateRefIdToPath(RefTypeEnum.picture, refPath, refToId, userId);
	}

	@Override
	public String createEmptyPath() {
		// Pictures have no empty placeholder path.
		return null;
	}

	@Override
	public boolean RefIsPreset(String refToId) throws AbstractQingIntegratedException, SQLException {
		// An id with no matching image counts as not preset.
		ImageModel imageModel = getImageLibraryDao().getImageModelByImageFileName(refToId);
		if (imageModel != null) {
			return imageModel.isPreset();
		}
		return false;
	}

	@Override
	public String switchRefPathToId(String fullPath, String userId) throws AbstractQingIntegratedException, SQLException {
		// fullPath must be the JSON form of a PathModel, as produced by switchRefIdToPath.
		PathModel pathModel = (PathModel) JsonUtil.decodeFromString(fullPath, PathModel.class);
		try {
			// For the system name space, a caller with public permission under "qing" resolves the
			// image as the preset user, so the lookup hits the public library. A failed or denied
			// check only logs a warning and keeps the original userId.
			if (NameSpace.system.toPersistance().equals(pathModel.getNameSpaceWithSign())) {
				if (getImageLibraryDomain().checkPublicPermission("qing")) {
					userId = IntegratedHelper.getPresetUserId();
				}
			}
		} catch (CategoryPermissionException e) {
			LogUtil.warn("没有权限导入图片：" + fullPath + "...");
		} catch (QingImglibException e) {
			LogUtil.warn("图片权限检查失败：" + fullPath + "...");
		}
		// The name space picks the category: for example "common" gives PUBLIC. An unrecognized
		// name space leaves categoryType null, and that null is passed on to the lookup.
		CategoryTypeEnum categoryType = CategoryTypeEnum.getByNameSpace(NameSpace.getByName(pathModel.getNameSpace()));
		return getImageLibraryDomain().getImageFileNameByFullPath(categoryType, pathModel.getGroupName(), pathModel.getName(), userId);
	}

}
