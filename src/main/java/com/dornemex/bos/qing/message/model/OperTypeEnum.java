package com.dornemex.bos.qing.message.model;

/**
 * Operations come in pairs: grant or revoke for public databases and for public datasets.
 */
public enum OperTypeEnum {
    AUTH_PUBLIC_DB, //被授权公共数据库
    DEL_AUTH_PUBLIC_DB, //被取消授权公共数据库
    AUTH_PUBLIC_SQ, //被授权公共数据集
    DEL_AUTH_PUBLIC_SQ, //被取消授权公共数据集
}
