/*
 * Declares how a workbench's data sources are fetched, either by workbench id alone or together
 * with a ReferenceMap, and how statistics are read for a reference. WorkbenchDataSourceProvider
 * creates implementations reflectively.
 */
package com.dornemex.bos.qing.workbench.domain;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;
import com.dornemex.bos.qing.workbench.model.StatisticsInfo;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchDataSource;

import java.sql.SQLException;
import java.util.List;

/**
 * 获取工作台数据源的入口接口。
 */
public interface IWorkbenchDataSource {

	/**
	 * 取得指定id的工作台的数据源。
	 */
	List<WorkbenchDataSource> getDataSourceByWorkbenchId(String workbenchId) throws AbstractQingException, SQLException;

	/**
	 * @param workbenchId 为workbench的id。
	 * @param refMap 为关联关系信息。
	 */
	List<WorkbenchDataSource> getDataSourceByReferenceMap(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException;
	
	/**
	 * Unlike the two lookups above, this declares no SQLException, so implementations must handle
	 * or wrap database errors themselves.
	 */
	StatisticsInfo getStatisticsInfo(ReferenceMap refMap) throws AbstractQingException;
	
}
