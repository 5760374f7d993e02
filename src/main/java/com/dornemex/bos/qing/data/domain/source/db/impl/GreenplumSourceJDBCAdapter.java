/*
 * Builds connection URLs that use ";" between parameters for the driver named by DRIVER, adding
 * the charset, timezone and extra settings from the source's advanced settings. It quotes
 * identifiers with double quotes and inherits the rest of its behavior from
 * AbstractPGSourceDomain.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

public class GreenplumSourceJDBCAdapter extends AbstractPGSourceDomain {

    public static final String URL_TEMPLATE = "jdbc:pivotal:greenplum://%s:%s;DatabaseName=%s";
    public static final String URL_CUSTOM_TEMPLATE = "jdbc:pivotal:greenplum://%s:%s;DatabaseName=%s;useUnicode=true;characterEncoding=%s;serverTimezone=%s;";
    public static final String DRIVER = "com.pivotal.jdbc.GreenplumDriver";

    private GreenplumSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new GreenplumSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) throws AbstractDBConnectException {
        String charset = dataBase.getAdvanceSetting().getCharset();
        String timezone = dataBase.getAdvanceSetting().getTimezone();
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
        // Only null counts as unset here, so an empty charset still produces
        // "characterEncoding=;".
        if (charset == null && timezone == null && otherSetting == null) {
            return String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
        }
        String customUrl;
        if (charset != null && timezone != null) {
            customUrl = String.format(URL_CUSTOM_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(),
                    dataBase.getDbName(), charset, timezone);
        } else {
            // Example: charset "utf8" with a null timezone gives
            // "...;DatabaseName=d;useUnicode=true;characterEncoding=utf8;".
            customUrl = String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(),
                    dataBase.getDbName()) + ";useUnicode=true;";
            if (charset != null) {
                customUrl += "characterEncoding=" + charset + ";";
            }
            if (timezone != null) {
                customUrl += "serverTimezone=" + timezone + ";";
            }
        }
        if (otherSetting != null) {
            // Every earlier form of customUrl ends with ";", so otherSetting is appended with no
            // separator of its own.
            customUrl = customUrl + otherSetting;
        }
        return customUrl;
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getLeftDelimiter() {
        return "\"";
    }

    @Override
    public String getRightDelimiter() {
        return "\"";
    }

}
