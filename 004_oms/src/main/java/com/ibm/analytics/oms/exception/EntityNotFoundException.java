package com.ibm.analytics.oms.exception;

/**
 * Thrown when an entity lookup or deletion is performed for which the requested entity
 * does not exist in the Metadata service.
 */
public class EntityNotFoundException extends OMException
{
    private static final long serialVersionUID = -7087522809139704771L;
    /**
     * May be null if the caller had no ID to give.
     */
    private String instanceId_;
    
    public EntityNotFoundException(String message, String instanceId)
    {
        super(message);
        instanceId_ = instanceId;
    }
    
    public EntityNotFoundException(String message, String instanceId, Throwable cause)
    {
        super(message, cause);
        instanceId_ = instanceId;
    }
    
    public String getInstanceId()
    {
        return instanceId_;
    }
    
    /**
     * The only mutable ID among these exceptions; it can be set after construction.
     */
    public void setInstanceId(String instanceId)
    {
        instanceId_ = instanceId;
    }
}
