/*
 * Looks up the stored procedures of a data source: one call returns them all as a node tree, the
 * other returns the parameters of one procedure named by the caller. Failures surface as
 * AbstractSourceException.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;

import java.util.List;

public interface IStoredProcedure {
    AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source) throws AbstractSourceException;

    List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source,
            String storedProcedureName) throws AbstractSourceException;
}
