/*
 * Maps each kind of referring object to a provider class registered through regist. On lookup it
 * builds a fresh provider by reflection, handing it the caller's database executor, transaction
 * manager and context.
 */
package com.dornemex.bos.qing.dbmanage.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reference detail providers by the kind of referring object. A provider class has a
 * (IDBExcuter, ITransactionManagement, QingContext) constructor; a kind with none registered
 * gives null.
 */
public class DBRefDetailProviderFactory {
    private static final Map<RefFromType, Class<? extends IProviderDBRefDetail>> PROVIDERS =
            new EnumMap<RefFromType, Class<? extends IProviderDBRefDetail>>(RefFromType.class);

    private DBRefDetailProviderFactory() {
    }

    public static void regist(RefFromType refFromType, Class<? extends IProviderDBRefDetail> providerClass) {
        // A second registration for the same kind replaces the first.
        PROVIDERS.put(refFromType, providerClass);
    }

    public static IProviderDBRefDetail getDBRefDetailProvider(RefFromType refFromType, IDBExcuter dbExcuter,
            ITransactionManagement tx, QingContext qingContext) throws Exception {
        Class<? extends IProviderDBRefDetail> providerClass = PROVIDERS.get(refFromType);
        if (providerClass == null) {
            return null;
        }
        // The constructor is looked up on each call. A class without this public constructor
        // raises NoSuchMethodException, and one that throws while constructing surfaces as
        // InvocationTargetException.
        Constructor<? extends IProviderDBRefDetail> constructor = providerClass.getConstructor(IDBExcuter.class,
                ITransactionManagement.class, QingContext.class);
        return constructor.newInstance(dbExcuter, tx, qingContext);
    }
}
