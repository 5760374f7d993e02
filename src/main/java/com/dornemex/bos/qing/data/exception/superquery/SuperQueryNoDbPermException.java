/*
 * Signals that a super-query data source lacks permission, under code 3201004; its three
 * constructors take a localized message, a root cause or both, and pass them on to
 * AbstractDBSourceException.
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

//超级查询数据源没有权限(3201004)
public class SuperQueryNoDbPermException extends AbstractDBSourceException {
    public SuperQueryNoDbPermException(String localizedMsg, Throwable rootErr) {
        super(localizedMsg, rootErr, ErrorCode.SQ_NO_PERM_EXCEPTION);
    }

    public SuperQueryNoDbPermException(String localizedMsg) {
        super(localizedMsg, ErrorCode.SQ_NO_PERM_EXCEPTION);
    }

    public SuperQueryNoDbPermException(Throwable rootErr) {
        super(rootErr, ErrorCode.SQ_NO_PERM_EXCEPTION);
    }
}
