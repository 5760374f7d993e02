/*
 * Handles macro placeholders found in SQL text and resolves them to value sets, with subclasses
 * supplying only the database executor. SQL is scanned with the matcher from MacroFormatHelper to
 * test for macros, to collect their formatted keys, or to execute the first one found. Execution
 * loads the macro by uid, picks a type-specific AbstractMacroDomain from MacroDomainRegister and
 * reads its first column of values. Internal macro exceptions are turned into the data-layer
 * exception types declared by IMacroExecutor. checkMacroValsPermission maps each bad status from
 * MacroManageDomain to one of those exceptions and throws for the first macro that has one.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.macro.IMacroExecutor;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;
import com.dornemex.bos.qing.data.exception.db.DBSQLMacroConnNoExistException;
import com.dornemex.bos.qing.data.exception.db.DBSQLMacroExecuteException;
import com.dornemex.bos.qing.data.exception.macro.DBCenterMacroUnAvailableException;
import com.dornemex.bos.qing.data.exception.macro.MacroExecuteException;
import com.dornemex.bos.qing.data.exception.macro.MacroNoFoundEntityException;
import com.dornemex.bos.qing.data.exception.macro.MacroSuperQueryNoPermException;
import com.dornemex.bos.qing.macro.exception.MacroDBUnsetException;
import com.dornemex.bos.qing.macro.exception.MacroNotFoundException;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroStatus;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroCheckResult;
import com.dornemex.bos.qing.macro.model.vo.MacroValue;
import com.dornemex.bos.qing.macro.util.MacroFormatHelper;
import com.dornemex.bos.qing.util.CollectionUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public abstract class AbstractMacroExecutor implements IMacroExecutor {

	/**
	 * Each call path below builds fresh domain objects from this executor instead of keeping them
	 * in fields.
	 */
	protected abstract IDBExcuter getDbExcuter();
	

	@Override
	public Set<Object> getMacroValues(String sql, QingContext qingContext) throws AbstractMacroException {
		
		// Only the first match is executed; any further macros in the same SQL are ignored by this
		// method.
		Matcher matcher = MacroFormatHelper.matcher(sql);
		Set<Object> rsSet = new HashSet<Object>();
		if(matcher.find()){
			// The raw matched text is used as the uid here, whereas getMacroKeys passes each match
			// through MacroFormatHelper.format.
			String macroUid = matcher.group();
			rsSet.addAll(this.getMacroExeResult(macroUid,  qingContext));
		}
		return rsSet;
	}
	
	@Override
	public Set<String> getMacroKeys(String sql) throws MacroExecuteException {
		Matcher matcher = MacroFormatHelper.matcher(sql);
		Set<String> rsSet = new HashSet<String>();
		// Every match is formatted and added, so a macro repeated in the SQL appears once in the
		// result.
		while(matcher.find()){
		    rsSet.add(MacroFormatHelper.format(matcher.group()));
		}
		return rsSet;
	}

	@Override
	public boolean containsMacro(String sql) {
		Matcher matcher = MacroFormatHelper.matcher(sql);
		// A single find is enough to answer the question, so the rest of the text is not scanned.
		return matcher.find();
	}

	@Override
	public void checkMacroValsPermission(QingContext qingContext, List<String> macroIds) throws AbstractQingIntegratedException,SQLException,AbstractMacroException,QingMacroException{
        
        // 1. load macro info by macroId
	    MacroCommonDomain macroDomain = new MacroCommonDomain(getDbExcuter(), qingContext);
	    List<Macro> macros = macroDomain.loadCommonMacroByUid(macroIds);
	    
	    // A null is passed for the transaction because this path only checks status and writes
	    // nothing.
	    MacroManageDomain macroManageDomain = new MacroManageDomain(this.getDbExcuter(), qingContext, null);
	    List<MacroCheckResult> checkResults = macroManageDomain.checkMacroStatus(macros);
	    
	    //把检查结果封装成map
	    Map<String, MacroCheckResult> checkResultsMap = new HashMap<String, MacroCheckResult>(checkResults.size());
	    for(MacroCheckResult checkResult : checkResults) {
	        checkResultsMap.put(checkResult.getMacroId(), checkResult);
	    }
	    
	    AbstractMacroException macroException = null;
	    // Stops at the first macro with a failing status and attaches that macro's uid and name to
	    // the exception; statuses not listed below let the loop move on.
	    for(Macro macro : macros) {
	        MacroCheckResult checkResult = checkResultsMap.get(macro.getFid());
	                    
            if(checkResult.getMacroStatus() == MacroStatus.DB_NOT_EXIST) {
                macroException =  new DBSQLMacroConnNoExistException();
             }
             if(checkResult.getMacroStatus() == MacroStatus.ENTITY_NOT_EXIST) {
                 macroException =  new MacroNoFoundEntityException();
            
             }
             if(checkResult.getMacroStatus() == MacroStatus.WITHOUT_DB_PERMISSION 
                     || checkResult.getMacroStatus() == MacroStatus.WITHOUT_DB_CENTER_PERMISSION) {
                 macroException =  new DBSQLMacroExecuteException();
             }
             if(checkResult.getMacroStatus() == MacroStatus.DB_CENTER_NO_APP 
                     || checkResult.getMacroStatus() == MacroStatus.DB_CENTER_NO_APP_METADATA) {
                 // The two missing-app statuses share one factory and pass the macro name and app
                 // number for the message.
                 macroException =  DBCenterMacroUnAvailableException.newAppNotExistException(macro.getName(), checkResult.getAppNumber());
             }
             if(checkResult.getMacroStatus() == MacroStatus.DB_CENTER_APP_DISABLED) {
                 macroException =  DBCenterMacroUnAvailableException.newAppDisabledException(macro.getName(), checkResult.getAppNumber());
             }
             if(checkResult.getMacroStatus() == MacroStatus.DB_CENTER_APP_CLOUD_DISABLED) {
                 macroException =  DBCenterMacroUnAvailableException.newAppCloudDisabledException(macro.getName(), checkResult.getAppNumber());
             }
             if(macroException != null) {
                 macroException.putExceptionMassageMap("MacroId", macro.getUid());
                 macroException.putExceptionMassageMap("MacroName", macro.getName());
                 throw macroException;
             }
         }
    }
	/**
	 * 获取宏的结果值
	 * @param macroUid
	 * @param qingContext
	 * @return Set
	 * @throws AbstractMacroException
	 */
	private Set<Object> getMacroExeResult(String macroUid,QingContext qingContext) throws AbstractMacroException {
		MacroCommonDomain macroCommonDomain = new MacroCommonDomain(this.getDbExcuter(), qingContext);
		Macro macro = null;
		try {
			// 1. load macro info
			macro = macroCommonDomain.loadCommonMacroByUid(macroUid);
			if (macro == null) {
				throw new MacroNotFoundException();
			}
			// The domain is chosen by the macro's stored type, and no transaction is passed
			// because this is a read-only path.
			AbstractMacroDomain macroDomain = MacroDomainRegister.getMacroDomain(macro.getType(), this.getDbExcuter(), null, qingContext);
			// 获取结果值
			MacroValue macroValue = macroDomain.getMacroFirstFieldValue(macro.getFid(), -1);
			// The first column's values are copied into a set, so duplicate values collapse; a
			// null or empty result gives an empty set.
			if ((macroValue != null && CollectionUtils.isNotEmpty(macroValue.getColumnValues()))
					&& macroValue.getColumnValues().get(0) != null) {
				return new HashSet<Object>((Collection) macroValue.getColumnValues().get(0));
			} else {
				return new HashSet<Object>();
			}
		} catch (MacroNotFoundException e) {
			// The specific handlers run before the general QingMacroException one, so not-found
			// and missing-database failures keep their own data-layer types and carry the uid or
			// the macro name.
			throw new com.dornemex.bos.qing.data.exception.macro.MacroNotFoundException(macroUid);
		} catch (MacroDBUnsetException e) {
			// The macro name is sent when the macro has been loaded, and an empty string
			// otherwise.
			throw new com.dornemex.bos.qing.data.exception.macro.MacroDBUnsetException(macro != null ? macro.getName()
					: "");
		} catch (QingMacroException e) {
			// 数据实体被删除，报错信息提示优化
			if (e.getCause() != null
					&& e.getCause() instanceof com.dornemex.bos.qing.macro.exception.MacroExecuteException) {
				com.dornemex.bos.qing.macro.exception.MacroExecuteException exception = (com.dornemex.bos.qing.macro.exception.MacroExecuteException) e
						.getCause();
				// An inner execute exception with this specific error code is reported as a
				// missing entity instead of a general execution failure.
				if (exception.getErrorCode() == 1200014) {
					throw new MacroNoFoundEntityException(macro != null ? macro.getName() : "");
				}
			}
			// 宏执行报错信息统一为 macroExecuteException 不再暴露底层异常
			throw new MacroExecuteException(e);
		} catch (RuntimeException e) {
			// 数据实体没有对应的数据库权限时，超级查询只会报库表异常（错误码 1089、1067），
			// 据此判定为没有查询权限，与超级查询的提示文案一致
			Throwable throwable = e.getCause();
			if (throwable instanceof SQLException) {
				int errorCode = ((SQLException) throwable).getErrorCode();
				if (errorCode == 1089 || errorCode == 1067) {
					throw new MacroSuperQueryNoPermException(macro != null ? macro.getName() : "");
				}
			}
			// Any runtime failure not matched by the two SQL error codes above is reported as a
			// general execution failure.
			throw new MacroExecuteException(e);
		} catch (Exception e) {
			throw new MacroExecuteException(e);
		}
	}
	
}
