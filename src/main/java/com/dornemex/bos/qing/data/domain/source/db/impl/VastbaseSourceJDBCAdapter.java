/*
 * Supplies Vastbase connection details on top of the PostgreSQL adapter base: the driver class,
 * double-quote identifier delimiters, a version query, and a JDBC URL. The URL stays plain when
 * charset, timezone and extra settings are all blank, and gains query parameters otherwise.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

/**
 * Vastbase数据域
 *
 */
public class VastbaseSourceJDBCAdapter extends AbstractPGSourceDomain {

    private final static String URL_TEMPLATE = "jdbc:vastbase://%s:%s/%s";

    private static final String URL_CUSTOM_TEMPLATE = "jdbc:vastbase://%s:%s/%s?useUnicode=true&characterEncoding=%s&serverTimezone=%s";

    private final static String DRIVER = "cn.com.vastbase.Driver";
    
    private VastbaseSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new VastbaseSourceJDBCAdapter();
    }

    @Override
    public String getLeftDelimiter() {
        // Identifiers are quoted with a double quote on both sides.
        return "\"";
    }

    @Override
    public String getRightDelimiter() {
        return "\"";
    }

    @Override
    public String getJDBCUrl(DBSource dataBase) {
        String charset = dataBase.getAdvanceSetting().getCharset();
        String timezone = dataBase.getAdvanceSetting().getTimezone();
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
        // 未传charset、timezone 及其他设置时使用简单的jdbc url
        if (StringUtils.isBlank(charset) && StringUtils.isBlank(timezone) && StringUtils.isBlank(otherSetting)) {
            // jdbc url : jdbc:vastbase://<ip>:<port>/<dbname>
            return String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
        }
        // 加上charset、timezone配置的jdbc url : jdbc:vastbase://<ip>:<port>/<dbname>?useUnicode=true&characterEncoding=<charset>&serverTimezone=<timezone>

        String customJDBCUrl;
        // When both charset and timezone are set, the full custom template is used; otherwise the
        // plain URL and both values are handed to the inherited withSetCharsetAndTimezone.
        if (StringUtils.isNotBlank(charset) && StringUtils.isNotBlank(timezone)) {
            customJDBCUrl = String.format(URL_CUSTOM_TEMPLATE,
                    dataBase.getDbAddress(),
                    dataBase.getDbPort(),
                    dataBase.getDbName(),
                    charset,
                    timezone);
        } else {
            customJDBCUrl = withSetCharsetAndTimezone(String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(),
                    dataBase.getDbName()), charset, "serverTimezone=", timezone);
        }
        // Blank extra settings are skipped; any other value is joined on with &.
        if (StringUtils.isNotBlank(otherSetting)) {
            customJDBCUrl += "&" + otherSetting;
        }

        return customJDBCUrl;
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getSelectVersionSql() {
        // Version query returning a single column named VERSION.
        return "SELECT VERSION() AS VERSION";
    }

}
