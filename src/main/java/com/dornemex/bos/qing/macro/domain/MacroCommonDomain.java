/*
 * Provides macro lookups shared across modules and maintains the reference rows that record which
 * source uses which macros, all through one lazily created MacroManageDao. Lookups by uid, by a
 * list of uids and by display name pass DAO results through, with the display-name path also
 * filling in the creator's name. saveDataModelingRef replaces all references from a source id: it
 * deletes the old rows first, then writes one row per distinct macro uid together with its use
 * count.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.macro.dao.MacroManageDao;
import com.dornemex.bos.qing.macro.exception.MacroNotFoundException;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.po.MacroPO;
import com.dornemex.bos.qing.macro.model.po.MacroReference;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用宏数据域
 *
 */
public class MacroCommonDomain {
	private IDBExcuter dbExcuter;
	private QingContext qingContext;
	private MacroManageDao macroManageDao;

	/**
	 * Created on first use and reused for every DAO call on this instance.
	 */
	private MacroManageDao getManageDao() {
		if (macroManageDao == null) {
			macroManageDao = new MacroManageDao(dbExcuter);
		}
		return macroManageDao;
	}
	
	/**
	 * 通用宏数据域构造函数
	 * @param dbExcuter
	 * @param qingContext
	 */
	public MacroCommonDomain(IDBExcuter dbExcuter, QingContext qingContext) {
		this.dbExcuter = dbExcuter;
		this.qingContext = qingContext;
	}
	
	/**
	 * 通过宏Uid获取宏类型
	 * @param macroUid		
	 * @return MacroType
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws MacroNotFoundException
	 */
	public MacroType getMacroTypeByUid(String macroUid) throws AbstractQingIntegratedException, SQLException, MacroNotFoundException {
		// A uid with no stored macro raises MacroNotFoundException instead of returning a null
		// type.
		Macro macro = this.getManageDao().loadMacroByUid(macroUid);
		if (macro == null) {
			throw new MacroNotFoundException();
		}
		return macro.getType();
	}
	
	/**
	 * 通过宏Uid装载宏
	 * @param macroUid		
	 * @return Macro
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Macro loadCommonMacroByUid(String macroUid) throws AbstractQingIntegratedException, SQLException {	
		// The DAO result is returned directly; loadCommonMacroByUidInBox and AbstractMacroExecutor
		// check it for null as their not-found case.
		return this.getManageDao().loadMacroByUid(macroUid);
	}
	
	/**
	 * DataMart-通过宏Uid装载宏
	 * @param macroUids
	 * @return List
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<Macro> loadCommonMacroByUid(List<String> macroUids) throws AbstractQingIntegratedException, SQLException {
		return this.getManageDao().loadMacroByUids(macroUids);
	}
	
	/**
	 * 数据集盒子-通过宏Uid装载宏
	 * @param uidInDM		
	 * @return Macro
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws MacroNotFoundException
	 */
	public Macro loadCommonMacroByUidInBox(String uidInDM) throws AbstractQingIntegratedException, SQLException, MacroNotFoundException{
		// The box uid is used directly as the macro uid, and a missing macro becomes
		// MacroNotFoundException.
		String macroUid = uidInDM;
		Macro macro = loadCommonMacroByUid(macroUid);
		if(macro == null){
			throw new MacroNotFoundException();
		}
		return macro;
	}
	
	/**
	 * 通过名字装载宏
	 * @param displayNames
	 * @return List
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<Macro> loadMacroInfoForUserSQLByDisplayName(List<String> displayNames) throws AbstractQingIntegratedException, SQLException {
		// Copying the names into a set removes duplicate names before the DAO query.
		Set<String> names = new HashSet<String>(displayNames);
		List<MacroPO> macroPOs = new ArrayList<MacroPO>(10);
		macroPOs.addAll(this.getManageDao().loadMacrosByMultiName(names));
		List<Macro> macros = new ArrayList<Macro>(10);
		for (MacroPO macroPO : macroPOs) {
			Macro macro = macroPO.toMacro();
			// The creator name is looked up once for each returned macro.
			String userName = IntegratedHelper.getUserName(macro.getCreatorId());
			macro.setCreatorName(userName);
			macros.add(macro);
		}
		return macros;
	}
	
	/**
	 * 保存建模缓存引用关系
	 * @param refFromId
	 * @param macroUids
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void saveDataModelingRef(String refFromId, List<String> macroUids) throws AbstractQingIntegratedException, SQLException {
		// Deleting before saving makes a repeated save replace the earlier rows instead of adding
		// to them.
		this.deleteReferenceByFromId(refFromId);
		this.saveReference(macroUids, refFromId);
	}

	/**
	 * 删除建模缓存引用关系
	 * @param fromId
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void deleteReference(String fromId) throws AbstractQingIntegratedException, SQLException {
		this.deleteReferenceByFromId(fromId);
	}
	
	/**
	 * 判断是否有管理权限
	 * @return boolean
	 * @throws IntegratedRuntimeException
	 */
	public boolean hasManageAuthority() throws IntegratedRuntimeException {
		return IntegratedHelper.checkMacroPermission(qingContext);
	}
	
	/**
	 * 根据“出”id删除引用关系
	 * @param fromId			
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private void deleteReferenceByFromId(String fromId) throws AbstractQingIntegratedException, SQLException {
		this.getManageDao().deleteReferenceByFromId(fromId);
	}
	
	/**
	 * 保存引用关系
	 * @param uidsInBox  	
	 * @param referFromId  	 
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private void saveReference(List<String> uidsInBox, String referFromId) throws AbstractQingIntegratedException, SQLException {
		Map<String, Integer> referTimeMap = new HashMap<String, Integer>();
		// Counts how many times each uid occurs: for a, b, a the map becomes a to 2 and b to 1.
		int c = uidsInBox.size();
		for (int i = 0; i < c; i++) {
			String uidInBox = uidsInBox.get(i);
			Integer referTime = referTimeMap.get(uidInBox);
			if (referTime == null) {
				referTimeMap.put(uidInBox, 1);
			} else {
				referTimeMap.put(uidInBox, referTime + 1);
			}
		}
		Set<Map.Entry<String, Integer>> entrySet = referTimeMap.entrySet();
		Iterator<Map.Entry<String, Integer>> iterator = entrySet.iterator();
		List<MacroReference> maroRefs = new ArrayList<MacroReference>(10);
		// One reference is built for each distinct uid, in HashMap order rather than input order,
		// and each uid is looked up once.
		while (iterator.hasNext()) {
			Map.Entry<String, Integer> entry = iterator.next();
			String uidInBox = entry.getKey();
			Macro macro = this.getManageDao().loadMacroByUid(uidInBox);
			// A uid with no stored macro is still saved, with an empty target id and the uid as
			// its path, so the reference can be linked up later.
			String macroId = "";
			if(macro != null){
				macroId = macro.getFid();
			}
			MacroReference macroRef = new MacroReference();
			macroRef.setFromId(referFromId);
			macroRef.setToId(macroId);
			macroRef.setToPath(uidInBox);
			macroRef.setCreatorId(this.qingContext.getUserId());
			// The count becomes the reference's use count, which loadMacroReference in
			// AbstractMacroDomain adds up across sources.
			macroRef.setRefTime(referTimeMap.get(uidInBox));
			maroRefs.add(macroRef);
		}
		// All rows are written in one batch call after every uid has been looked up.
		this.getManageDao().batchSaveReference(maroRefs);
	}
	
}
