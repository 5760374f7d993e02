/*
 * Analysis-center exception for a directory name already used at the same level.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.exception;

public class ACFolderNameDuplicateException extends AnalysisCenterException {

    private static final long serialVersionUID = 2590185720371153441L;

    public ACFolderNameDuplicateException() {
        super(ErrorCode.FOLDER_NAME_DUPLICATE);
    }
}
