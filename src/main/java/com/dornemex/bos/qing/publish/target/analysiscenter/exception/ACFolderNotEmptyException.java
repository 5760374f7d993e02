/*
 * Analysis-center exception for deleting a directory that still holds publishes.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.exception;

public class ACFolderNotEmptyException extends AnalysisCenterException {

    private static final long serialVersionUID = -1436200894472710286L;

    public ACFolderNotEmptyException() {
        super(ErrorCode.FOLDER_NOT_EMPTY);
    }
}
