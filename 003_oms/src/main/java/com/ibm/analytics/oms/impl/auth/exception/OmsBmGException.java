/*
 * Base exception for the auth code, an OMException that can also carry a message id, which stays
 * null unless setMessageId is called.
 */
package com.ibm.analytics.oms.impl.auth.exception;

import com.ibm.analytics.oms.exception.OMException;

public class OmsBmGException extends OMException {
    private static final long serialVersionUID = 1L;
    private String messageId;

    public OmsBmGException(String message) {
        super(message);
    }

    public OmsBmGException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setMessageId(String msgId) {
        messageId = msgId;
    }

    public String getMessageId() {
        return messageId;
    }
}
