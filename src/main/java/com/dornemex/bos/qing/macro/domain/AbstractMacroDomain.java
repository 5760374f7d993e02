/*
 * Defines the create, update and delete workflow shared by every macro type, and leaves
 * type-specific storage, execution, preview, XML and packaging work to abstract methods that
 * subclasses implement. saveMacro and updateMacro open a transaction through tx, run the
 * duplicate-uid and duplicate-name checks against MacroManageDao, and call the subclass hooks
 * saveWithoutTx or updateWithoutTx. They write an operation log only after the transaction ends
 * without an exception. The DAO, the common domain, the connection domain and the permission
 * strategy are each created on first use and then reused, all built from the executor, transaction
 * and context given to the constructor.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.exception.DBManageException;
import com.dornemex.bos.qing.imexport.model.resource.Resources;
import com.dornemex.bos.qing.macro.dao.MacroManageDao;
import com.dornemex.bos.qing.macro.exception.MacroDBConnectionNoExistException;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateNameException;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateUidException;
import com.dornemex.bos.qing.macro.exception.MacroNoAuthorityException;
import com.dornemex.bos.qing.macro.exception.MacroNotFoundException;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.PackageMeta;
import com.dornemex.bos.qing.macro.model.po.MacroReference;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroCheckResult;
import com.dornemex.bos.qing.macro.model.vo.MacroValue;
import com.dornemex.bos.qing.macro.model.vo.PreviewData;
import com.dornemex.bos.qing.macro.model.vo.Reference;
import com.dornemex.bos.qing.macro.oplog.MacroOpLog;
import com.dornemex.bos.qing.macro.oplog.MacroOpLogParam;
import com.dornemex.bos.qing.macro.oplog.MacroOpLogScene;
import com.dornemex.bos.qing.macro.strategy.IMacroCheckPermission;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.MacroCheckPermissionUtil;
import com.dornemex.bos.qing.util.OpLogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 宏数据域
 */
public abstract class AbstractMacroDomain {
	public static final int PREVIEW_ROW_LIMIT = 100;
	protected IDBExcuter dbExcuter;
	
	protected ITransactionManagement tx;
	protected QingContext qingContext;
	private MacroCommonDomain commonDomain;
	private DBConnectionDomain dbConnectionDomain;
	
	private MacroManageDao macroManageDao;
	private IMacroCheckPermission macroCheckPermission;
	
	/**
	 * Built on first call from the same executor, transaction and context as this domain, then
	 * returned on every later call; there is no locking, so two threads calling at once could each
	 * build one.
	 */
	protected DBConnectionDomain getDBConnectionDomain(){
		if(dbConnectionDomain == null){
			dbConnectionDomain = new DBConnectionDomain(dbExcuter, tx, qingContext);
		}
		return dbConnectionDomain;
	}

	/**
	 * Fetched once from CustomStrategyRegistrar by interface type and cached, so a strategy
	 * registered after the first call is not seen by this instance.
	 */
	protected IMacroCheckPermission getMacroCheckPermission(){
		if(macroCheckPermission == null){
			macroCheckPermission = (IMacroCheckPermission) CustomStrategyRegistrar.getStrategy(IMacroCheckPermission.class);
		}
		return macroCheckPermission;
	}
	
	/**
	 * 构造函数
	 * @param dbExcuter 		
	 * @param tx
	 * @param qingContext
	 */
	public AbstractMacroDomain(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext) {
		this.dbExcuter = dbExcuter;
		this.tx = tx;
		this.qingContext = qingContext;
	}
	
	/**
	 * Every DAO call in this class goes through here, so all of them share one MacroManageDao
	 * built on the constructor's executor.
	 */
	private MacroManageDao getMacroManageDao(){
		if(macroManageDao == null){
			macroManageDao = new MacroManageDao(dbExcuter);
		}
		return macroManageDao;
	}
	
	private MacroCommonDomain getCommonDomain() {
		if(commonDomain == null){
			commonDomain = new MacroCommonDomain(dbExcuter, qingContext);
		}
		return commonDomain;
	}

