/*
 * Builds the JDBC driver class name and connection URL for a YashanDB source. The URL is built
 * from the source's address, port, database name and its advanced charset, timezone and free-form
 * settings. The constructor is private, so instances come only from the static factory. The
 * adapter extends the Oracle adapter base.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

public class YashanDBSourceJDBCAdapter extends AbstractOracleSourceJDBCAdapter {

	 private static final String DRIVER = "com.yashandb.jdbc.Driver";
	    //连接地址
	    private static final String URL_TEMPLATE = "jdbc:yasdb://%s:%s/%s";
	    private static final String URL_CUSTOM_TEMPLATE = "jdbc:yasdb://%s:%s/%s?useUnicode=true&characterEncoding=%s&useTimezone=true&serverTimezone=%s";

	    private YashanDBSourceJDBCAdapter(){}

	    public static AbstractDBSourceJDBCAdapter newInstance(){
	        return new YashanDBSourceJDBCAdapter();
	    }
	    
	    @Override
	    public String getJDBCUrl(DBSource dataBase) {
	    	 // The source's advanced settings must be non-null, as each of these three reads
	    	 // dereferences it.
	    	 String charset = dataBase.getAdvanceSetting().getCharset();
	         String timezone = dataBase.getAdvanceSetting().getTimezone();
	         String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
	         
	         // The bare URL is used only when charset, timezone and extra settings are all blank.
	         // Otherwise the query string carries whichever of charset and timezone is set.
	         if (StringUtils.isBlank(charset) && StringUtils.isBlank(timezone) && StringUtils.isBlank(otherSetting)) {
	             return String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
	         }
	         String customJDBCUrl;
	         if (StringUtils.isNotBlank(charset) && StringUtils.isNotBlank(timezone)) {
	             customJDBCUrl = String.format(URL_CUSTOM_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName(), charset, timezone);
	         } else {
	             // Reached when only one of charset and timezone is set, or when both are blank
	             // but other settings exist; the inherited helper gets the bare URL and the
	             // timezone prefix.
	             customJDBCUrl = withSetCharsetAndTimezone(String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(),
	                     dataBase.getDbName()), charset, "useTimezone=true&serverTimezone=", timezone);
	         }
	         if (StringUtils.isNotBlank(otherSetting)) {
	             // Extra settings are appended verbatim after '&', so "a=1" turns
	             // ...serverTimezone=UTC into ...serverTimezone=UTC&a=1.
	             customJDBCUrl = customJDBCUrl + "&" + otherSetting;
	         }
	         return customJDBCUrl;
	    }

	    @Override
	    public String getDriverClassName() {
	        return DRIVER;
	    }

}
