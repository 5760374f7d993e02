/*
 * Signals that images named in a request do not exist, tagged with SELECTED_IMAGES_NOT_EXIST.
 */
package com.dornemex.bos.qing.imagelibrary.exception;

/**
 * 提交的图片不存在
 */
public class SelectedImagesNotExistException extends QingImglibException {
    private static final long serialVersionUID = 6813095756954873905L;

    public SelectedImagesNotExistException(String message) {
        super(message, ErrorCode.SELECTED_IMAGES_NOT_EXIST);
    }
}
