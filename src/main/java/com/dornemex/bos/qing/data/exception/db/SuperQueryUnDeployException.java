/*
 * Passes code 112 to AbstractDBConnectException, with an optional message, for the case where the
 * super query is not deployed.
 */
package com.dornemex.bos.qing.data.exception.db;

/**
 * 超级查询未部署时提示该异常
 */
public class SuperQueryUnDeployException extends AbstractDBConnectException {

    private static final long serialVersionUID = 5011618683060742335L;

    public SuperQueryUnDeployException() {
        super(ErrorCode.SUPER_QUERY_NOT_DEPLOY);
    }

    public SuperQueryUnDeployException(String message) {
        super(message, ErrorCode.SUPER_QUERY_NOT_DEPLOY);
    }

}
