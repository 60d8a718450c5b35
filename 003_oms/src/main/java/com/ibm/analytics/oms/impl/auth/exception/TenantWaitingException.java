/*
 * Exception that pairs a tenant id with a message, an optional message id and an optional cause.
 * It has the same shape as TenantDoesNotExistException, but as a separate type a catch block can
 * tell the two apart.
 */
package com.ibm.analytics.oms.impl.auth.exception;

public class TenantWaitingException extends OmsBmGException {
    private static final long serialVersionUID = 1L;

    private String tenantId;

    public TenantWaitingException(String tenantId, String message) {
        super(message);
        setTenantId(tenantId);
    }

    public TenantWaitingException(String tenantId, String message, String msgId) {
        super(message);
        setMessageId(msgId);
        setTenantId(tenantId);
    }

    public TenantWaitingException(String tenantId, String message, Throwable cause) {
        super(message, cause);
        setTenantId(tenantId);
    }

    public TenantWaitingException(String tenantId, String message, String msgId, Throwable cause) {
        super(message, cause);
        setMessageId(msgId);
        setTenantId(tenantId);
    }

    /**
     * The setter is public, so the tenant id can be replaced after construction.
     */
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantId() {
        return tenantId;
    }
}
