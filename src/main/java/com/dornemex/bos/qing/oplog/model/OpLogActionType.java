/*
 * The four kinds of operation that an OpLogBO entry records.
 */
package com.dornemex.bos.qing.oplog.model;

public enum OpLogActionType {
    NEW, EDIT, DELETE, EXPORT
}
