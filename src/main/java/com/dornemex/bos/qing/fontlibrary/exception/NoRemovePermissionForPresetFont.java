/*
 * Signals an attempt to remove a preset font without permission. Only the no-arg constructor
 * applies the NO_PERMISSION_FOR_REMOVE_PRESET_FONT code and message, and the other forms mirror
 * those of FontLibException.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class NoRemovePermissionForPresetFont extends FontLibException {

    public NoRemovePermissionForPresetFont(String message, int errorCode) {
        super(message, errorCode);
    }

    public NoRemovePermissionForPresetFont() {
        super(ErrorCode.NO_PERMISSION_FOR_REMOVE_PRESET_FONT.getMessage(),
                ErrorCode.NO_PERMISSION_FOR_REMOVE_PRESET_FONT.getCode());
    }

    public NoRemovePermissionForPresetFont(int errorCode) {
        super(errorCode);
    }

    public NoRemovePermissionForPresetFont(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    public NoRemovePermissionForPresetFont(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    /**
     * The cause-only form inherits the generic FONT_LIBRARY_EXCEPTION code, not the
     * remove-permission one.
     */
    public NoRemovePermissionForPresetFont(Throwable e) {
        super(e);
    }
}
