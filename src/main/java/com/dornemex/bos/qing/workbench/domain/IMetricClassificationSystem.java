/*
 * Declares loading of the metric classification systems as a list of IListItem entries.
 */
package com.dornemex.bos.qing.workbench.domain;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.workbench.model.IListItem;

import java.util.List;

public interface IMetricClassificationSystem {

	/**
	 * @description 加载指标分类体系
	 */
	List<IListItem> loadMetricSystems() throws AbstractQingException;

}
