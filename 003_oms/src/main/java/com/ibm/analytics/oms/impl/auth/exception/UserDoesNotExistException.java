/*
 * Exception that records an ibmid next to its message, with an optional message id and cause. All
 * four constructors hand message and cause to the parent before storing the ids.
 */
package com.ibm.analytics.oms.impl.auth.exception;

public class UserDoesNotExistException extends OmsBmGException {
    private static final long serialVersionUID = 1L;

    private String ibmid;

    public UserDoesNotExistException(String ibmid, String message) {
        super(message);
        setIbmId(ibmid);
    }

    /**
     * The ibmid is set before the message id; the order has no effect because both setters only
     * assign fields.
     */
    public UserDoesNotExistException(String ibmid, String message, String msgId) {
        super(message);
        setIbmId(ibmid);
        setMessageId(msgId);
    }

    public UserDoesNotExistException(String ibmid, String message, Throwable cause) {
        super(message, cause);
        setIbmId(ibmid);
    }

    public UserDoesNotExistException(String ibmid, String message, String msgId, Throwable cause) {
        super(message, cause);
        setIbmId(ibmid);
        setMessageId(msgId);
    }

    public void setIbmId(String ibmid) {
        this.ibmid = ibmid;
    }

    public String getIbmId() {
        return ibmid;
    }
}
