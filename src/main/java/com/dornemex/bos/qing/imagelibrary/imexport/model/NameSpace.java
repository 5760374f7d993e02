/*
 * Names the namespaces an image can belong to, each with a numeric string code, and looks them up
 * by code or by constant name.
 */
package com.dornemex.bos.qing.imagelibrary.imexport.model;

/**
 * 命名空间，导入导出使用
 */
public enum NameSpace {

    system("0"),
    user("1"),
    common("2"),
    gallery_user("3"), //移动端用户图库
    gallery_common("4"); //移动端公共图库

    private String code; //整数字符编码

    //用于持久化和拼接名称
    public String toPersistance() {
        // Wraps the constant name in dollar signs, so user becomes "$user$".
        return "$" + name() + "$";
    }

    NameSpace(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Does a linear search over the codes, so "3" gives gallery_user; an unknown or null code
     * returns null.
     */
    public static NameSpace getByCode(String code) {
        NameSpace[] values = values();
        for (NameSpace nameSpace : values) {
            if (nameSpace.code.equals(code)) {
                return nameSpace;
            }
        }
        return null;
    }

    /**
     * Matches the exact, case-sensitive constant name, such as "gallery_common"; no match returns
     * null.
     */
    public static NameSpace getByName(String name) {
        NameSpace[] values = values();
        for (NameSpace nameSpace : values) {
            if (nameSpace.name().equals(name)) {
                return nameSpace;
            }
        }
        return null;
    }
}
