/*
 * Names the three stored-procedure parameter directions and maps each database's own mode text
 * onto them; persistence stores the enum constant name.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

public enum StoredProcedureParameterIoType {
	IN, OUT, INOUT;

	/**
	 * Matching ignores case; any unrecognized text, and any database type with no case, ends at
	 * null, so callers must handle null.
	 */
	public static final StoredProcedureParameterIoType dbTypeToStoredProcedureParameterIoType(DBSource.DBType dbType, String typeString) {
		switch (dbType) {
		case ORACLE:
			//ORACLE一个MODE为IN OUT的入参，都和IN OUT的入参一样处理（按INOUT处理）
		case YASHANDB:
			// ORACLE falls through to this branch, so both databases accept IN and OUT, and treat
			// IN/OUT or IN OUT as INOUT; for example, "in out" gives INOUT.
			if ("IN".equalsIgnoreCase(typeString)) {
				return IN;
			} else if ("IN/OUT".equalsIgnoreCase(typeString)) {
				return INOUT;
			} else if ("IN OUT".equalsIgnoreCase(typeString)) {
				return INOUT;
			} else if ("OUT".equalsIgnoreCase(typeString)) {
				return OUT;
			}
			break;
		case MYSQL:
		case KINGBASE:
		case GBASE:
		case VASTBASE:
		case DB2:
		case POSTGRESQL:
		case GREENPLUM:
			if ("IN".equalsIgnoreCase(typeString)) {
				return IN;
			} else if ("INOUT".equalsIgnoreCase(typeString)) {
				return INOUT;
			} else if ("OUT".equalsIgnoreCase(typeString)) {
				return OUT;
			}
			break;
		case GAUSSDB:
			if ("IN".equalsIgnoreCase(typeString)) {
				return IN;
			} else if ("IN/OUT".equalsIgnoreCase(typeString)) {
				return INOUT;
			} else if ("IN OUT".equalsIgnoreCase(typeString)) {
				return INOUT;
			} else if ("INOUT".equalsIgnoreCase(typeString)) {
				return INOUT;
			} else if ("OUT".equalsIgnoreCase(typeString)) {
				return OUT;
			}
			break;
		// SQLSERVER uses numeric flags: "1" gives OUT and "0" gives IN, and this branch never
		// returns INOUT.
		case SQLSERVER:
			if ("1".equalsIgnoreCase(typeString)) {
				return OUT;
			} else if ("0".equalsIgnoreCase(typeString)) {
				return IN;
			}
			break;
		case SYBASEIQ:
			if ("IN".equalsIgnoreCase(typeString)) {
				return IN;
			} else if ("INOUT".equalsIgnoreCase(typeString)) {
				return INOUT;
			} else if ("OUT".equalsIgnoreCase(typeString)) {
				return OUT;
			}
			break;
		// The SYBASE flags differ from SQLSERVER: here "1" gives IN and "2" gives OUT.
		case SYBASE:
			if ("1".equalsIgnoreCase(typeString)) {
				return IN;
			} else if ("2".equalsIgnoreCase(typeString)) {
				return OUT;
			}
			break;
		// DM maps "0", "1" and "2" to IN, OUT and INOUT.
		case DM:
			if("0".equalsIgnoreCase(typeString)) {
				return IN;
			}else if("1".equalsIgnoreCase(typeString)) {
				return OUT;
			}else if("2".equalsIgnoreCase(typeString)) {
				return INOUT;
			}
			break;
			default:
				break;
		}
		return null;
	}

	public String toPersistance() {
		return name();
	}

	public static StoredProcedureParameterIoType fromPersistance(String persistance) {
		return valueOf(persistance);
	}

}
