/*
 * Reports a schema that was deleted or is not permitted, under code 3201003; one constructor
 * passes the schema name string to the superclass and the other wraps a cause.
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

//schema已删除或者没有权限(3201003)
public class SuperQueryNoSchemaAuthException extends AbstractSourceException {
    private static final long serialVersionUID = 1833008370811151609L;

    public SuperQueryNoSchemaAuthException(String schemaName) {
        super(schemaName, ErrorCode.SQ_NO_SCHEMA_PERM_EXCEPTION);
    }

    public SuperQueryNoSchemaAuthException(Throwable throwable) {
        super(throwable, ErrorCode.SQ_NO_SCHEMA_PERM_EXCEPTION);
    }
}
