/*
 * Holds a namespace, four directory names and a publish name, set and read through plain
 * accessors.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.model;

/**
 * 分析中心发布的可移植路径：命名空间、四级目录名和发布名。其JSON作为引用路径保存，字段顺序不可改
 */
public class QingCenterPathModel {
    private String nameSpace;
    private String centerName1;
    private String centerName2;
    private String centerName3;
    private String centerName4;
    private String name;

    /**
     * 保存带符号的命名空间，如 NameSpace.user.toPersistance()
     */
    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    /**
     * Returns the stored string unchanged, so it carries the sign only if one was set.
     */
    public String getNameSpaceWithSign() {
        return nameSpace;
    }

    /**
     * Directory names run from centerName1 at the top to centerName4 at the deepest level.
     */
    public String getCenterName1() {
        return centerName1;
    }

    public void setCenterName1(String centerName1) {
        this.centerName1 = centerName1;
    }

    public String getCenterName2() {
        return centerName2;
    }

    public void setCenterName2(String centerName2) {
        this.centerName2 = centerName2;
    }

    public String getCenterName3() {
        return centerName3;
    }

    public void setCenterName3(String centerName3) {
        this.centerName3 = centerName3;
    }

    public String getCenterName4() {
        return centerName4;
    }

    public void setCenterName4(String centerName4) {
        this.centerName4 = centerName4;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
