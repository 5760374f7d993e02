package com.dornemex.bos.qing.oplog;

/**
 * Describes an operation-log entry: its scene, the directory part and the params part. Both parts
 * may hold $param placeholders filled from the entry's params.
 */
public interface IOpLogConstant {

    String getLogScene();

    String getDirDesc();

    String getParamsDesc();

    default void setParamsDesc(String paramsDesc) {
    }
}
