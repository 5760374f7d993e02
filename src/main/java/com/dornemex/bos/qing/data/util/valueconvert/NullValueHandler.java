/*
 * Handles a null source value: the runtime value is always null, and when building a database
 * filter it returns either an empty string or null, depending on the column's data type and the
 * database type.
 */
package com.dornemex.bos.qing.data.util.valueconvert;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.datasource.meta.DataType;

public class NullValueHandler extends ValueHandlerAdapter {
    private DataType dataType;
    private DBSource.DBType dbType;

    public NullValueHandler(DataType dataType, DBSource.DBType dbType) {
        this.dataType = dataType;
        this.dbType = dbType;
    }

    @Override
    public Object toRuntimeValue(Object originalValue) {
        return null;
    }

    @Override
    public Object toDbFilterValue(Object runtimeValue) {
        // The empty string is used only for STRING columns on database types outside the listed
        // group; for example, STRING on ORACLE yields null.
        if (isNeedHandleEmptyString()){
            return "";
        }
        return null;
    }

    public boolean isNeedHandleEmptyString(){
        return dataType == DataType.STRING && (dbType != DBSource.DBType.ORACLE
                && dbType != DBSource.DBType.YASHANDB && dbType != DBSource.DBType.GBASE
                && dbType != DBSource.DBType.VASTBASE && dbType != DBSource.DBType.GAUSSDB
                && dbType != DBSource.DBType.OCEANBASE_ORACLE && dbType != DBSource.DBType.TDSQL);
    }
}
