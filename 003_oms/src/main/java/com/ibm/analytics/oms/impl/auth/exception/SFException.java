package com.ibm.analytics.oms.impl.auth.exception;

/**
 * An exception that also carries an HTTP status for the client response.
 */
public class SFException extends OmsBmGException {
    private static final long serialVersionUID = 1L;

    /**
     * use http status codes to indicate what went wrong
     */
    private int responseCode = 200;

    public SFException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * The id is stored after super runs, because OmsBmGException has no constructor that takes it.
     */
    public SFException(String msg, String msgId, Throwable cause) {
        super(msg, cause);
        setMessageId(msgId);
    }

    public SFException(String msg) {
        super(msg);
    }

    public SFException(String msg, String msgId) {
        super(msg);
        setMessageId(msgId);
    }

    /**
     * Set a response code to guide error responses sent to the client.
     * @param code
     */
    public void setResponseCode(int code) {
        // No range check is made; any int is kept as given.
        this.responseCode = code;
    }

    /**
     * Get the response code previously set. Default response code is an OK.
     * Use getMessage and getMessageId to get the details about the problem that triggers
     * the exception.
     * @return response code to guide the error responses sent to the client, default is an
     *  OK.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
