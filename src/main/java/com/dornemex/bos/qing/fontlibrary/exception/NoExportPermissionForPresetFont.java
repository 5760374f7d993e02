/*
 * Raised when a preset font is exported without permission, always with the
 * NO_PERMISSION_FOR_EXPORT_PRESET_FONT code and message.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class NoExportPermissionForPresetFont extends FontLibException {

    public NoExportPermissionForPresetFont() {
        super(ErrorCode.NO_PERMISSION_FOR_EXPORT_PRESET_FONT.getMessage(),
                ErrorCode.NO_PERMISSION_FOR_EXPORT_PRESET_FONT.getCode());
    }
}
