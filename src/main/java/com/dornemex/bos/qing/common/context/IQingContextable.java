/*
 * Lets a service receive the caller's context before its method runs.
 */
package com.dornemex.bos.qing.common.context;

public interface IQingContextable {

    void setQingContext(QingContext qingContext);
}
