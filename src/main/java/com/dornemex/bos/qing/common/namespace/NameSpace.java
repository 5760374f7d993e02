/*
 * Name spaces of stored targets, each persisted as its name between dollar signs.
 */
package com.dornemex.bos.qing.common.namespace;

/**
 * 命名空间
 */
public enum NameSpace {

    system,
    user,
    common,
    gallery_user, //移动端用户图库
    gallery_common; //移动端公共图库

    //用于持久化和拼接名称
    public String toPersistance() {
        // For example, user gives "$user$", which PathModel.setNameSpace strips back to "user".
        return "$" + name() + "$";
    }
}
