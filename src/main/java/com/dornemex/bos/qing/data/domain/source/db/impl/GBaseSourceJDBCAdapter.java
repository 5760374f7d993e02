package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

/**
 * 实现GBase数据源的查询
 */
public class GBaseSourceJDBCAdapter extends AbstractPGSourceDomain {

    private static final String URL_TEMPLATE = "jdbc:gbase://%s:%s/%s";
    private static final String URL_CUSTOM_TEMPLATE = "jdbc:gbase://%s:%s/%s?useUnicode=true&characterEncoding=%s&serverTimezone=%s";
    private static final String DRIVER = "org.gbase.Driver";

    /**
     * The private constructor means instances come only from newInstance.
     */
    private GBaseSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new GBaseSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) {
        String charset = dataBase.getAdvanceSetting().getCharset();
        String timezone = dataBase.getAdvanceSetting().getTimezone();
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
        // Blank as well as null values count as unset. The query string carries whichever of
        // charset and timezone is set, and otherSetting is joined with "&" only when it is not blank.
        if (StringUtils.isBlank(charset) && StringUtils.isBlank(timezone) && StringUtils.isBlank(otherSetting)) {
            // Example: with all three settings blank, address, port and database name alone fill
            // URL_TEMPLATE.
            return String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
        }
        String customJDBCUrl;
        if (StringUtils.isNotBlank(charset) && StringUtils.isNotBlank(timezone)) {
            // With both set, charset "utf8" and timezone "UTC" give
            // ".../db?useUnicode=true&characterEncoding=utf8&serverTimezone=UTC".
            customJDBCUrl = String.format(URL_CUSTOM_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName(), charset, timezone);
        } else {
            // withSetCharsetAndTimezone gets the plain URL plus the charset, the timezone key and
            // the timezone value, and builds the query string from whichever of the two is set.
            customJDBCUrl = withSetCharsetAndTimezone(String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(),
                    dataBase.getDbName()), charset, "serverTimezone=", timezone);
        }
        if (StringUtils.isNotBlank(otherSetting)) {
            customJDBCUrl = customJDBCUrl + "&" + otherSetting;
        }
        return customJDBCUrl;
    }

    @Override
    protected String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getSelectVersionSql() {
        // Aliases the result column as VERSION.
        return "SELECT VERSION() AS VERSION";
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
