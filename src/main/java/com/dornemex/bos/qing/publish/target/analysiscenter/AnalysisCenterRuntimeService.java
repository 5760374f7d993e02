/*
 * Runtime request handlers for analysis center groups. The interface setters inject the context,
 * transaction, executor and schedule engine, and the handlers build an AnalysisCenterRuntimeDomain
 * from them on first use. Each handler calls one domain method and serializes its result with
 * ResponseUtil.output; a caught exception is serialized the same way.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter;

import com.dornemex.bos.qing.behavior.BehaviorAssociate;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.publish.target.analysiscenter.domain.AnalysisCenterRuntimeDomain;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.AbstractQingCenterVO;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.IScheduleEngineable;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class AnalysisCenterRuntimeService implements IQingContextable, IDBAccessable, IScheduleEngineable {

    private QingContext qingContext;

    private IDBExcuter dbExcuter;

    private ITransactionManagement tx;

    private IScheduleEngine scheduleEngine;

    /**
     * Built on first use from the injected fields. Setter calls made after that do not reach the
     * already built domain.
     */
    private AnalysisCenterRuntimeDomain analysisCenterRuntimeDomain;

    @Override
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    @Override
    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    @Override
    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * The four fields are captured when the domain is built, so every setter should run before the
     * first handler call.
     */
    private AnalysisCenterRuntimeDomain getAnalysisCenterRuntimeDomain() {
        if (analysisCenterRuntimeDomain == null) {
            analysisCenterRuntimeDomain = new AnalysisCenterRuntimeDomain(qingContext, tx, dbExcuter, scheduleEngine);
        }
        return analysisCenterRuntimeDomain;
    }

    /**
     * 获取综合目录已发布信息
     */
    @BehaviorAssociate(behavior = true)
    public byte[] loadAnalysisCenterGroupPubished(Map<String, String> params) {
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(getAnalysisCenterRuntimeDomain().loadAnalysisCenterGroupPubished()));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取综合目录已外部发布信息
     */
    @BehaviorAssociate(behavior = true)
    public byte[] loadAnalysisCenterGroupExtReport(Map<String, String> params) {
        try {
            // parseBoolean ignores case and treats a missing value as false. The result is
            // autoboxed into Boolean before it is passed on.
            Boolean isPresetSnap = Boolean.parseBoolean(params.get("isPresetSnap"));
            List<AbstractQingCenterVO> result = getAnalysisCenterRuntimeDomain().loadAnalysisCenterGroupExtReport(isPresetSnap);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 综合目录已发布列表排序
     */
    @BehaviorAssociate(behavior = true)
    public byte[] saveAnalysisCenterGroupPubishedOrder(Map<String, String> params) {
        // Decoded from JSON outside the try, so an exception from decoding is not converted into a
        // response. The decoded list goes to the domain in the order given.
        @SuppressWarnings("unchecked")
        List<String> arrCenterGroupId = JsonUtil.decodeFromString(params.get("arrCenterGroupId"), List.class);
        try {
            getAnalysisCenterRuntimeDomain().saveAnalysisCenterGroupPubishedOrder(arrCenterGroupId);
            // The save returns nothing, so success is reported as true.
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
