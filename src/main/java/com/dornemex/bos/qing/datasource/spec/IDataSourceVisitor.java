/*
 * Extends IMetaVisitor with iterator(), which hands out a row iterator.
 */
package com.dornemex.bos.qing.datasource.spec;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;

/**
 * 数据源访问者：给出逐行读取数据的迭代器
 */
public interface IDataSourceVisitor extends IMetaVisitor {

    IDataIterator iterator() throws AbstractDataSourceException;
}
