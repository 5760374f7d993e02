/*
 * Package-private SQL text that PresetManageDao runs against one record table, which holds a
 * version and a creation time per name and file name.
 */
package com.dornemex.bos.qing.preset.dao;

class SqlContant {

    /**
     * Passed to the id generator on insert; the statements below name the table themselves.
     */
    public static final String TABLENAME = "T_QING_PRESET_PKG_RECORD";

    public static final String QUERY_VERSIONS =
                    "SELECT FFILENAME,FVERSION FROM T_QING_PRESET_PKG_RECORD WHERE FNAME = ?";

    public static final String INSERT =
                    "INSERT INTO T_QING_PRESET_PKG_RECORD (FID, FNAME, FFILENAME, FVERSION, FCREATETIME) VALUES (?, ?, ?, ?, ?)";

    public static final String UPDATE =
                    "UPDATE T_QING_PRESET_PKG_RECORD SET FVERSION = ?, FCREATETIME = ? WHERE FNAME = ? AND FFILENAME = ?";

    public static final String DELETE =
                    "DELETE FROM T_QING_PRESET_PKG_RECORD WHERE FNAME = ? AND FFILENAME = ? AND FVERSION = ?";
}
