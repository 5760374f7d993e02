/*
 * Lists how an import handles a category or image that already exists; value() exposes the stored
 * int 0, 1 or 2.
 */
package com.dornemex.bos.qing.imagelibrary.imexport.model;

/**
 * 导入图片存在分类或者图片的处理类型
 */
public enum ConflictStrategyEnum {
    IGNORE(0), //忽略这个文件
    OVERWRITE(1), //覆盖原有的文件
    RENAME(2); //重命名

    private int value;

    ConflictStrategyEnum(int type) {
        this.value = type;
    }

    public int value() {
        return value;
    }
}
