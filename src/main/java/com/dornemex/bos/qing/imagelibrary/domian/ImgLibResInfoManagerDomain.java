/*
 * Plugs the image library into resource management for the current context user. It builds the SQL
 * that lists this user's image-library file resources, and the SQL's FROMPATH column joins image
 * id, category name and category id. For each resulting resource, handleConcatInfo turns those
 * parts into a display path prefixed with preset, public/personal and gallery/uploaded labels. It
 * also fetches the user's resource files through the DAO. The schedule-related hooks build no SQL,
 * and the schedule list method returns null.
 */
package com.dornemex.bos.qing.imagelibrary.domian;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.imagelibrary.dao.ImageLibraryDao;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategory;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.resource.domain.IResInfoManagerDomain;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ImgLibResInfoManagerDomain implements IResInfoManagerDomain {
	
	private IDBExcuter dbExcuter;
	private QingContext qingContext;
	/**
	 * Created on first use by getImageLibraryDao and then reused, so every DAO call shares the
	 * same executor.
	 */
	private ImageLibraryDao imageLibraryDao;

	public ImgLibResInfoManagerDomain(
			QingContext qingContext, IDBExcuter dbExcuter,
			ITransactionManagement tx) {
		this.dbExcuter = dbExcuter;
		this.qingContext = qingContext;
	}

	/**
	 * Builds the DAO from the executor given to the constructor the first time it is needed.
	 */
	private ImageLibraryDao getImageLibraryDao() {
		if (imageLibraryDao == null) {
			imageLibraryDao = new ImageLibraryDao(dbExcuter);
		}
		
		return imageLibraryDao;
	}

	@Override
	public void buildFileUsageQuerySQL(String searchText,
			List<String> sqlList, List<String> searchTextList) {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE, ");
		sqlBuilder.append(" TO_CHAR((ISNULL(II.FID,'') || '/' || ISNULL(IC.FNAME,'') || '/' || ISNULL(IC.FID,''))) AS FROMPATH ");
		sqlBuilder.append(" FROM (SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE FROM T_QING_FILE_RESOURCE FR WHERE FR.FUSERID = ");
		// The user id is written straight into the SQL text, so the statement always covers only
		// the current context user's resources.
		sqlBuilder.append(" '").append(qingContext.getUserId()).append("' ");
		
		// Kept apart because it closes the inner subquery, so the optional name filter must be
		// appended before it, inside the subquery.
		StringBuilder sqlBuilderOfEnd = new StringBuilder();
		sqlBuilderOfEnd.append(" AND FR.FFROMTYPE='IMAGELIBRARY' ) FR ");
		sqlBuilderOfEnd.append(" LEFT JOIN T_QING_IMGLIB_IMG_INFO II ON FR.FFROMID=II.FID ");
		sqlBuilderOfEnd.append(" LEFT JOIN T_QING_IMGLIB_CATEGORY IC ON II.FCATEGORYID=IC.FID ");
		
		// A blank search adds no filter and no parameter, so searchTextList grows by one entry
		// only when there is a placeholder to match it. For example, "logo" binds "%LOGO%", a
		// case-insensitive substring match.
		if(StringUtils.isNotBlank(searchText)){
			sqlBuilder.append(" AND (UPPER(FR.FDISPLAYNAME) LIKE ?)");
			searchTextList.add("%" + searchText.toUpperCase() + "%");
		}
		
		sqlBuilder.append(sqlBuilderOfEnd);
		sqlList.add(sqlBuilder.toString());
	}

	@Override
	public void buildScheduleRecordQuerySQL(List<String> sqlList,
			List<Date> dateList) {}

	@Override
	public void processAllScheduleExecuteListQuerySQL(List<String> sqlList,
			List<Object> paramList, String searchText, Integer currentStatus,
			Integer currentScheduleType, Long startDateTimeStamp,
			Long endDateTimeStamp) {}
	
	@Override
	public void handleConcatInfo(FileResourceVO fileResourceVO) {
		String concatInfo = fileResourceVO.getConcatInfo();
		// Positions follow the FROMPATH column order: image id, category name, category id.
		final int IMAGE_ID_INDEX = 0;
		final int IMAGE_GROUP_NAME_INDEX = 1;
		final int IMAGE_CATEGORY_ID_INDEX = 2;
		String[] infos = StringUtils.splitConcatInfos(concatInfo);
		fileResourceVO.setFromPathName(infos[IMAGE_GROUP_NAME_INDEX]);
		fileResourceVO.setFromPath(infos[IMAGE_CATEGORY_ID_INDEX]);
		// An empty image id means the LEFT JOIN found no image row, so the source counts as
		// missing.
		fileResourceVO.setSourceExist(StringUtils.isNotBlank(infos[IMAGE_ID_INDEX]));
		
		if(StringUtils.isNotBlank(infos[IMAGE_ID_INDEX])){
			try {
				ImageModel imageModel = getImageLibraryDao().getImageById(infos[IMAGE_ID_INDEX]);
				String fullCategoryName = getImageLibraryDao().getFullCategoryNameById(imageModel.getCategoryId());
				
				// A preset category gets one label ("preset"); others get two, public or personal
				// and then gallery or uploaded. For example, a public uploaded category gives
				// common/uploadedByUsers/full name.
				ImageCategory category = getImageLibraryDao().getCategoryByFid(imageModel.getCategoryId());
				if (category.isPreset()) {
					fullCategoryName = Messages.getMLS("preset", "预置", Messages.ProjectName.QING_THEME) + "/" + fullCategoryName;
				} else {
					String prefix0;
					if (category.isPublic()) {
						prefix0 = Messages.getMLS("common", "公共", Messages.ProjectName.QING_THEME);
					} else {
						prefix0 = Messages.getMLS("personal", "个人", Messages.ProjectName.QING_THEME);
					}
					String prefix1;
					if (category.isGallery()) {
						prefix1 = Messages.getMLS("downloaded", "来自云素材", Messages.ProjectName.QING_THEME);
					} else {
						prefix1 = Messages.getMLS("uploadedByUsers", "上传的图片", Messages.ProjectName.QING_THEME);
					}
					fullCategoryName = prefix0 + "/" + prefix1 + "/" + fullCategoryName;
				}
				
				fileResourceVO.setFromPathName(fullCategoryName);
			} catch (Exception e) {
				LogUtil.error("search full path error", e);
			}
		}
	}

	@Override
	public List<FileResourceVO> findResourceFileListByUserId() throws AbstractQingIntegratedException, ResourceManagementException {
		try {
			return getImageLibraryDao().findResourceFileListByUserId(qingContext.getUserId());
		} catch (SQLException e) {
			// SQL errors reach callers wrapped as a ResourceManagementException.
			throw new ResourceManagementException(e);
		}
	}

	@Override
	public List<ScheduleExecuteVO> findScheduleExecuteListByUserId(Date dateMin,
            Date dateMax)
			throws AbstractQingIntegratedException, ResourceManagementException {
		return null;
	}

}
