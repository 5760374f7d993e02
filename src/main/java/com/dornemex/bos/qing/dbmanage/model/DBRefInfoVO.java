package com.dornemex.bos.qing.dbmanage.model;

/**
 * What a reference detail provider shows of one reference; the providers fill it.
 */
public class DBRefInfoVO {
}
