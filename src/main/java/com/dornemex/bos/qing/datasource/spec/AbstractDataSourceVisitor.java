/*
 * Base for data source visitors that adds abstract data and field checks and holds a special
 * source type, which stays null until setSepcialSourceType is called.
 */
package com.dornemex.bos.qing.datasource.spec;

import java.util.Collection;

public abstract class AbstractDataSourceVisitor implements IDataSourceVisitor {

    // 特殊数据源类型
    private IMetaVisitor.SepcialSourceType _sepcialSourceType;

    /**
     * Tells whether the source has any rows; list visitors use it to skip empty sources.
     */
    public abstract boolean hasData();

    /**
     * 判断指定的字段（筛选，查重等用）是否存在
     *
     * @param searchFields 字段的名称
     */
    public abstract boolean isFieldsExisted(Collection<String> searchFields);

    public IMetaVisitor.SepcialSourceType getSepcialSourceType() {
        return _sepcialSourceType;
    }

    public void setSepcialSourceType(IMetaVisitor.SepcialSourceType sepcialSourceType) {
        this._sepcialSourceType = sepcialSourceType;
    }

}
