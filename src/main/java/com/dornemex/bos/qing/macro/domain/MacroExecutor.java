package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.dao.IDBExcuter;

/**
 * The macro executor the start registers: macros are read through the metadata database.
 */
public class MacroExecutor extends AbstractMacroExecutor {

    private final IDBExcuter dbExcuter;

    public MacroExecutor(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    @Override
    protected IDBExcuter getDbExcuter() {
        return dbExcuter;
    }
}
