/*
 * A directory node that holds its level ids and names, relation ids, and a mutable child list that
 * changeToTree fills with publishes and subdirectories.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析中心目录。levelId1..4/levelName1..4 为由根到本目录的各级目录，空级为空
 */
public class QingCenterGroupVO extends AbstractQingCenterVO {
    private String levelId1;
    private String levelId2;
    private String levelId3;
    private String levelId4;
    private String levelName1;
    private String levelName2;
    private String levelName3;
    private String levelName4;
    //目录关系id（T_QING_CENTER_RELATION.FID）
    private String relationId;
    //合并到本目录的其他同路径目录关系id
    private List<String> mergeRelationIds;
    /**
     * Starts empty and never null unless setChildren replaces it; getChildren hands out this live
     * list, which callers change directly.
     */
    private List<AbstractQingCenterVO> children = new ArrayList<AbstractQingCenterVO>();

    public String getLevelId1() {
        return levelId1;
    }

    public void setLevelId1(String levelId1) {
        this.levelId1 = levelId1;
    }

    public String getLevelId2() {
        return levelId2;
    }

    public void setLevelId2(String levelId2) {
        this.levelId2 = levelId2;
    }

    public String getLevelId3() {
        return levelId3;
    }

    public void setLevelId3(String levelId3) {
        this.levelId3 = levelId3;
    }

    public String getLevelId4() {
        return levelId4;
    }

    public void setLevelId4(String levelId4) {
        this.levelId4 = levelId4;
    }

    public String getLevelName1() {
        return levelName1;
    }

    public void setLevelName1(String levelName1) {
        this.levelName1 = levelName1;
    }

    public String getLevelName2() {
        return levelName2;
    }

    public void setLevelName2(String levelName2) {
        this.levelName2 = levelName2;
    }

    public String getLevelName3() {
        return levelName3;
    }

    public void setLevelName3(String levelName3) {
        this.levelName3 = levelName3;
    }

    public String getLevelName4() {
        return levelName4;
    }

    public void setLevelName4(String levelName4) {
        this.levelName4 = levelName4;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    /**
     * Creates the list on first use with room for two ids.
     */
    public void addMergeRelationId(String relationId) {
        if (mergeRelationIds == null) {
            mergeRelationIds = new ArrayList<String>(2);
        }
        mergeRelationIds.add(relationId);
    }

    public List<AbstractQingCenterVO> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractQingCenterVO> children) {
        this.children = children;
    }

    /**
     * Appends in call order, so children keep the order in which they were attached.
     */
    public void addChildren(AbstractQingCenterVO child) {
        children.add(child);
    }
}
