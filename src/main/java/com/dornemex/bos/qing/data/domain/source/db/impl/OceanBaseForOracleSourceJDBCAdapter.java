/*
 * Builds connection URLs for OceanBase in Oracle mode on top of AbstractOracleSourceJDBCAdapter,
 * and supplies its own driver class. If charset, timezone and other setting are all blank, the
 * bare host:port/database URL is used. If charset and timezone are both present, the custom
 * template is filled. Otherwise the inherited withSetCharsetAndTimezone builds the URL from the
 * bare one.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

public class OceanBaseForOracleSourceJDBCAdapter extends AbstractOracleSourceJDBCAdapter {
    private static final String DRIVER = "com.oceanbase.jdbc.Driver";
    private static final String URL_TEMPLATE="jdbc:oceanbase://%s:%s/%s";
    private static final String URL_CUSTOM_TEMPLATE = "jdbc:oceanbase://%s:%s/%s?useUnicode=true&characterEncoding=%s&useTimezone=true&serverTimezone=%s";

    private OceanBaseForOracleSourceJDBCAdapter() {

    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new OceanBaseForOracleSourceJDBCAdapter();
    }

    @Override
    public String getJDBCUrl(DBSource dataBase) {
        String charset = dataBase.getAdvanceSetting().getCharset();
        String timezone = dataBase.getAdvanceSetting().getTimezone();
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
        String url;
        // A blank value counts as absent here, not only null, so an all-whitespace charset is
        // treated like no charset at all.
        if (StringUtils.isBlank(charset) && StringUtils.isBlank(timezone) && StringUtils.isBlank(otherSetting)) {
            url = String
                    .format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
        } else {
            if (StringUtils.isNotBlank(charset) && StringUtils.isNotBlank(timezone)) {
                url = String.format(URL_CUSTOM_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(),
                        dataBase.getDbName(), charset, timezone);
            } else {
                // The inherited helper gets the bare URL, the charset, the timezone key prefix and
                // the timezone, and decides what to append.
                url = withSetCharsetAndTimezone(String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(),
                        dataBase.getDbName()), charset, "useTimezone=true&serverTimezone=", timezone);
            }
            // The other setting is added with a leading &, which assumes the URL already has a
            // query string at this point.
            if (StringUtils.isNotBlank(otherSetting)) {
                url += "&" + otherSetting;
            }
        }
        return url;
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }
}
