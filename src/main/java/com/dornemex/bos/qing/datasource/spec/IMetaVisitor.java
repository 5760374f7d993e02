package com.dornemex.bos.qing.datasource.spec;

/**
 * 元数据访问者
 */
public interface IMetaVisitor {

    /**
     * 特殊数据源类型；本代码中的数据源都不是特殊类型，未设置时为null
     */
    enum SepcialSourceType {
    }
}
