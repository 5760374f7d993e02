/*
 * Maps each registered MacroType to the concrete class for its export model and its value model,
 * and creates a new instance of that class by reflection on each request. Only ENTITY and SQL are
 * registered.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.imexport.model.resource.ExportEntityMacro;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.imexport.model.resource.ExportSQLMacro;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.EntityMacro;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;

import java.util.HashMap;
import java.util.Map;

public class MacroModelFactory {
	/**
	 * Filled once in the static block below; no code shown here changes them afterward.
	 */
	private static Map<MacroType, Class<? extends ExportMacro>> exportMacroMap = new HashMap<MacroType,Class<? extends ExportMacro>>();
	private static Map<MacroType, Class<? extends Macro>> macroMap = new HashMap<MacroType,Class<? extends Macro>>();
	
	static{
		exportMacroMap.put(MacroType.ENTITY, ExportEntityMacro.class);
		exportMacroMap.put(MacroType.SQL, ExportSQLMacro.class);
		
		macroMap.put(MacroType.ENTITY, EntityMacro.class);
		macroMap.put(MacroType.SQL, SQLMacro.class);
	}
	
	/**
	 * An unregistered type leaves clazz null, and the resulting exception is caught, as is any
	 * instantiation failure, so callers get null and must check for it.
	 */
	public static ExportMacro getExportMacro(MacroType type){
		Class<? extends ExportMacro> clazz = exportMacroMap.get(type);
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			return null;
		} 
	}
	
	public static Macro getMacro(MacroType type){
		Class<? extends Macro> clazz = macroMap.get(type);
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			return null;
		}
	}



}
