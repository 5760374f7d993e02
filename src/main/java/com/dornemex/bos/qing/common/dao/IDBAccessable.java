/*
 * Lets a service receive the database executor and transaction manager.
 */
package com.dornemex.bos.qing.common.dao;

public interface IDBAccessable {

    void setDbExcuter(IDBExcuter dbExcuter);

    void setTx(ITransactionManagement tx);
}
