/*
 * Permission-denied exception for publishing that reports the owner name as its message.
 */
package com.dornemex.bos.qing.publish.exception;

public class PublishNoPermissionException extends AbstractCascadePermissionException {

    private static final long serialVersionUID = -8295308374937420082L;
    
    private String ownerName;
    
    public PublishNoPermissionException(String ownerName){
        super(ErrorCode.PUBLISH_NO_PERMISSION);
        this.ownerName = ownerName;
    }
    
    public PublishNoPermissionException(int errorCode){
        super(errorCode);
    }

    public boolean isExpectedStatus() {
        return true;
    }
    
    /**
     * Returns ownerName, which stays null when the int constructor was used.
     */
    public String getMessage(){
        return ownerName;
    }

}