	/**
	 * 事务外的
	 * @param macro		
	 * @param checkExecutable 是否需要检查宏可执行
	 * @return Macro
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Macro saveMacroWithoutTx(Macro macro, boolean checkExecutable) throws QingMacroException, AbstractQingIntegratedException, SQLException {
		// Does no transaction handling of its own; callers such as saveMacro must open a
		// transaction first if the DAO writes and the subclass save are to commit or roll back
		// together.
		String userId = this.qingContext.getUserId();
		//1、检查uid是否已经存在
		Macro macroAlreadyExist = this.getMacroManageDao().loadMacroByUid(macro.getUid());
		if (macroAlreadyExist != null) {
			throw new MacroDuplicateUidException();
		}
		//2、检查同名的宏是否存在
		macroAlreadyExist = this.getMacroManageDao().loadMacroByName(macro.getName());
		if (macroAlreadyExist != null) {
			throw new MacroDuplicateNameException();
		}
		//3、保存数据集
		String macroId =  this.getMacroManageDao().saveMacro(userId, macro);
		
		// Must run before loadMacroReference, which looks references up by target id: rows that
		// saveReference stored with this uid as path and an empty target id only count once they
		// carry the new id.
		this.getMacroManageDao().updateRefToIdByToPath(macro.getUid(), macroId);
		
		// For a macro referenced twice by one source and three times by another, the total set
		// here is 5.
		macro.setReference(this.loadMacroReference(macroId));
		
		//4、创建者等信息回显
		String userName = IntegratedHelper.getUserName(userId);
		macro.setCreatorName(userName);
		macro.setModifierName(userName);
		long currentTime = System.currentTimeMillis();
		macro.setCreateTime(currentTime);
		macro.setModifyTime(currentTime);
		
		macro.setFid(macroId);
		// The subclass hook gets the fully filled macro, with its id, reference count, names and
		// times already set.
		return this.saveWithoutTx(macro, checkExecutable);
	}
	
	/**
	 * 存数据集
	 * @param macro			
	 * @param checkExecutable	
	 * @return Macro
	 * @throws QingMacroException
	 */
	public Macro saveMacro(Macro macro, boolean checkExecutable) throws QingMacroException {
		try {
			// Every exit path below marks rollback or not, and then always calls end in finally,
			// so begin and end stay paired.
			this.tx.beginRequired();
			this.saveMacroWithoutTx(macro, checkExecutable);
		} catch (QingMacroException e) {
			this.tx.markRollback();
			throw e;
		} catch (Exception e) {
			this.tx.markRollback();
			throw new QingMacroException(e);
		} finally {
			this.tx.end();
		}
		// Reached only when the transaction ended without an exception, so a failed save writes no
		// log.
		List<String> params = new ArrayList<String>(1);
		params.add(macro.getName());
		MacroOpLog emptyDir = MacroOpLog.EMPTY_DIR;
		// EMPTY_DIR is a single shared log object whose scene and parameter description are
		// changed before each use; holding its lock until addLog returns stops another thread from
		// changing them in between.
		synchronized (emptyDir) {
			emptyDir.setLogScene(MacroOpLogScene.MACRO);
			emptyDir.setParamsDesc(MacroOpLogParam.SINGLE_PARAM);
			//5、记录日志
			OpLogUtil.addLog(new OpLogBO(OpLogActionType.NEW, emptyDir, params));
		}
		// Returns the argument object, which saveMacroWithoutTx has filled in with its id, names,
		// times and reference count.
		return macro;
	}
	
	public boolean isMacroNameExist(String name) throws AbstractQingIntegratedException, SQLException {
		// This is the same name lookup the save and update paths use for their duplicate checks.
		Macro macro = this.getMacroManageDao().loadMacroByName(name);
		return macro != null;
	}

