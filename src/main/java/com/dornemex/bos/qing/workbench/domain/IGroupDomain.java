package com.dornemex.bos.qing.workbench.domain;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.workbench.model.AbstractMenuNode;
import com.dornemex.bos.qing.workbench.model.GroupEntityFilter;
import com.dornemex.bos.qing.workbench.model.GroupFolderNode;

import java.sql.SQLException;

/**
 * @description 查询分组
 */
public interface IGroupDomain {

	/**
	 * @description 通过实体过滤器，查询对应的分组
	 */
	GroupFolderNode<AbstractMenuNode> loadGroupFolder(GroupEntityFilter entityFilter) throws AbstractQingException, SQLException;

}
