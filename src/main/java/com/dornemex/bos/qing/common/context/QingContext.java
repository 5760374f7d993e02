/*
 * Holds the user, account and tenant ids of one caller and keeps at most one such context per
 * thread in a static thread-local. The server builds one for each dispatched call, binds it with
 * setCurrent before the service runs and unbinds it with setCurrent(null) afterwards.
 * getSystemVarStringValue maps each system-variable type to the matching id.
 */
package com.dornemex.bos.qing.common.context;

import java.util.EnumSet;
import java.util.Set;

import com.dornemex.bos.qing.common.systemvar.SystemVarType;

/**
 * The caller of a request: user, account and tenant. The host binds it to the request thread.
 */
public class QingContext {

    /**
     * Per-thread slot; on a thread that has not bound a context, getCurrent returns null.
     */
    private static final ThreadLocal<QingContext> CURRENT = new ThreadLocal<QingContext>();

    private String userId;
    private String accountId;
    private String tenantId;

    public static QingContext getCurrent() {
        return CURRENT.get();
    }

    /**
     * null unbinds the thread's context.
     */
    public static void setCurrent(QingContext context) {
        // Removing the entry, instead of storing null, leaves the thread holding no reference to
        // the finished caller.
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Builds a new set of every enum constant on each call, so a caller may change it without
     * affecting others.
     */
    public Set<SystemVarType> getSupportedSystemVarTypes() {
        return EnumSet.allOf(SystemVarType.class);
    }

    /**
     * Any type not listed yields null, and a null type makes the switch throw
     * NullPointerException.
     */
    public String getSystemVarStringValue(SystemVarType type) {
        switch (type) {
            case USER_ID:
                return userId;
            case ACCOUNT_ID:
                return accountId;
            case TENANT_ID:
                return tenantId;
            default:
                return null;
        }
    }
}