	/**
	 * 更新宏
	 * @param macro
	 * @return Macro 
	 * @throws AbstractQingIntegratedException 
	 * @throws SQLException 
	 * @throws QingMacroException 
	 */
	public Macro updateMacro(Macro macro) throws AbstractQingIntegratedException, SQLException, QingMacroException{
		String fId = macro.getFid();
		String userId = this.qingContext.getUserId();
		
		// The old row is needed twice: here to reject an unknown fid, and after the transaction to
		// compare names for the log.
		Macro oldMacro = this.getMacroManageDao().loadMacro(fId);
		if (oldMacro == null) {
			throw new MacroNotFoundException();
		}
		
		//1、检查uid是否存在
		Macro macroAlreadyExist = this.getMacroManageDao().loadMacroByUid(macro.getUid());
		if (macroAlreadyExist != null && !macroAlreadyExist.getFid().equals(fId)) {
			throw new MacroDuplicateUidException();
		} 
		//2、检查宏的名字存在
		macroAlreadyExist = this.getMacroManageDao().loadMacroByName(macro.getName());
		if (macroAlreadyExist != null && !macroAlreadyExist.getFid().equals(fId)) {
			throw new MacroDuplicateNameException();
		}
		
		try {
			this.tx.beginRequired();
			// The subclass hook runs after the DAO update and after the modifier, time and
			// reference fields are set, so it sees both the new and the old state.
			this.getMacroManageDao().updateMacro(macro, userId);
			macro.setModifierName(IntegratedHelper.getUserName(userId));
			macro.setModifyTime(System.currentTimeMillis());
			macro.setReference(this.loadMacroReference(fId));
			macro = this.updateWithoutTx(macro, oldMacro);
		} catch (MacroDBConnectionNoExistException e) {
			this.tx.markRollback();
			throw e;
		}catch (MacroNoAuthorityException e) {
			this.tx.markRollback();
			throw e;
		}catch(QingMacroException e) {
			this.tx.markRollback();
			throw e;
		}catch(Exception e) {
			this.tx.markRollback();
			throw new QingMacroException(e);
		} finally {
			this.tx.end();
		}
		//5、记录日志
		//  1、当修改名称时记录改名日志
		//  2、编辑数据集
		List<String> params = new ArrayList<String>(2);
		MacroOpLog emptyDir = MacroOpLog.EMPTY_DIR;
		synchronized (emptyDir) {
			emptyDir.setLogScene(MacroOpLogScene.MACRO);
			// On a rename the parameters become the old name and then the new name, for example
			// old name and new name in that order; otherwise the new name alone is logged.
			if(!oldMacro.getName().equals(macro.getName())){
			    emptyDir.setParamsDesc(MacroOpLogParam.RENAME_PARAM);
			    params.add(oldMacro.getName());
			} else {
			    emptyDir.setParamsDesc(MacroOpLogParam.SINGLE_PARAM);
			}
			params.add(macro.getName());
			// The log is always recorded as an edit; the rename case differs only in its parameter
			// description and the extra old name.
			OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT, emptyDir, params));
		}
		
		return macro;
	}
	
	/**
	 * 数据库外的删除
	 * @param macroUid  			
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws QingMacroException
	 */
	public void deleteMacroByUidWithoutTx(String macroUid) throws AbstractQingIntegratedException, SQLException, QingMacroException {
		// An unknown uid returns without doing anything, so deleting twice has no effect the
		// second time.
		Macro macro = this.getMacroManageDao().loadMacroByUid(macroUid);
		if (macro == null) {
			return;
		}
		// The subclass cleanup runs by fid while the macro row still exists, and only then is the
		// row removed by uid.
		this.deleteWithoutTx(macro.getFid());
		this.getMacroManageDao().deleteMacroByUid(macroUid);
	}
	
	/**
	 * 装载宏引用关系
	 * @param macroId
	 * @return Reference
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	protected Reference loadMacroReference(String macroId) throws AbstractQingIntegratedException, SQLException {
		// Only the references' use counts are summed; no other reference detail is copied into the
		// result.
		List<MacroReference> macroRefs = this.getMacroManageDao().loadMacroReferenceByRefToId(macroId);
		Reference ref = new Reference();
		// When there are no references the loop never runs and the total stays 0.
		int totalRefTime = 0;
		for (MacroReference macroRef : macroRefs) {
			int refTime = macroRef.getRefTime();
			totalRefTime += refTime;
		}
		ref.setRefTimeInTotal(totalRefTime);
		return ref;
	}
	
	/**
	 * 构造宏的信息，将创建者、修改者、引用关系等信息服务于展现层
	 * @param macros		
	 * @return List
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws QingMacroException
	 */
	public abstract List<Macro> buildMacroInfo(List<Macro> macros) throws AbstractQingIntegratedException, SQLException, QingMacroException;
	
	/**
	 * 用于编辑，装载宏，并返回
	 * @param macroId	
	 * @return Macro
	 * @throws AbstractQingIntegratedException
	 * @throws QingMacroException
	 */
	public abstract Macro loadMacro(String macroId) throws AbstractQingIntegratedException, QingMacroException;

	/**
	 * 检查编辑宏权限
	 * @param macro		
	 * @return Macro
	 * @throws QingMacroException
	 * @throws AbstractQingIntegratedException
	 */
	public abstract Macro checkPermissionBeforeEdit(Macro macro) throws QingMacroException, AbstractQingIntegratedException;
	
	/**
	 * 根据引用关系，判断宏是否有权限执行，用于透视板、搜索宏条件
	 * @param macroUid
	 * @return boolean
	 * @throws QingMacroException
	 */
	public abstract boolean checkMacroPermissionByUid(String macroUid) throws QingMacroException;
	
	/**
	 * 检查当前用户的数据中心数据源权限
	 * @return boolean
	 */
	public boolean checkDataCenterPermission() {
		// The permission result is decided by the registered strategy together with the current
		// user id.
		IMacroCheckPermission macroCheckPermission = this.getMacroCheckPermission();		
		return MacroCheckPermissionUtil.checkDBCenterSourcePermission(macroCheckPermission,this.qingContext.getUserId());
	}
	
	/**
	 * 保存宏
	 * @param macro 
	 * @param checkExecutable
	 * @return Macro
	 * @throws AbstractQingIntegratedException 
	 * @throws SQLException
	 * @throws QingMacroException
	 */
	protected abstract Macro saveWithoutTx(Macro macro, boolean checkExecutable) throws AbstractQingIntegratedException, SQLException, QingMacroException;
	
	/**
	 * 编辑宏
	 * @param macro 
	 * @param oldMacro
	 * @return Macro
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws QingMacroException
	 */
	protected abstract Macro updateWithoutTx(Macro macro, Macro oldMacro) throws AbstractQingIntegratedException, SQLException, QingMacroException;
	
	/**
	 * 删除数据集(数据库外的删除)
	 * @param fid	
	 * @throws AbstractQingIntegratedException 
	 * @throws SQLException
	 * @throws QingMacroException
	 */
	protected abstract void deleteWithoutTx(String fid) throws AbstractQingIntegratedException, SQLException, QingMacroException;
	
	/**
	 * 删除数据集(数据库外的删除)
	 * @param fids		
	 * @throws AbstractQingIntegratedException 
	 * @throws SQLException
	 * @throws QingMacroException
	 */
	protected abstract void deleteWithoutTx(List<String> fids) throws AbstractQingIntegratedException, SQLException, QingMacroException;
	
	/**
	 * 获取宏的计算结果，主要用于前台获取宏值
	 * @param macroUid  	
	 * @param filters
	 * @param mode
	 * @return MacroValue   
	 * @throws QingMacroException
	 * @throws AbstractQingIntegratedException
	 */
	public abstract MacroValue getMacroExecuteResult(String macroUid, List<String> filters, int mode) throws QingMacroException, AbstractQingIntegratedException;
	
	/**
	 * 获取宏的第一个字段的值
	 * @param macroId			
	 * @param mode
	 * @return MacroValue
	 * @throws QingMacroException	
	 */
	public abstract MacroValue getMacroFirstFieldValue(String macroId, int mode) throws QingMacroException;
	
	/**
	 * 获取宏的预览数据
	 * @param macro  		
	 * @param checkFid  	
	 * @return PreviewData
	 * @throws QingMacroException
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException
	 */
	public abstract PreviewData getPreviewData(Macro macro, boolean checkFid) throws QingMacroException, DBManageException, SQLException, AbstractQingIntegratedException;
	
	/**
	 * 获取预览数据
	 * @param fid
	 * @return PreviewData
	 * @throws QingMacroException	
	 * @throws DBManageException
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public abstract PreviewData getPreviewDataByID(String fid) throws QingMacroException, AbstractQingIntegratedException, SQLException, DBManageException;
	
	/**
	 * 获取宏中列 
	 * @param macro  	
	 * @return List
	 * @throws QingMacroException
	 */
	public abstract List<String> getMacroFieldsByUid(Macro macro) throws QingMacroException;
	
	/**
	 * 生成宏列表
	 * @param macroEles
	 * @param macroParentEle
	 * @param appNumber
	 * @return List<Macro>
	 */
	public abstract List<Macro> getMacrosFromXML(List<IXmlElement> macroEles, IXmlElement macroParentEle, String appNumber);
	
	/**
	 * 检查宏的前置依赖数据库类型是否相同，存在不相同会提示
	 * @param macros
	 * @return List<MacroCheckResult>
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws QingMacroException
	 */
	public abstract List<MacroCheckResult> checkMacro(List<Macro> macros) throws AbstractQingIntegratedException, SQLException, QingMacroException;
	
	/**
	 * 给数据集打包
	 * @param macro
	 * @param macroMeta
	 */
	public abstract void packageMacro(Macro macro, PackageMeta macroMeta);
	
	/**
	 * 获取对应的相关资源
	 * @param macro
	 * @param newResource 
	 */
	public abstract void attachResources(Macro macro, Resources newResource);
	
}
