/*
 * Lists the connection kinds a source may report; AbstractSource returns Unknown by default.
 */
package com.dornemex.bos.qing.data.model.designtime;

public enum DBConnectionType {
    Unknown, DB, DBCenter, SuperQuery;
}
