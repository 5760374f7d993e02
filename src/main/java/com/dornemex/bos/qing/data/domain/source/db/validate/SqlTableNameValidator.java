/*
 * Joins the validator chain with the shared signature; its validate body is empty and throws
 * nothing, so every statement passes it.
 */
package com.dornemex.bos.qing.data.domain.source.db.validate;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource.DBType;

public class SqlTableNameValidator implements ISqlValidator {
    @Override
    public void validate(String sql, DBType dbType) throws IllegalArgumentException {
    }
}
