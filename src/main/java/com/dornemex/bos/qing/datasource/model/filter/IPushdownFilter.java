package com.dornemex.bos.qing.datasource.model.filter;

import com.dornemex.bos.qing.datasource.meta.DSFieldKey;

import java.util.Collection;

/**
 * 下推到数据源的筛选条件
 */
public interface IPushdownFilter {

    /**
     * 筛选条件涉及的字段
     */
    Collection<DSFieldKey> getAssociatedFields();
}
