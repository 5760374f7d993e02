package com.dornemex.bos.qing.common.systemvar;

/**
 * System variables a user SQL may hold as "@NAME" (the constant's name), replaced from the context.
 */
public enum SystemVarType {
    USER_ID, ACCOUNT_ID, TENANT_ID
}
