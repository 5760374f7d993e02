/*
 * Root exception for the analysis center, built either from a specific error code or by wrapping a
 * cause.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * 分析中心产生的异常
 */
public class AnalysisCenterException extends AbstractQingSystemException {

    private static final long serialVersionUID = -3301587742101652741L;

    /**
     * Protected so that only subclasses pick specific error codes.
     */
    protected AnalysisCenterException(int errorCode) {
        super(errorCode);
    }

    /**
     * Wraps any cause, such as an SQLException from the DAO, under the general ANALYSIS_CENTER
     * code.
     */
    public AnalysisCenterException(Throwable e) {
        super(e, ErrorCode.ANALYSIS_CENTER);
    }
}
