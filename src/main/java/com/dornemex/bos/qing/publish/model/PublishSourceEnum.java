/*
 * Lists the seven publish source kinds, the last of which is all.
 */
package com.dornemex.bos.qing.publish.model;

public enum PublishSourceEnum {
    subject, bill, dashboard, report, control, extreport, all;
}
