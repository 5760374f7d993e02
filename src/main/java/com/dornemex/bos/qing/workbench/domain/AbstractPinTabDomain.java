/*
 * Base for loaders that turn pin tab paths into AbstractPinTab objects, holding the context,
 * database executor and transaction manager that subclasses work with.
 */
package com.dornemex.bos.qing.workbench.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.workbench.model.AbstractPinTab;

import java.sql.SQLException;
import java.util.List;

public abstract class AbstractPinTabDomain {
	
	protected QingContext context;
	protected IDBExcuter dbExcuter;
	protected ITransactionManagement tx;
	
	/**
	 * WorkbenchPinTabDomainFactory finds subclasses by a public constructor with exactly these
	 * three parameter types, so each subclass must declare one.
	 */
	public AbstractPinTabDomain(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx) {
		this.context = context;
		this.dbExcuter = dbExcuter;	
		this.tx = tx;
	}
	
	/**
	 * 按给定的路径加载对应的页签
	 */
	public abstract List<AbstractPinTab> loadPinTabs(List<String> pinTabPaths) throws AbstractQingException, SQLException;
	
}
