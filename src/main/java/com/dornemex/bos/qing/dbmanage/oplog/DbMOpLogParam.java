/*
 * Declares one string constant, a placeholder token wrapped in curly quotes.
 */
package com.dornemex.bos.qing.dbmanage.oplog;

public class DbMOpLogParam {
    public static final String SINGLE_PARAM = "“$param”";
}
