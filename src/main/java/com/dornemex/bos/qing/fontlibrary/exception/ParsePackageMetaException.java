/*
 * Wraps a package meta XML parse failure under the PARSE_PACKAGE_META_FAILED code, and no message
 * text is passed.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

/**
 * 解析packageMeta.xml文件失败处理
 */
public class ParsePackageMetaException extends FontLibException {

    public ParsePackageMetaException(Throwable e) {
        super(e, ErrorCode.PARSE_PACKAGE_META_FAILED.getCode());
    }
}
