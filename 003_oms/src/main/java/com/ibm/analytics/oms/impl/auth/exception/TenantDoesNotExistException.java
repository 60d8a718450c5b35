/*
 * Exception that ties a tenant id to its message, with an optional message id and cause, all set
 * at construction; the tenant id can also be replaced later through its public setter.
 */
package com.ibm.analytics.oms.impl.auth.exception;

public class TenantDoesNotExistException extends OmsBmGException {
    private static final long serialVersionUID = 1L;

    private String tenantId;

    public TenantDoesNotExistException(String tenantId, String message) {
        super(message);
        setTenantId(tenantId);
    }

    public TenantDoesNotExistException(String tenantId, String message, String msgId) {
        super(message);
        setMessageId(msgId);
        setTenantId(tenantId);
    }

    public TenantDoesNotExistException(String tenantId, String message, Throwable cause) {
        super(message, cause);
        setTenantId(tenantId);
    }

    /**
     * Every constructor passes message and cause to the parent first and then stores the ids, so
     * the tenant id is null only when the caller passed null.
     */
    public TenantDoesNotExistException(String tenantId, String message, String msgId, Throwable cause) {
        super(message, cause);
        setMessageId(msgId);
        setTenantId(tenantId);
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantId() {
        return tenantId;
    }
}
