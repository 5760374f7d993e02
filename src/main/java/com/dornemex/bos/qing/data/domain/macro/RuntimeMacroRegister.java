package com.dornemex.bos.qing.data.domain.macro;

/**
 * Holds the macro executor the host registers at start-up; without one, user SQL keeps its macros
 * unexpanded.
 */
public class RuntimeMacroRegister {

    private static IMacroExecutor macroExecutor;

    public static void registMacroExecutor(IMacroExecutor executor) {
        macroExecutor = executor;
    }

    public static IMacroExecutor getMacroExecutor() {
        return macroExecutor;
    }
}
