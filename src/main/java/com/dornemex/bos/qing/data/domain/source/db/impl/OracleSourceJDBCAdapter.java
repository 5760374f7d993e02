/*
 * Builds Oracle connection settings for the Druid proxy driver. getJDBCUrl always wraps the
 * thin-driver URL in the encoding filter, using the service-name form when the connect type is
 * "Server Name" and the SID form otherwise. checkerDataBaseParams takes the inherited JDBCModel
 * and sets connection properties on it. Charset, timezone and key=value pairs parsed from the
 * other setting are included, but only when both charset and timezone are set.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.JDBCModel;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.dpp.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OracleSourceJDBCAdapter extends AbstractOracleSourceJDBCAdapter {

    public static final String URL_TEMPLATE_SID = "jdbc:oracle:thin:@%s:%s:%s";
    public static final String URL_CUSTOM_SID = "jdbc:wrap-jdbc:filters=encoding:jdbc:oracle:thin:@%s:%s:%s";
    public static final String URL_TEMPLATE_ServerName = "jdbc:oracle:thin:@//%s:%s/%s";
    public static final String URL_CUSTOM_SERVERNAME = "jdbc:wrap-jdbc:filters=encoding:jdbc:oracle:thin:@//%s:%s/%s";
    public static final String DRIVER = "com.alibaba.druid.proxy.DruidDriver";

    private OracleSourceJDBCAdapter() {

    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new OracleSourceJDBCAdapter();
    }

    @Override
    public String getJDBCUrl(DBSource dataBase) {
        String url;
        // Any other connect type, null included, uses the SID form. "Server Name" with host h,
        // port 1 and name d gives jdbc:wrap-jdbc:filters=encoding:jdbc:oracle:thin:@//h:1/d.
        if ("Server Name".equals(dataBase.getConnectType())) {
            url = URL_CUSTOM_SERVERNAME;
        } else {
            url = URL_CUSTOM_SID;
        }
        url = String.format(url, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
        return url;
    }

    @Override
    protected JDBCModel checkerDataBaseParams(DBSource dataBase) throws AbstractDBConnectException {
        // Starts from the model the inherited method builds, and then only sets its properties.
        JDBCModel jdbcModel = super.checkerDataBaseParams(dataBase);
        DBSource.DBSourceAdvanceSetting advanceSetting = dataBase.getAdvanceSetting();
        Map<String, String> property = new HashMap<String, String>(16);
        // Charset and timezone must both be set. If either is missing, the map stays empty and the
        // other setting is ignored too.
        if (advanceSetting != null && advanceSetting.getCharset() != null && advanceSetting.getTimezone() != null) {
            property.put("serverEncoding", advanceSetting.getCharset());
            property.put("useTimezone","true");
            property.put("serverTimezone", advanceSetting.getTimezone());
            String otherSetting = advanceSetting.getOtherSetting();
            if(StringUtils.isNotBlank(otherSetting)){
                String[] splitProperty = otherSetting.split("&");
                for(String propertyStr : splitProperty){
                    // Each &-separated piece must split on = into exactly two parts, so
                    // "a=1&b&c=x=y" keeps only a=1. A key given again, including serverEncoding,
                    // overwrites the earlier value.
                    String[] propertyEntry = propertyStr.split("=");
                    if(propertyEntry.length==2){
                        property.put(propertyEntry[0],propertyEntry[1]);
                    }
                }
            }
        }
        // The map is set on the model even when it is empty.
        jdbcModel.setProperties(property);
        return jdbcModel;
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }
}
