/*
 * Handles macro requests: each public method reads string parameters, decodes JSON where needed,
 * calls a domain object and returns ResponseUtil.output of a ResponseSuccessWrap, while exceptions
 * raised inside its try block are passed to ResponseUtil.output instead. Saving, pre-edit checks,
 * updating, deleting, exporting and importing first ask the subclass's checkMacroPermImpl and
 * answer with a NoMacroManagePermException when it returns false. Type-specific work goes to a
 * domain fetched from MacroDomainRegister on each call, while the manage, export, common and
 * connection domains are built lazily from the injected executor, transaction manager and context
 * and then cached.
 */
package com.dornemex.bos.qing.macro.service;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.framework.server.annotation.iotask.IOTaskServiceMethodAnnotation;
import com.dornemex.bos.qing.common.framework.server.annotation.longtime.LongTimeServiceMethodAnnotation;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.macro.domain.AbstractMacroDomain;
import com.dornemex.bos.qing.macro.domain.MacroCommonDomain;
import com.dornemex.bos.qing.macro.domain.MacroDomainRegister;
import com.dornemex.bos.qing.macro.domain.MacroExportDomain;
import com.dornemex.bos.qing.macro.domain.MacroManageDomain;
import com.dornemex.bos.qing.macro.exception.NoMacroManagePermException;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.PreviewData;
import com.dornemex.bos.qing.macro.util.MacroJsonUtil;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMacroService implements IDBAccessable, IQingContextable {
    private IDBExcuter dbExcuter;
    private ITransactionManagement tx;
    /**
     * Protected so subclasses can read the request context, for instance inside
     * checkMacroPermImpl.
     */
    protected QingContext qingContext;
    /**
     * The four domain fields start null and are each filled once by their private getter on first
     * use, then reused for the life of this service.
     */
    private MacroCommonDomain commonDomain;
    private MacroManageDomain macroManageDomain;
    private MacroExportDomain macroExportDomain;
    private DBConnectionDomain dbConnectionDomain;

    /**
     * Set dbExcuter, tx and qingContext before any handler runs: the cached domains capture
     * whatever values are present when first built and do not see later changes.
     */
    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    /**
     * Built once from the executor, context and transaction manager present at first use; the same
     * instance then serves every later management call.
     */
    private MacroManageDomain getMacroManageDomain() {
        if (macroManageDomain == null) {
            macroManageDomain = new MacroManageDomain(dbExcuter, qingContext, tx);
        }
        return macroManageDomain;
    }
    
    private MacroExportDomain getMacroExportDomain() {
    	if (macroExportDomain == null) {
    		macroExportDomain = new MacroExportDomain(dbExcuter, qingContext, tx);
    	}
    	return macroExportDomain;
    }

    /**
     * Not cached: MacroDomainRegister is asked on every call for the domain that matches
     * macroType, with the current executor, transaction manager and context.
     */
    private AbstractMacroDomain getMacroDomain(MacroType macroType) throws QingMacroException {
        AbstractMacroDomain manageDomain = MacroDomainRegister.getMacroDomain(macroType, dbExcuter, tx, qingContext);
        return manageDomain;
    }

    /**
     * 获取宏定义公共信息管理类 使用到了Lazy初始化
     * 
     * @return
     */
    private MacroCommonDomain getCommonDomain() {
    	// Built from the executor and context only, without the transaction manager.
    	if(commonDomain == null){
    		commonDomain = new MacroCommonDomain(dbExcuter, qingContext);
                }
            return commonDomain;
    }

    /**
     * 获取数据库连接信息管理类
     * 
     * @return
     */
    private DBConnectionDomain getDBConnectionDomain() {
        if (dbConnectionDomain == null) {
            dbConnectionDomain = new DBConnectionDomain(dbExcuter, tx, qingContext);
        }
        return dbConnectionDomain;
    }

    /**
     * 保存宏定义信息，根据具体的宏定义类型
     * 
     * @param params
     * @return
     */
    public byte[] saveMacro(Map<String, String> params) {
        String jsonMacro = params.get("model");
        String macroType = params.get("macroType");

        try {
        	// The model JSON is decoded only after the permission check passes; without permission
        	// the response is a NoMacroManagePermException and nothing is decoded.
        	if(checkMacroPermImpl(params)){
	            Macro macro = MacroJsonUtil.decodeFromJson(jsonMacro, MacroType.valueOf(macroType));
	            // The macro returned by the domain replaces the decoded one, so the response shows
	            // what was saved.
	            macro = getMacroDomain(MacroType.valueOf(macroType)).saveMacro(macro, true);
	            return ResponseUtil.output(new ResponseSuccessWrap(macro));
        	}else{
        		return ResponseUtil.output(new NoMacroManagePermException());
        	}
        } catch (Exception e) {
            // Failures from decoding, type lookup, the permission check or saving all end here as
            // an error response.
            return ResponseUtil.output(e);
        }
    }

    /**
     * 根据搜索条件获取所有宏定义id
     * 
     * @param params
     * @return
     */
    public byte[] loadAllMacroIds(Map<String, String> params) {
        String searchText = params.get("searchText");
        try {
            // searchText goes through unchanged, including null when the key is absent.
            List<String> macroIds = getMacroManageDomain().loadMacroIds(searchText);
            return ResponseUtil.output(new ResponseSuccessWrap(macroIds));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 根据传入的fId,计算宏被引用的总数。
     * 
     * @param params
     *            Map<String,String>{"macroIds",Json<List<macroId>>}
     * @return
     */
    public byte[] loadMacrosRefTimeByFIds(Map<String, String> params) {
        String macroIdJson = params.get("macroIds");
        // Decoded before the try block, so an exception from decoding macroIds propagates to the
        // caller rather than being written as an error response.
        List<String> macroIds = JsonUtil.decodeFromString(macroIdJson, List.class);
        try {
            // The domain returns one total for all given ids, not a count per macro.
            Integer refTime = getMacroManageDomain().getRefTimeOfDeleteMacros(macroIds);
            return ResponseUtil.output(new ResponseSuccessWrap(refTime));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 该宏依赖于数据仓库，检查是否有权限使用数据仓库
     * 
     * @param params
     *            Map<String,String>{"macroType"}
     * @return
     */
    public byte[] checkDataCenterPermission(Map<String, String> params) {
        String macroType = params.get("macroType");
        try {
            // The domain's answer for the requested type is returned unchanged inside the success
            // wrapper.
            return ResponseUtil.output(new ResponseSuccessWrap(getMacroDomain(MacroType.valueOf(macroType))
                    .checkDataCenterPermission()));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 加载宏定义
     * 
     * @return
     */
    public byte[] loadMacro(Map<String, String> params) {
        String macroId = params.get("macroId");
        String macroType = params.get("macroType");
        try {
            // This lookup reads macroType with MacroType.fromPersistent, whereas saveMacro and
            // updateMacro use MacroType.valueOf, so each caller must send the form its handler
            // expects.
            Macro macro = getMacroDomain(MacroType.fromPersistent(macroType)).loadMacro(macroId);
            return ResponseUtil.output(new ResponseSuccessWrap(macro));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 检查宏权限
     * 
     * @return
     */
    public byte[] checkMacroPermissionBeforePreview(Map<String, String> params) {
        String macroUid = params.get("macroUid");
        String macroType = params.get("macroType");
        try {
            // The boolean is returned under the key macroHasPermission in a one-entry map.
            boolean hasPermission = getMacroDomain(MacroType.valueOf(macroType)).checkMacroPermissionByUid(macroUid);
            Map<String, Object> map = new HashMap<String, Object>(1);
            map.put("macroHasPermission", hasPermission);
            return ResponseUtil.output(new ResponseSuccessWrap(map));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 检查当前用户是否有权进行此宏编辑操作，有则加载宏运行时的必要参数
     * 
     * @param params
     *            {"model","macroType"}
     * @return
     */
    public byte[] checkPermissionBeforeEdit(Map<String, String> params) {
        String jsonMacro = params.get("model");
        String macroType = params.get("macroType");
        try {
        	if(checkMacroPermImpl(params)){
	            Macro macro = MacroJsonUtil.decodeFromJson(jsonMacro, MacroType.valueOf(macroType));
	            // The domain returns a separate macro object, which is what the response carries.
	            Macro newMacro = getMacroDomain(MacroType.valueOf(macroType)).checkPermissionBeforeEdit(macro);
	            return ResponseUtil.output(new ResponseSuccessWrap(newMacro));
        	}else{
        		// Without permission the model is not decoded and the domain is never called.
        		return ResponseUtil.output(new NoMacroManagePermException());
        	}
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 根据搜索条件加载宏定义
     * 
     * @param params
     *            {"searchText","pageSize","targetPage","mulValueMacro","timeStamp"}
     * @return
     */
    public byte[] loadMacros(Map<String, String> params) {
        String searchText = params.get("searchText");
        // pageSize and targetPage are parsed before the try block; a missing or non-numeric value
        // makes Integer.parseInt throw NumberFormatException out of this method.
        Integer pageSize 	= Integer.parseInt(params.get("pageSize"));
        Integer targetPage 	= Integer.parseInt(params.get("targetPage"));
        String  mulValueMacro = params.get("mulValueMacro");
        String timeStamp = params.get("timeStamp");
        try {
            Map<String, Object> map = getMacroManageDomain().loadMacros(targetPage, pageSize, searchText,mulValueMacro);
            // timeStamp is copied unchanged into the domain's result map, so that map must accept
            // new entries; a caller sending timeStamp 42 gets 42 back beside the page data.
            map.put("timeStamp", timeStamp);
            return ResponseUtil.output(new ResponseSuccessWrap(map));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取所有宏
     * 
     * @param params
     * @return
     */
    public byte[] loadAllMacros(Map<String, String> params) {
        try {
            List<Macro> macros = getMacroManageDomain().loadAllMacros();
            return ResponseUtil.output(new ResponseSuccessWrap(macros));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 查询macro已在第几页上
     * 
     * @param params
     * @return
     */
    public byte[] loadPageIndexByUid(Map<String, String> params) {
        String macroUid = params.get("macroUid");
        // Like loadMacros, pageSize is parsed outside the try block, so a bad value escapes as
        // NumberFormatException.
        int pageSize = Integer.parseInt(params.get("pageSize"));
        try {
            HashMap<String, Integer> resultMap = getMacroManageDomain().loadPageIndexByUid(macroUid, pageSize);
            return ResponseUtil.output(new ResponseSuccessWrap(resultMap));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 根据uid取到选择的宏定义
     * 
     * @param params
     *            {"arrMacroUid"}，宏定义uid列表的JSON字符串
     * @return
     */
    public byte[] loadSelectMacros(Map<String, String> params) {
        // arrMacroUid is decoded into a String list before the try block, so decoding errors are
        // not turned into a response.
        List<String> arrDataSet = JsonUtil.decodeFromStringToList(params.get("arrMacroUid"), String.class);
        try {
            List<Macro> macros = getMacroManageDomain().loadSelectMacrosByUids(arrDataSet);
            return ResponseUtil.output(new ResponseSuccessWrap(macros));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 删除宏
     * 
     * @param params
     *            {"macroIds"}
     */
    public byte[] deleteMacros(Map<String, String> params) {

        String jsonIds = params.get("macroIds");
        // The id list is decoded before the permission check and outside the try block, so
        // decoding errors reach the caller directly.
        List<String> ids = (List<String>) JsonUtil.decodeFromString(jsonIds, List.class);

        try {
        	if(checkMacroPermImpl(params)){
	            getMacroManageDomain().deleteMacros(ids);
	            // Success always reports true; a failing deleteMacros instead ends in the catch
	            // block.
	            return ResponseUtil.output(new ResponseSuccessWrap(true));
        	}else{
        		return ResponseUtil.output(new NoMacroManagePermException());
        	}
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 更新宏定义
     * 
     * @param params
     * @return
     */
    public byte[] updateMacro(Map<String, String> params) {
        String jsonMacro = params.get("model");
        String macroType = params.get("macroType");
        try {
        	if(checkMacroPermImpl(params)){
	            // Same order as saveMacro: permission first, then decode with MacroType.valueOf,
	            // then the domain's update result is returned.
	            Macro macro = MacroJsonUtil.decodeFromJson(jsonMacro, MacroType.valueOf(macroType));
	            macro = getMacroDomain(MacroType.valueOf(macroType)).updateMacro(macro);
	            return ResponseUtil.output(new ResponseSuccessWrap(macro));
        	}else{
        		return ResponseUtil.output(new NoMacroManagePermException());
        	}
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 宏预览，动态创建宏进行预览，不用保存就能预览
     * 
     * @param params
     */
    @IOTaskServiceMethodAnnotation
    public byte[] preview(Map<String, String> params) {
        try {
            String jsonMacro = params.get("model");
            MacroType macroType = MacroType.valueOf(params.get("macroType"));
            // Boolean.parseBoolean gives false for a missing value or anything but "true" ignoring
            // case, so an absent bEditMacro means the stored macro is previewed.
            boolean isEditMacro = Boolean.parseBoolean(params.get("bEditMacro"));
            AbstractMacroDomain manageDomain = getMacroDomain(macroType);

            Macro macro = MacroJsonUtil.decodeFromJson(jsonMacro, macroType);
            // 宏定义编辑的时候直接取前端的model去覆盖宏预览里面对应的参数，其他可保持不变
            if (!isEditMacro) {
                // Outside edit mode only the posted model's fid is used; the stored macro loaded
                // by that fid replaces the posted one.
                macro = manageDomain.loadMacro(macro.getFid());
            }
            // The edit flag is passed on to the domain as well.
            PreviewData rs = manageDomain.getPreviewData(macro, isEditMacro);
            return ResponseUtil.output(new ResponseSuccessWrap(rs));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Loads the stored macro through a domain chosen by MacroType.fromPersistent but previews it
     * with a domain chosen by MacroType.valueOf on the same string, so macroType must be accepted
     * by both; the preview always runs in non-edit mode.
     */
    @LongTimeServiceMethodAnnotation
    public byte[] previewMacroById(Map<String, String> params) {
        String macroId = params.get("macroId");
        String macroType = params.get("macroType");
        try {
            Macro macro = getMacroDomain(MacroType.fromPersistent(macroType)).loadMacro(macroId);
            AbstractMacroDomain manageDomain = getMacroDomain(MacroType.valueOf(macroType));
            PreviewData rs = manageDomain.getPreviewData(macro, false);
            return ResponseUtil.output(new ResponseSuccessWrap(rs));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 根据宏uid获取宏的依赖字段，先通过通用宏uid获取宏公共信息，然后再获取完整宏定义
     * 
     * @param params
     *            {"macroUid"}
     */
    public byte[] loadMacroFieldsByUid(Map<String, String> params) {
        String macroUid = params.get("macroUid");
        try {
            // Three lookups in order: the common record gives the macro's type and fid, the domain
            // for that type loads the full macro, and the domain for the loaded macro's own type
            // extracts the fields.
            Macro commonMacro = getCommonDomain().loadCommonMacroByUid(macroUid);
            Macro macro = getMacroDomain(commonMacro.getType()).loadMacro(commonMacro.getFid());
            List<String> macroFields = getMacroDomain(macro.getType()).getMacroFieldsByUid(macro);
            return ResponseUtil.output(new ResponseSuccessWrap(macroFields));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取宏定义目前所支持的系统变量的列表
     * 
     * @param params
     * @return
     */
    public byte[] getSupportedSystemVarType(Map<String, String> params) {
        // No try block here, so an exception from qingContext reaches the caller; qingContext must
        // be set first. Names are added in the set's iteration order.
        Set<SystemVarType> varTypes = qingContext.getSupportedSystemVarTypes();
        List<String> varTypeStringList = new ArrayList<String>(varTypes.size());
        for (SystemVarType varType : varTypes) {
            varTypeStringList.add(varType.name());
        }
        ResponseSuccessWrap wrap = new ResponseSuccessWrap(varTypeStringList);
        return ResponseUtil.output(wrap);
    }

    /**
     * 根据显示名称搜索用户已建立的宏定义
     * 
     * @param params
     */
    public byte[] loadMacroByDisplayNames(Map<String, String> params) {
        String displayNames = params.get("displayNames");
        try {
            // Unlike most handlers, the JSON list is decoded inside the try block.
            List<String> names = JsonUtil.decodeFromString(displayNames, List.class);
            return ResponseUtil.output(new ResponseSuccessWrap(getCommonDomain()
                    .loadMacroInfoForUserSQLByDisplayName(names)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 导出宏定义，按选中的宏定义ids 导出宏定义文件，返回文件名
     * 
     * @param params
     * @return
     */
    public byte[] exportMacros(Map<String, String> params) {
        String macroIds = params.get("macroIds");
        try {
            // The ids are decoded only after the permission check, and the response carries the
            // exported file name.
            if(checkMacroPermImpl(params)){
                List<String> ids = JsonUtil.decodeFromString(macroIds, List.class);
                String fileName = getMacroExportDomain().doExport(ids);
                ResponseSuccessWrap wrap = new ResponseSuccessWrap(fileName);
                return ResponseUtil.output(wrap);
            }else{
            	return ResponseUtil.output(new NoMacroManagePermException());
            }
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取可导入的宏定义信息
     * 
     * @param params
     * @return
     */
    public byte[] getOptionalImportMacro(Map<String, String> params) {
        String uploadedFilePath = params.get("filePath");
        try {
        	// Missing permission is thrown here and caught below, so it reaches
        	// ResponseUtil.output just as the else branches of the other guarded handlers do.
        	boolean hasPerm = checkMacroPermImpl(params);
			if(!hasPerm){
        		throw new NoMacroManagePermException();
        	}
            return ResponseUtil.output(new ResponseSuccessWrap(getMacroExportDomain().getOptionalImportMacro(uploadedFilePath)));
        } catch (Exception e) {
        	return ResponseUtil.output(e);
        }
    }

    /**
     * 导入宏定义 models:[] 前端初步确定待导入的宏定义； strategy: 导入策略
     * 
     * @param params
     * @return
     */
    public byte[] importMacros(Map<String, String> params) {
        String importMacroModels = params.get("models");
        // models is decoded before the try block, so a decoding error propagates to the caller
        // instead of becoming a response.
        List<String> jsonMacros = JsonUtil.decodeFromString(importMacroModels, List.class);
        try {
        	if(checkMacroPermImpl(params)){
	            List<Macro> macros = new ArrayList<Macro>(jsonMacros.size());
	            for (String jsonMacro : jsonMacros) {
	                // Each model's own type field picks the decoder through
	                // MacroType.fromPersistent, so one request may mix macro types; every model is
	                // decoded before importMacros runs, so one undecodable model fails the whole
	                // batch with nothing imported.
	                String type = JSONObject.parseObject(jsonMacro).getString("type");
	                Macro macro = MacroJsonUtil.decodeFromJson(jsonMacro, MacroType.fromPersistent(type));
	                macros.add(macro);
	            }
	            // strategy is passed to the export domain exactly as received, possibly null.
	            return ResponseUtil.output(new ResponseSuccessWrap(getMacroExportDomain().importMacros(macros, params.get("strategy"))));
        	}else{
        		return ResponseUtil.output(new NoMacroManagePermException());
        	}
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取当前用户可用的数据库连接
     * 
     * @param params
     * @return
     */
    public byte[] loadDBConnections(Map<String, String> params) {
        try {
            // Connections are loaded for the current user id from qingContext.
            List<DBConnection> dbConnections = getDBConnectionDomain().loadDBConnections(qingContext.getUserId());
            return ResponseUtil.output(new ResponseSuccessWrap(dbConnections));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 检测宏定义管理权限
     * 
     * @param params
     * @return
     */
    public byte[] checkMacroPermission(Map<String, String> params){
    	try {
			// Returns the subclass's decision as a boolean, and any exception it throws becomes an
			// error response.
			boolean flag = checkMacroPermImpl(params);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(flag);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
    }
    
    /**
     * 基于uid数组获取粗略宏信息
     * 
     * @param params
     * @return
     */
    public byte[] loadMacroByUids(Map<String, String> params){
        String macroUids = params.get("macroUids");
        
		try {
			List<String> macroUidList = JsonUtil.decodeFromString(macroUids, List.class);
			List<Macro> macros;
			// When CollectionUtils.isNotEmpty rejects the decoded list, an empty list is returned
			// without calling the domain, so no query runs.
			if(CollectionUtils.isNotEmpty(macroUidList)){
				macros = getMacroManageDomain().loadMacrosByUids(macroUidList);
			} else {
				// Capacity 1 only sizes the backing array; the list itself is empty.
				macros = new ArrayList<Macro>(1);
			}
			return ResponseUtil.output(new ResponseSuccessWrap(macros));
		} catch (Exception e) {
			 return ResponseUtil.output(e);
		}
    }
    
    /**
     * 检测宏定义编辑权限的具体实现，由子类实现
     * @param params
     * @return
     */
    protected abstract boolean checkMacroPermImpl(Map<String,String> params);
}
