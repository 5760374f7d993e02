/*
 * Supplies TDSQL connection details on top of the MySQL adapter base: the driver class and a JDBC
 * URL chosen by which advanced settings are set. With no charset, timezone or extra setting, the
 * URL template comes from the system property qing.jdbc.url.tdsql-mysql, falling back to
 * URL_TEMPLATE_MARIADB. Otherwise a custom URL is built, with defaults for whichever values are
 * missing. Stored procedure lookups return null.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.util.List;

/**
 * tdsql 数据域
 *
 */
public class TDSQLSourceJDBCAdapter extends AbstractMySQLSourceJDBCAdapter{
    /**
     * Variant template with fetch size 100 and the disableMariaDbDriver flag; getJDBCUrl defaults
     * to URL_TEMPLATE_MARIADB instead.
     */
    public static final String URL_TEMPLATE = "jdbc:tdsql-mysql://%s:%s/%s?useUnicode=true&characterEncoding=utf-8&serverTimezone=Asia/Shanghai&" +
            "zeroDateTimeBehavior=convertToNull&useCursorFetch=true&defaultFetchSize=100&disableMariaDbDriver";

    public static final String URL_TEMPLATE_MARIADB = "jdbc:tdsql-mysql://%s:%s/%s?useUnicode=true&characterEncoding=utf-8&serverTimezone=Asia/Shanghai&" +
                    "zeroDateTimeBehavior=convertToNull&useCursorFetch=true&defaultFetchSize=1000";

    public static final String URL_CUSTOM_TEMPLATE = "jdbc:tdsql-mysql://%s:%s/%s?useUnicode=true&characterEncoding=%s&serverTimezone=%s";

    public static final String DRIVER = "com.tencentcloud.tdsql.mysql.cj.jdbc.Driver";


    private TDSQLSourceJDBCAdapter() {}
    
    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new TDSQLSourceJDBCAdapter();
    }

    @Override
    public String getJDBCUrl(DBSource dataBase) {
        String charset = dataBase.getAdvanceSetting().getCharset();
        String timezone = dataBase.getAdvanceSetting().getTimezone();
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();

        // Only null counts as unset here; an empty string takes the custom path.
        if(charset == null && timezone == null && otherSetting == null) {
            // A template supplied by the system property must keep three %s slots in the order
            // address, port, database.
            String url = SystemPropertyUtil.getString("qing.jdbc.url.tdsql-mysql", URL_TEMPLATE_MARIADB);
            return String.format(url,
                    dataBase.getDbAddress(),
                    dataBase.getDbPort(),
                    dataBase.getDbName());
        }


        // Missing values get defaults; e.g. charset gbk with no timezone gives
        // ...characterEncoding=gbk&serverTimezone=Asia/Shanghai.
        String customJDBCUrl = String.format(URL_CUSTOM_TEMPLATE,
                dataBase.getDbAddress(),
                dataBase.getDbPort(),
                dataBase.getDbName(),
                charset != null ? charset : "utf-8",
                timezone != null ? timezone : "Asia/Shanghai");

        if(otherSetting != null){
            // Joined with &, because the custom template already contains a query string.
            customJDBCUrl += "&" + otherSetting;
        }

        return customJDBCUrl;
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source) {
        // Returns null instead of a node, so callers must handle a null result.
        return null;
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source, String storedProcedureName) {
        return null;
    }
}
