package com.dornemex.bos.qing.datasource.spec.mult;

import com.dornemex.bos.qing.datasource.model.AbstractDataSetModel;
import com.dornemex.bos.qing.datasource.spec.AbstractDataSourceVisitor;

/**
 * 数据集join执行器接口
 *
 */
public interface IDataJoinExecutor {

    /**
     * 执行数据集join，并且返回join之后生成的数据集visitor
     *
     * @param mainModel 主表数据集(LeftTableName)
     *
     * @return join执行结果，数据集visitor
     */
    AbstractDataSourceVisitor execute(AbstractDataSetModel mainModel);
}
