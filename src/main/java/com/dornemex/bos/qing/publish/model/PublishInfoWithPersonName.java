/*
 * Pairs a publish node with the display name of its publisher.
 */
package com.dornemex.bos.qing.publish.model;

import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterMenuVO;

/**
 * 分析中心的一条发布，带发布人名称
 */
public class PublishInfoWithPersonName {
    private QingCenterMenuVO qingCenterMenuVO;
    private String personName;

    public QingCenterMenuVO getQingCenterMenuVO() {
        return qingCenterMenuVO;
    }

    public void setQingCenterMenuVO(QingCenterMenuVO qingCenterMenuVO) {
        this.qingCenterMenuVO = qingCenterMenuVO;
    }

    /**
     * Filled by the data-screen loader from the publish's userId via IntegratedHelper.getUserName.
     */
    public void setPersonName(String personName) {
        this.personName = personName;
    }
}
