/*
 * Request handlers for managing analysis center groups and their published items. Each handler
 * reads a string parameter map, builds arguments, calls the lazily created
 * AnalysisCenterManageDomain and serializes the result wrapped in ResponseSuccessWrap through
 * ResponseUtil.output. Exceptions thrown inside each try block are caught and passed to the same
 * ResponseUtil.output, so callers get bytes either way. The domain is built on first use from
 * inherited context, transaction, executor and schedule engine fields, so those must be set before
 * the first handler call.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter;

import com.dornemex.bos.qing.behavior.BehaviorAssociate;
import com.dornemex.bos.qing.publish.AbstractPublishManageService;
import com.dornemex.bos.qing.publish.target.analysiscenter.domain.AnalysisCenterManageDomain;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterGroupVO;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class AnalysisCenterManageService extends AbstractPublishManageService {

    private AnalysisCenterManageDomain analysisCenterDomain;

    /**
     * Narrows the return type so the handlers can call center-specific domain methods. The
     * instance is created once and then reused.
     */
    @Override
    protected AnalysisCenterManageDomain getPublishManageDomain() {
        if (analysisCenterDomain == null) {
            analysisCenterDomain = new AnalysisCenterManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
        }
        return analysisCenterDomain;
    }

    /**
     * 加载综合目录
     */
    @BehaviorAssociate(behavior = true)
    public byte[] loadCenterGroup(Map<String, String> params) {
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().loadCenterGroup()));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 保存综合目录
     */
    @BehaviorAssociate(behavior = true)
    public byte[] saveCenterGroup(Map<String, String> params) {
        // Absent keys give null, so the name and any of the four level ids may be null; they are
        // set on the VO as they are.
        String name = params.get("name");
        String centerId1 = params.get("centerId1");
        String centerId2 = params.get("centerId2");
        String centerId3 = params.get("centerId3");
        String centerId4 = params.get("centerId4");
        QingCenterGroupVO centerVO = new QingCenterGroupVO();
        centerVO.setName(name);
        centerVO.setLevelId1(centerId1);
        centerVO.setLevelId2(centerId2);
        centerVO.setLevelId3(centerId3);
        centerVO.setLevelId4(centerId4);
        // addType is passed through to saveCenterGroup without being parsed.
        String addType = params.get("addType");
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().saveCenterGroup(centerVO, addType)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 删除综合目录
     */
    @BehaviorAssociate(behavior = true)
    public byte[] deleteCenterGroup(Map<String, String> params) {
        // arrDeleteRelationId is decoded as a JSON list of ids. Decoding runs before the try, so
        // an exception from it is not turned into a response here.
        List<String> deleteDirRelationIdList = JsonUtil.decodeFromString(params.get("arrDeleteRelationId"), List.class);
        try {
            getPublishManageDomain().deleteCenterGroup(deleteDirRelationIdList);
            // Deletion returns nothing, so success is reported as true.
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 更新综合目录
     */
    @BehaviorAssociate(behavior = true)
    public byte[] updateCenterGroup(Map<String, String> params) {
        // Parsed before the try, so a missing or non-numeric iLevel throws NumberFormatException
        // out of the method instead of being serialized.
        Integer iLevel = Integer.valueOf(params.get("iLevel"));
        String name = params.get("name");
        String centerId1 = params.get("centerId1");
        String centerId2 = params.get("centerId2");
        String centerId3 = params.get("centerId3");
        String centerId4 = params.get("centerId4");
        // Built the same way as in saveCenterGroup; iLevel is passed to updateCenterGroup as a
        // separate argument.
        QingCenterGroupVO centerVO = new QingCenterGroupVO();
        centerVO.setName(name);
        centerVO.setLevelId1(centerId1);
        centerVO.setLevelId2(centerId2);
        centerVO.setLevelId3(centerId3);
        centerVO.setLevelId4(centerId4);
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().updateCenterGroup(centerVO, iLevel)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取某目录下的已发布信息
     */
    @BehaviorAssociate(behavior = true)
    public byte[] loadPublishInfos(Map<String, String> params) {
        try {
            String pathId = params.get("path");
            // Only the exact lowercase string "true" enables this flag; null or "TRUE" gives
            // false.
            boolean isPreset = "true".equals(params.get("isPreset"));
            return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().loadPublishInfos(pathId, isPreset)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取所有的已发布信息
     */
    @BehaviorAssociate(behavior = true)
    public byte[] loadAllPublishInfos(Map<String, String> params) {
        try {
            // parseBoolean ignores case, so "TRUE" counts as true here, unlike in
            // loadPublishInfos; a missing value gives false.
            boolean isPresetPublish = Boolean.parseBoolean(params.get("isPresetPublish"));
            return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().loadAllPublishInfos(isPresetPublish)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取所有的已发布信息（分页）
     */
    @BehaviorAssociate(behavior = true)
    public byte[] loadAllPublishInfosByPagination(Map<String, String> params) {
        try {
            boolean isPresetPublish = Boolean.parseBoolean(params.get("isPresetPublish"));
            String pathId = params.get("path");
            // Parsed inside the try, so a missing or bad number comes back as a serialized error.
            // Valid values, such as targetPage=2 and pageSize=20, reach the domain unchanged.
            Integer targetPage = Integer.parseInt(params.get("targetPage"));
            Integer pageSize = Integer.parseInt(params.get("pageSize"));
            // The search, type and sort strings are passed through unchecked and may be null.
            String searchText = params.get("searchText");
            String currentType = params.get("currentType");
            String sortField = params.get("sortField");
            String sortOrder = params.get("sortOrder");
            return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().loadAllPublishInfosByPagination(isPresetPublish,
                    pathId, targetPage, pageSize, searchText, currentType, sortField, sortOrder)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取所有目录的命中数
     */
    @BehaviorAssociate(behavior = true)
    public byte[] loadHitNumberOfAllPath(Map<String, String> params) {
        try {
            // Takes the same flag, search text and type as the paged query, but no path or paging
            // arguments.
            boolean isPresetPublish = Boolean.parseBoolean(params.get("isPresetPublish"));
            String searchText = params.get("searchText");
            String currentType = params.get("currentType");
            return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().getHitNumberOfAllPath(isPresetPublish, searchText,
                    currentType)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

}
