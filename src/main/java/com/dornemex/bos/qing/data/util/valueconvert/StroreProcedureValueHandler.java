package com.dornemex.bos.qing.data.util.valueconvert;

import com.dornemex.bos.qing.data.domain.source.db.util.ParameterDataTypeUtil;
import com.dornemex.bos.qing.data.model.designtime.ParameterDataType;

/**
 * Converts a stored-procedure parameter by the DataType its parameter type maps to.
 */
public class StroreProcedureValueHandler extends PrimaryDataValueHandlerDelegate {
    public StroreProcedureValueHandler(ParameterDataType parameterDataType) {
        super(ParameterDataTypeUtil.getDataType(parameterDataType));
    }
}
