package com.dornemex.bos.qing.data.domain.macro;

/**
 * The macro executor the platform registers at start-up; without one, user SQL runs with its
 * macros unexpanded.
 */
public class RuntimeMacroRegister {
    private static IMacroExecutor macroExecutor;

    private RuntimeMacroRegister() {
    }

    public static void registMacroExecutor(IMacroExecutor executor) {
        macroExecutor = executor;
    }

    public static IMacroExecutor getMacroExecutor() {
        return macroExecutor;
    }
}
