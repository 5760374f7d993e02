/*
 * Permission exception fixed to PUBLISH_EXTREPORT_NOT_PRESET_PERM. It is built through the int
 * constructor, so the inherited getMessage returns null.
 */
package com.dornemex.bos.qing.publish.exception;

public class PublsihExtreportNoPresetPermissionException extends PublishNoPermissionException {
    
    private static final long serialVersionUID = 3363081271162344482L;

    public PublsihExtreportNoPresetPermissionException() {
        super(ErrorCode.PUBLISH_EXTREPORT_NOT_PRESET_PERM);
    }
    /**
     * 内建系统异常,显示标准的错误提示
     */
    public boolean isExpectedStatus() {
        return true;
    }
    
    

}
