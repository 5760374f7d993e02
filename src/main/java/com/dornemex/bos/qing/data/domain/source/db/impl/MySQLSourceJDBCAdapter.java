/*
 * Builds MySQL connection URLs and limit-based paging SQL on top of
 * AbstractMySQLSourceJDBCAdapter. When charset, timezone and other setting are all null,
 * getJDBCUrl takes its template from the system property qing.jdbc.url.mysql and falls back to
 * URL_TEMPLATE_MARIADB. Otherwise it fills URL_CUSTOM_TEMPLATE, using defaults for whichever of
 * charset and timezone is missing.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

public class MySQLSourceJDBCAdapter extends AbstractMySQLSourceJDBCAdapter {

	public static final String URL_TEMPLATE = "jdbc:mysql://%s:%s/%s"
			+ "?useUnicode=true&characterEncoding=utf-8&serverTimezone=Asia/Shanghai&zeroDateTimeBehavior=convertToNull"
			+ "&useCursorFetch=true&defaultFetchSize=100&disableMariaDbDriver";
	public static final String URL_TEMPLATE_MARIADB = "jdbc:mysql://%s:%s/%s"
			+ "?useUnicode=true&characterEncoding=utf-8&serverTimezone=Asia/Shanghai&zeroDateTimeBehavior=convertToNull"
			+ "&useCursorFetch=true&defaultFetchSize=1000";
	public static final String URL_CUSTOM_TEMPLATE = "jdbc:mysql://%s:%s/%s?useUnicode=true&characterEncoding=%s&serverTimezone=%s";
	public static final String DRIVER = "com.mysql.jdbc.Driver";

	private MySQLSourceJDBCAdapter() {

	}

	public static AbstractDBSourceJDBCAdapter newInstance() {
		return new MySQLSourceJDBCAdapter();
	}

	@Override
	public String getJDBCUrl(DBSource dataBase) {
		String charset = dataBase.getAdvanceSetting().getCharset();
		String timezone = dataBase.getAdvanceSetting().getTimezone();
		String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
		String url;

		if (charset == null && timezone == null && otherSetting == null) {

			// A template supplied through the system property must still hold three %s slots
			// (address, port, database name), because it goes straight into String.format.
			url = SystemPropertyUtil.getString("qing.jdbc.url.mysql", URL_TEMPLATE_MARIADB);
			url = String.format(url, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
		} else {
			// Charset null and timezone UTC give
			// ...?useUnicode=true&characterEncoding=utf-8&serverTimezone=UTC. A template with only
			// the other setting present gets both defaults.
			url = String.format(URL_CUSTOM_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName(),
					charset == null ? "utf-8" : charset, timezone == null ? "Asia/Shanghai" : timezone);
			if (otherSetting != null) {
				url += "&" + otherSetting;
			}
		}
		return url;
	}

	@Override
	public String getDriverClassName() {
		return DRIVER;
	}

	@Override
	public String getPageSql(String sql, long offset, int limit, Integer ksqlDbType) {
		// The offset comes first: offset 200 and limit 50 append " limit 200 , 50". ksqlDbType is
		// not used.
		return sql + " limit " + offset + " , " + limit;
	}
}
