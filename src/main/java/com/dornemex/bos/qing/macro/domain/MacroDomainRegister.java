/*
 * Keeps a static lookup from each macro type to the domain class that handles it, and builds a
 * fresh handler instance on request. The SQL type is registered when the class loads, and further
 * types can be added through regist. getMacroDomain instantiates the registered class
 * reflectively, handing it the caller's executor, transaction and context.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册表，用于维护宏类型和宏处理逻辑的对应关系
 */
public class MacroDomainRegister {
    /**
     * Shared by every caller for the life of the class; registering a type again replaces its
     * earlier class.
     */
    private static Map<MacroType, Class<? extends AbstractMacroDomain>> map = new HashMap<MacroType, Class<? extends AbstractMacroDomain>>();

    static {
        regist(MacroType.SQL, SQLMacroDomain.class);
    }

    public static void regist(MacroType macroType, Class<? extends AbstractMacroDomain> domainClass) {
        map.put(macroType, domainClass);
    }

    /**
     * Builds a new instance on every call, so handlers carry no state between requests.
     */
    public static AbstractMacroDomain getMacroDomain(MacroType type, IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext)
            throws QingMacroException {
        Class<? extends AbstractMacroDomain> clazz = map.get(type);
        try {
            // The registered class must declare a constructor taking exactly (IDBExcuter,
            // ITransactionManagement, QingContext) in this order; if it does not, the lookup fails
            // and is wrapped like every other reflection failure.
            Constructor<? extends AbstractMacroDomain> constructor = clazz.getDeclaredConstructor(
                    new Class[] { IDBExcuter.class, ITransactionManagement.class, QingContext.class });
            return constructor.newInstance(dbExcuter, tx, qingContext);
        } catch (InstantiationException e) {
            throw new QingMacroException(e);
        } catch (IllegalAccessException e) {
            throw new QingMacroException(e);
        } catch (NoSuchMethodException e) {
            throw new QingMacroException(e);
        } catch (SecurityException e) {
            throw new QingMacroException(e);
        } catch (IllegalArgumentException e) {
            throw new QingMacroException(e);
        } catch (InvocationTargetException e) {
            throw new QingMacroException(e);
        }
    }
}
