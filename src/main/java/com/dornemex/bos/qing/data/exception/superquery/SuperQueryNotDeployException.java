/*
 * Wraps the cause when a queried super query is not deployed, and tags it with code 3201007 (base
 * 3201000 plus 7).
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

//查询的超级查询未部署(3201007)
public class SuperQueryNotDeployException extends AbstractSourceException {
	private static final long serialVersionUID = 3833253772788183141L;

	public SuperQueryNotDeployException(Throwable throwable) {
        super(throwable, ErrorCode.SQ_NOT_DEPLOY_EXCEPTION);
    }
}
