/*
 * Builds one StoredProcedureParameter per row, reading columns by position: column 1 is the name,
 * column 2 goes through ParameterDataTypeUtil for the data type, and column 3 goes through
 * StoredProcedureParameterIoType for the mode. Because columns are read by index, every query
 * feeding this handler must keep that order, whatever the column labels are.
 */
package com.dornemex.bos.qing.data.domain.source.db.handler;

import com.dornemex.bos.qing.data.domain.source.db.query.ResultSetHandler;
import com.dornemex.bos.qing.data.domain.source.db.util.ParameterDataTypeUtil;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameterIoType;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of (name, database type, mode), in the order every parameter query selects them.
 */
public class StoredProcedureParamsHandler implements ResultSetHandler<List<StoredProcedureParameter>> {
    /**
     * Used only for its database type, which tells the mode mapping how to read column 3.
     */
    private final DBSource dbSource;

    public StoredProcedureParamsHandler(DBSource dbSource) {
        this.dbSource = dbSource;
    }

    @Override
    public List<StoredProcedureParameter> handle(ResultSet rs) throws SQLException {
        List<StoredProcedureParameter> parameters = new ArrayList<StoredProcedureParameter>();
        while (rs.next()) {
            StoredProcedureParameter parameter = new StoredProcedureParameter();
            parameter.setName(rs.getString(1));
            parameter.setDataType(ParameterDataTypeUtil.dbDataTypeToParameterDataType(rs.getString(2)));
            // The same column carries different text per database: the DB2 query hands over "IN",
            // "INOUT" or "OUT", while the DM query hands over "0", "1" or "2".
            parameter.setIoType(StoredProcedureParameterIoType.dbTypeToStoredProcedureParameterIoType(
                    dbSource.getDbType(), rs.getString(3)));
            parameters.add(parameter);
        }
        return parameters;
    }
}
