/*
 * Delegating instance whose class type is derived from an OmsClass-annotated Java type when the
 * delegate has none. getType converts that model class through JavaModelConverter and stores the
 * result back in the delegate, so the conversion runs once per delegate.
 */
package com.ibm.analytics.oms.instance;

import com.ibm.analytics.oms.annotations.OmsClass;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.JavaModelConverter;
import com.ibm.analytics.oms.javamodel.Trait;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMTraitType;

/**
 * Instance Delegate that does lazy class type resolution for modeled classes.
 */
public abstract class OMModeledInstance extends DelegatingOMInstance {

    /**
     * Filled on the first getModelClass call; if the search finds nothing it stays null, so the
     * search runs again on every later call.
     */
    private Class<? extends IOMInstance> modelClass_;

    public OMModeledInstance(IOMInstance delegate) {
        super(delegate);
    }

    public static OMClassType getOmsClassType(Class<? extends IOMInstance> clazz) throws OMException {
        return JavaModelConverter.convertModelClass(clazz);
    }

    public static OMTraitType getOmsTraitType(Class<? extends Trait> clazz) throws OMException {
        return JavaModelConverter.convertTrait(clazz);
    }

    @Override
    public OMClassType getType() throws OMException {
        OMClassType result = getDelegate().getType();
        // If the delegate holds no type, the model class is converted and the result is set on the
        // delegate. Later calls then return it directly.
        if (result == null) {
            result = getOmsClassType(getModelClass());
            getDelegate().setType(result);
        }
        return result;
    }

    /**
     * Override to provide a model class
     * 
     * @return
     */
    protected Class<? extends IOMInstance> getModelClass() {
        if (modelClass_ == null) {
            modelClass_ = getModelClass(getClass());
        }
        return modelClass_;
    }

    /**
     * Returns clazz if it implements IOMInstance and carries OmsClass. Otherwise it searches the
     * directly implemented interfaces depth-first, in declaration order, and returns the first
     * match. Superclasses are not searched, and null means none matched.
     */
    protected Class<? extends IOMInstance> getModelClass(Class<?> clazz) {
        if (!IOMInstance.class.isAssignableFrom(clazz)) {
            return null;
        }
        OmsClass annotation = clazz.getAnnotation(OmsClass.class);
        if (annotation != null) {
            return (Class<? extends IOMInstance>)clazz;
        }
        for (Class<?> iface : clazz.getInterfaces()) {
            Class<? extends IOMInstance> ifaceResult = getModelClass(iface);
            if (ifaceResult != null) {
                return ifaceResult;
            }
        }
        return null;

    }
    
    @Override
    public void prepareForSerialization() throws OMException{
    	// Called for its side effect of storing a resolved type on the delegate before
    	// serialization.
    	this.getType();
        
    }
}
