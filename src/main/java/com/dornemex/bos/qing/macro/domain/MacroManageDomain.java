/*
 * Coordinates macro management across macro types. Macro records are loaded through MacroManageDao
 * and grouped by MacroType, and each group goes to the type-specific AbstractMacroDomain from
 * MacroDomainRegister for enrichment, deletion, packaging, XML import, status checks and resource
 * attachment. The DAO and helper domains are created lazily on first use and reused by later calls
 * on the same instance, all built from the executor, context and transaction manager given to the
 * constructor. Many methods rethrow AbstractQingIntegratedException unchanged and wrap any other
 * exception in QingMacroException. deleteMacros is the one method here that begins a transaction
 * itself.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.exception.DBManageException;
import com.dornemex.bos.qing.imexport.model.resource.Resources;
import com.dornemex.bos.qing.macro.dao.MacroManageDao;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.PackageMeta;
import com.dornemex.bos.qing.macro.model.po.MacroPO;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroCheckResult;
import com.dornemex.bos.qing.macro.model.vo.PreviewData;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.pagination.PaginationRequestData;
import com.dornemex.bos.qing.util.pagination.PaginationUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MacroManageDomain {
	
	private IDBExcuter dbExcuter;
	private QingContext qingContext;
	private ITransactionManagement tx;
	
	/**
	 * These stay null until their getter first runs, then the same instance serves every later
	 * call on this object.
	 */
	private MacroManageDao macroManageDao;
	private MacroCommonDomain commonDomain;
	private DBConnectionDomain dbConnDomain;

	private DBConnectionDomain getDBConnDomain() {
		if (dbConnDomain == null) {
			dbConnDomain = new DBConnectionDomain(dbExcuter, tx, qingContext);
		}
		return dbConnDomain;
	}

	public MacroManageDomain(IDBExcuter dbExcuter,QingContext qingContext,ITransactionManagement tx){
		this.dbExcuter = dbExcuter;
		this.qingContext = qingContext;
		this.tx = tx;
	}
	
	/* ############ domains and daos ############ */
	private MacroCommonDomain getCommonDomain(){
		if(commonDomain == null){
			commonDomain = new MacroCommonDomain(dbExcuter, qingContext);
		}
		return commonDomain;
	}
	

	private MacroManageDao getMacroManageDao(){
		if(macroManageDao == null){
			macroManageDao = new MacroManageDao(dbExcuter);
		}
		return macroManageDao;
	}
	
	/**
	 * Resolves the type domain through the register on every call, so the looping callers below
	 * keep their own per-type map to avoid repeated lookups.
	 */
	private AbstractMacroDomain getMacroDomain(MacroType macroType)
			throws QingMacroException {
		return MacroDomainRegister.getMacroDomain(macroType, dbExcuter, tx, qingContext);
	}
	
	/**
	 * Deletes by type first and then the common rows. Ids are grouped by their stored type so each
	 * type domain deletes its own group in one call. Ids with no entry in the returned type map
	 * get no type-specific delete, but they are still passed to deleteMacro with the full list.
	 */
	public void deleteMacros(List<String> fIds) throws QingMacroException{
		try {
			Map<String, MacroType> macroTypeMap = getMacroManageDao().getMacroType(fIds);
			Map<MacroType, List<String>> macroGroupByType = new HashMap<MacroType, List<String>>(5);
			for(Entry<String, MacroType> entry : macroTypeMap.entrySet()){
				MacroType macroType = entry.getValue();
				List<String> macroIds = macroGroupByType.get(macroType);
				if(macroIds == null){
					macroIds = new ArrayList<String>();
				}
				macroIds.add(entry.getKey());
				macroGroupByType.put(macroType, macroIds);
			}
			
			// The type lookup runs before beginRequired, so only the type-specific deletes and the
			// common delete fall between beginRequired and the end call in finally.
			tx.beginRequired();
			for(Entry<MacroType, List<String>> entry : macroGroupByType.entrySet()){
				AbstractMacroDomain macroDomain = getMacroDomain(entry.getKey());
				macroDomain.deleteWithoutTx(entry.getValue());
			}
			getMacroManageDao().deleteMacro(fIds);
		} catch (Exception e) {
			tx.markRollback();
			throw new QingMacroException(e);
		} finally {
			tx.end();
		}
	}
	
	/**
	 * Returns one page as a map with totalRow, currentPage, pageSize and macros. The page request
	 * is first normalized by PaginationUtil against the total count, so the returned page and size
	 * can differ from the ones requested.
	 */
	public Map<String, Object> loadMacros(Integer targetPage, Integer pageSize, String searchText, String mulValueMacro) throws AbstractQingIntegratedException, QingMacroException {
		try {
			Map<String, Object>	result = new HashMap<String,Object>();
			Integer macroCount = getMacroManageDao().getMacrosCount(searchText, mulValueMacro);
			PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(macroCount, targetPage, pageSize);
			List<Macro> macros = new ArrayList<Macro>(requestData.getPageSize().intValue()); 
			// When nothing matches, the page query is skipped and an empty list is returned.
			if(requestData.getTotalRow().intValue() > 0){
				// Converts the 1-based page to a row offset; for example, page 3 with size 20
				// gives offset 40, so rows 41 to 60 are loaded.
				Integer offset = (requestData.getTargetPage().intValue() - 1) * requestData.getPageSize().intValue();
				List<MacroPO> macroPOs = getMacroManageDao().loadMacrosWithRef(offset, requestData.getPageSize(),searchText, mulValueMacro);
				macros = loadMacros(macroPOs); 
			}
			result.put("totalRow", requestData.getTotalRow());
			result.put("currentPage", requestData.getTargetPage());
			result.put("pageSize", requestData.getPageSize());
			result.put("macros", macros);
			return result;
		} catch (AbstractQingIntegratedException e) {
			throw e;
		} catch (Exception e) {
			throw new QingMacroException(e);
		}
	}
	
	public List<String> loadMacroIds(String searchText) throws AbstractQingIntegratedException, QingMacroException {
		try {
			List<String> macroIds = getMacroManageDao().getMacroIds(searchText);
			return macroIds;
		} catch (AbstractQingIntegratedException e) {
			throw e;
		} catch (Exception e) {
			throw new QingMacroException(e);
		}
	}
	
	public Integer getRefTimeOfDeleteMacros(List<String> macroIds) throws AbstractQingIntegratedException, QingMacroException {
		try {
			// A null or empty id list returns 0 without querying.
			if (macroIds!=null && macroIds.size()!=0) {
				return getMacroManageDao().getRefTimeOfDeleteMacroIds(macroIds);
			}
			return 0;
		} catch (AbstractQingIntegratedException e) {
			throw e;
		} catch (Exception e) {
			throw new QingMacroException(e);
		}
	}
	
	public List<Macro> loadAllMacros() throws AbstractQingIntegratedException, QingMacroException {
		try {
			List<MacroPO> macroPOs = getMacroManageDao().loadAllMacrosWithRef();
			return loadMacros(macroPOs);
		} catch (AbstractQingIntegratedException e) {
			throw e;
		} catch (Exception e) {
			throw new QingMacroException(e);
		}
	}
	
	/**
	 * Returns the 1-based page holding the macro in the full macro list, plus the total count.
	 * Example: with pageSize 10 and the macro at position 23, 23/10 = 2 and page 3 is returned. If
	 * the uid is absent, index stays 0 and page 1 is reported. With duplicates the last match
	 * wins, and pageSize 0 ends up as a wrapped QingMacroException.
	 */
	public HashMap<String, Integer> loadPageIndexByUid(String macroUid, int pageSize) throws AbstractQingIntegratedException, QingMacroException {
		HashMap<String, Integer> resultMap = new HashMap<String, Integer>();
		int index = 0;
		try {
			List<Macro> macros = loadAllMacros();
			int macroSize = macros.size();
			for (int i = 0; i < macroSize; i++) {
				Macro macro = macros.get(i);
				if (macroUid.equals(macro.getUid())) {
					index = i;
				}
			}
			resultMap.put("index", (index / pageSize) + 1);
			resultMap.put("count", macroSize);
			return resultMap;

		} catch (AbstractQingIntegratedException e) {
			throw e;
		} catch (Exception e) {
			throw new QingMacroException(e);
		}
	}
	
	/**
	 * Output follows the order of arrUids. A uid that matches several macros adds each of them, a
	 * uid repeated in the input is added again, and unmatched uids are skipped. The full list is
	 * scanned once per requested uid.
	 */
	public List<Macro> loadSelectMacrosByUids(List<String> arrUids) throws AbstractQingIntegratedException, QingMacroException {
		try {
			List<Macro> macros = this.loadAllMacros();
			int size = macros.size();
			List<Macro> selectMacros = new ArrayList<Macro>(size);
			for (int i = 0; i < arrUids.size(); i++) {
				String macroUid = (String) arrUids.get(i);
				for (Macro macro : macros) {
					if (macroUid.equals(macro.getUid())) {
						selectMacros.add(macro);
					}
				}
			}
			return selectMacros;

		} catch (AbstractQingIntegratedException e) {
			throw e;
		} catch (Exception e) {
			throw new QingMacroException(e);
		}
	}
	
	/**
	 * Turns persisted rows into fully built macros in four steps. It gathers all creator and
	 * modifier ids for a single name lookup, batches the macros by type so each type domain builds
	 * them in one call, fills in user names, and finally restores the DAO row order by fid. Empty
	 * input returns an empty list.
	 */
	private List<Macro> loadMacros(List<MacroPO> macroPOs) throws QingMacroException,
			AbstractQingIntegratedException, SQLException {
		if(CollectionUtils.isEmpty(macroPOs)){
			return new ArrayList<Macro>(1);
		}
		
		Set<String> userIds = new HashSet<String>(10);
		Map<MacroType, List<Macro>> macroGroupByType = new HashMap<MacroType, List<Macro>>(5);
		for(MacroPO macroPO : macroPOs){
			userIds.add(macroPO.getCreatorId());
			userIds.add(macroPO.getModifierId());
			
			Macro macro = macroPO.toMacro();
			MacroType macroType = macro.getType();
			List<Macro> macroList = macroGroupByType.get(macroType);
			if(macroList == null){
				macroList = new ArrayList<Macro>();
			}
			macroList.add(macro);
			macroGroupByType.put(macroType, macroList);
		}
		
		Map<String, String> userNameMap = IntegratedHelper.getUserNamesByUserIds(new ArrayList<String>(userIds));
		Map<String, Macro> macroWithAllInfoMap = new HashMap<String, Macro>(macroPOs.size());
		for(Entry<MacroType, List<Macro>> macroEntry : macroGroupByType.entrySet()){
			AbstractMacroDomain macroDomain = getMacroDomain(macroEntry.getKey());
			List<Macro> macrosWithAllInfo = macroDomain.buildMacroInfo(macroEntry.getValue());
			for(Macro macroItem : macrosWithAllInfo){
				macroItem.setCreatorName(userNameMap.get(macroItem.getCreatorId()));
				macroItem.setModifierName(userNameMap.get(macroItem.getModifierId()));
				
				macroWithAllInfoMap.put(macroItem.getFid(), macroItem);
			}
			
		}
		
		// Each slot is looked up by fid. A fid that the type domain did not return yields null,
		// and rows sharing a fid get the same object.
		List<Macro> macros = new ArrayList<Macro>(macroPOs.size());
		for(MacroPO macroPOItem : macroPOs){
			macros.add(macroWithAllInfoMap.get(macroPOItem.getFid()));
		}
		return macros;
	}
	
	public List<Macro> loadMacrosByIds(List<String> macroIds) throws AbstractQingIntegratedException, QingMacroException {
		try {
			List<MacroPO> macroPOs = getMacroManageDao().loadMacrosWithRefByIds(macroIds);
			return loadMacros(macroPOs);
		} catch (AbstractQingIntegratedException e) {
			throw e;
		} catch (Exception e) {
			throw new QingMacroException(e);
		}
	}
	
	/**
	 * Packages each loaded macro with its type domain and returns the name of the first macro in
	 * DAO order. It returns null when no macro loads.
	 */
	public String packageMacros(List<String> macroIds,PackageMeta packageMeta) throws AbstractQingIntegratedException, QingMacroException {
		String displayName = null;
		List<Macro> macros = loadMacrosByIds(macroIds);
		Map<MacroType, AbstractMacroDomain> domainMap = new HashMap<MacroType, AbstractMacroDomain>(5);
		for(Macro macroItem : macros){
			if(displayName==null){
				displayName = macroItem.getName();
			}
			AbstractMacroDomain macroDomain = domainMap.get(macroItem.getType()); 
			if(macroDomain == null){
				macroDomain = getMacroDomain(macroItem.getType());
				domainMap.put(macroItem.getType(), macroDomain);
			}
			macroDomain.packageMacro(macroItem, packageMeta);
		}
		
		return displayName;
	}
	
	/**
	 * Returns null when the element has no Macros child, and a list otherwise. Children are
	 * grouped by their integer type attribute, and each group goes to its type domain together
	 * with the DBConnInfos element, which may be null. The result is ordered by type group rather
	 * than by document order.
	 */
	public List<Macro> getMacrosFromXML(IXmlElement resourceElement,
			String version) throws QingMacroException {
		IXmlElement macrosElement = resourceElement.getChild("Macros");
		if (macrosElement == null) {
			return null;
		}
		IXmlElement dbInfosElement = resourceElement.getChild("DBConnInfos");
		
		List<IXmlElement> macroElements = macrosElement.getChildren();
		Map<Integer, List<IXmlElement>> xmlElementGroupByType = new HashMap<Integer, List<IXmlElement>>(5);
		for(IXmlElement macroElement : macroElements){
			// A missing or non-numeric type attribute throws NumberFormatException, which is not
			// caught here.
			Integer macroTypeInt = Integer.parseInt(macroElement.getAttribute("type"));
			List<IXmlElement> macroElementList = xmlElementGroupByType.get(macroTypeInt);
			if(macroElementList == null){
				macroElementList = new ArrayList<IXmlElement>();
			}
			macroElementList.add(macroElement);
			xmlElementGroupByType.put(macroTypeInt, macroElementList);
		}
		
		List<Macro> macros = new ArrayList<Macro>(macroElements.size());
		for(Entry<Integer, List<IXmlElement>> entry : xmlElementGroupByType.entrySet()){
			MacroType macroType = MacroType.fromPersistent(entry.getKey());
			AbstractMacroDomain macroDomain = getMacroDomain(macroType);
			
			List<Macro> macroList = macroDomain.getMacrosFromXML(entry.getValue(), dbInfosElement, version);
			macros.addAll(macroList);
		}
		
		return macros;
	}
	
	/**
	 * Builds full info per type and then checks it. Results come out grouped by type, not in input
	 * order. Null or empty input returns an empty list.
	 */
	public List<MacroCheckResult> checkMacroStatus(List<Macro> macros) throws QingMacroException, AbstractQingIntegratedException, SQLException{
		if(CollectionUtils.isEmpty(macros)){
			return new ArrayList<MacroCheckResult>(1);
		}
		
		Map<MacroType, List<Macro>> macroGroupByType = new HashMap<MacroType, List<Macro>>(5);
		for(Macro macro : macros){
			MacroType macroType = macro.getType();
			List<Macro> macroList = macroGroupByType.get(macroType);
			if(macroList == null){
				macroList = new ArrayList<Macro>();
			}
			macroList.add(macro);
			macroGroupByType.put(macroType, macroList);
		}
		
		List<MacroCheckResult> checkResults = new ArrayList<MacroCheckResult>(macros.size());
		for(Entry<MacroType, List<Macro>> macroEntry : macroGroupByType.entrySet()){
			AbstractMacroDomain macroDomain = getMacroDomain(macroEntry.getKey());
			List<Macro> macrosInfo = macroDomain.buildMacroInfo(macroEntry.getValue());
			List<MacroCheckResult> checkResultList = macroDomain.checkMacro(macrosInfo);
			checkResults.addAll(checkResultList);
		}
		return checkResults;
	}

	public PreviewData getPreviewDataByID(String macroId, MacroType macroType) throws AbstractQingIntegratedException, SQLException, QingMacroException, DBManageException {
		PreviewData previewData = getMacroDomain(macroType).getPreviewDataByID(macroId);
		return previewData;
	}
	
	public void attachResources(List<String> macroUIds, Resources resource) throws AbstractQingIntegratedException, QingMacroException {
		// Null or empty input returns without loading anything.
		if(CollectionUtils.isEmpty(macroUIds)){
			return;
		}
		
		List<Macro> macros = loadMacrosByUids(macroUIds);
		Map<MacroType, AbstractMacroDomain> domainMap = new HashMap<MacroType, AbstractMacroDomain>(5);
		for(Macro macroItem : macros){
			AbstractMacroDomain macroDomain = domainMap.get(macroItem.getType()); 
			if(macroDomain == null){
				macroDomain = getMacroDomain(macroItem.getType());
				domainMap.put(macroItem.getType(), macroDomain);
			}
			macroDomain.attachResources(macroItem, resource);
		}
	}
	
	public List<Macro> loadMacrosByUids(List<String> macroUIds) throws AbstractQingIntegratedException, QingMacroException {
		try {
			List<MacroPO> macroPOs = getMacroManageDao().loadMacrosWithRefByUIds(macroUIds);
			return loadMacros(macroPOs);
		} catch (AbstractQingIntegratedException e) {
			throw e;
		} catch (Exception e) {
			throw new QingMacroException(e);
		}
	}

    /**
     * Returns the first macro loaded for the uid, or null when none matches.
     */
    public Macro loadMacrosByUid(String macroUid) throws AbstractQingIntegratedException, QingMacroException {
        List<String> macroUids = new ArrayList<String>(1);
        macroUids.add(macroUid);
        List<Macro> macros = loadMacrosByUids(macroUids);
        Macro macro = CollectionUtils.isEmpty(macros) ? null : macros.get(0);
		return macro;
	}

}
