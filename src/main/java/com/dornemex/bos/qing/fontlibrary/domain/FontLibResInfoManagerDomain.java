/*
 * Supplies file-usage SQL and source details for files uploaded through the font library. The
 * query built here joins the current user's font-library file resources to font resource and font
 * rows, and packs font id, creator id and font code into one FROMPATH column; handleConcatInfo
 * later splits that text back into the source path and name. Schedule-related hooks add no SQL and
 * the two finders return empty lists.
 */
package com.dornemex.bos.qing.fontlibrary.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.resource.domain.IResInfoManagerDomain;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 字体库上传文件的资源信息处理，关联字体表获取文件来源
 */

public class FontLibResInfoManagerDomain implements IResInfoManagerDomain {
    private IDBExcuter dbExecutor;
    private QingContext qingContext;
    private ITransactionManagement tx;

    public FontLibResInfoManagerDomain(QingContext qingContext, IDBExcuter dbExecutor, ITransactionManagement tx) {

        this.dbExecutor = dbExecutor;
        this.qingContext = qingContext;
        this.tx = tx;
    }

    @Override
    public void buildFileUsageQuerySQL(String searchText, List<String> sqlList, List<String> searchTextList) {

        StringBuilder sqlMainPart = new StringBuilder();
        // FROMPATH is font id, creator id and code joined by '/', each part empty when the left
        // joins find no font; e.g. font f1 by u1 with code Arial gives f1/u1/Arial.
        sqlMainPart.append("SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE, ")
                .append(" TO_CHAR(ISNULL(QFL.FID, '') || '/' || ISNULL(QFL.FCREATORID, '') || '/' || ISNULL(QFL.FCODE, '')) AS FROMPATH")
                .append(" FROM (SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE")
                .append(" FROM T_QING_FILE_RESOURCE FR WHERE FR.FUSERID = '").append(qingContext.getUserId()).append("'");
        // Starts with the FFROMTYPE filter and the closing parenthesis of the derived table, so it
        // has to be appended after any search clause.
        StringBuilder sqlJoinPart = new StringBuilder();
        sqlJoinPart.append(" AND FR.FFROMTYPE = '").append(ResourceFromType.FONTLIBRARY.name()).append("') FR")
                .append(" LEFT JOIN T_QING_FONT_RESOURCE QFR ON QFR.FID = FR.FFROMID")
                .append(" LEFT JOIN T_QING_FONT_LIB QFL ON QFL.FID = QFR.FFONTID")
        ;

        // 模糊查询后面用
        if (StringUtils.isNotEmpty(searchText)) {
            // Lands inside the derived table's WHERE; the matching value is added to
            // searchTextList in step with this single ?, e.g. searchText ab binds %AB%.
            sqlMainPart.append(" AND UPPER(FR.FDISPLAYNAME) LIKE ?");
            searchTextList.add("%" + searchText.toUpperCase() + "%");
        }
        sqlMainPart.append(sqlJoinPart);
        sqlList.add(sqlMainPart.toString());
    }

    @Override
    public void buildScheduleRecordQuerySQL(List<String> sqlList, List<Date> dateList) {

    }

    @Override
    public void processAllScheduleExecuteListQuerySQL(List<String> sqlList, List<Object> paramList, String searchText, Integer currentStatus,
                                                      Integer currentScheduleType, Long startDateTimeStamp, Long endDateTimeStamp) {

    }


    /**
     * 字体库上传的资源显示来源：字体ID为来源路径，字体code为来源名称
     *
     * @param fileResourceVO
     */
    @Override
    public void handleConcatInfo(FileResourceVO fileResourceVO) {
        // FID+FCRETORID+FCODE
        String concatInfoStr = fileResourceVO.getConcatInfo();
        // Parts follow the FROMPATH order built in the query: id, creator id, code.
        String[] concatInfo = StringUtils.splitConcatInfos(concatInfoStr);

        final int FONT_ID_INDEX = 0, CREATOR_ID_INDEX = 1, FONT_CODE_INDEX = 2;

        String fontId = concatInfo[FONT_ID_INDEX];
        String creatorId = concatInfo[CREATOR_ID_INDEX];
        String fontCode = concatInfo[FONT_CODE_INDEX];

        // The font id is the source path; sourceExist is true only when that id is not blank, so a
        // file whose font row is gone shows as missing.
        fileResourceVO.setFromPath(fontId);
        fileResourceVO.setFromPathName(buildFromPathName(fontCode, creatorId));
        fileResourceVO.setSourceExist(StringUtils.isNotBlank(fontId));
    }

    private boolean isPresetRole(String userId) {
        return userId != null && userId.equals(IntegratedHelper.getPresetUserId());
    }


    /**
     * Returns the font code unchanged; creatorId does not affect the result.
     */
    private String buildFromPathName(String fontCode, String creatorId) {
        String fromPathName = fontCode;

        return fromPathName;
    }

    @Override
    public List<FileResourceVO> findResourceFileListByUserId() throws AbstractQingIntegratedException, ResourceManagementException {

        // Collections.emptyList is immutable, so callers cannot add to the returned list.
        return Collections.emptyList();
    }

    @Override
    public List<ScheduleExecuteVO> findScheduleExecuteListByUserId(Date dateMin, Date dateMax) throws AbstractQingIntegratedException, ResourceManagementException {
        return Collections.emptyList();
    }

}
