/*
 * A checked exception that ILock's tryLock methods declare; it carries only a message.
 */
package com.dornemex.bos.qing.common.lock;

public class QingLockRequireException extends Exception {

    private static final long serialVersionUID = 1L;

    public QingLockRequireException(String message) {
        super(message);
    }
}
