/*
 * Contract for one SQL check: validate takes a statement and its database type and reports
 * rejection by throwing IllegalArgumentException.
 */
package com.dornemex.bos.qing.data.domain.source.db.validate;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource.DBType;

public interface ISqlValidator {

    void validate(String sql, DBType dbType) throws IllegalArgumentException;
}
