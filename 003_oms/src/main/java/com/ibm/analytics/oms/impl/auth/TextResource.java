/*
 * Holds a message id and a message text, and returns the text either alone or prefixed with "id:
 * ", filling any placeholders through MessageFormat.
 */
package com.ibm.analytics.oms.impl.auth;

import java.text.MessageFormat;

public class TextResource {
    private final String messageId;
    private final String message;
    
    public TextResource(String key, String value) {
        this.messageId = key;
        this.message = value;
    }
    
    public String getText() {
        // For example, id "E1" with message "Bad input" gives "E1: Bad input".
        return messageId + ": " + message;
    }
    
    public String getText(boolean includeId) {
        if (includeId)
            return getText();
        return message;
    }
    
    
    public String getMessageId() {
        return messageId;
    }
    
    /**
     * The message is used as a MessageFormat pattern, so {0} takes arguments[0], and a literal
     * single quote in the pattern has to be doubled.
     */
    public String getText(Object[] arguments) {
        return messageId + ": " + MessageFormat.format(message, arguments);
    }
    
    public String getText(Object[] arguments, boolean includeId) {
        if (includeId)
            return getText(arguments);
        return MessageFormat.format(message, arguments);
    }
}
