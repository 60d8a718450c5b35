package com.ibm.analytics.oms.javamodel;

import com.ibm.analytics.oms.annotations.OmsAttributeGetter;
import com.ibm.analytics.oms.annotations.OmsAttributeSetter;
import com.ibm.analytics.oms.annotations.OmsClass;
import com.ibm.analytics.oms.instance.IOMInstance;

/**
 * The built-in Referenceable Class
 * <p>
 * Name: Referenceable<br>
 * <p>
 * Attributes:<br>
 * <code>&nbsp;&nbsp;&nbsp;&nbsp;String qualifiedName*</code><br>
 */
@OmsClass(builtIn = true)
public interface Referenceable extends IOMInstance { 

    /**
     * Gets the qualifiedName attribute value
     *
     * @return the qualifiedName attribute value
     */
    @OmsAttributeGetter
    java.lang.String getQualifiedName();


    /**
     * Sets the qualifiedName attribute value
     *
     * @param newValue the new qualifiedName attribute value
     */
    @OmsAttributeSetter
    void setQualifiedName(java.lang.String newValue);


}
