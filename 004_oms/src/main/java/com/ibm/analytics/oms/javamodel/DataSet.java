package com.ibm.analytics.oms.javamodel;

import com.ibm.analytics.oms.annotations.OmsAttributeGetter;
import com.ibm.analytics.oms.annotations.OmsAttributeSetter;
import com.ibm.analytics.oms.annotations.OmsClass;
import com.ibm.analytics.oms.instance.IOMInstance;

/**
 * The built-in DataSet Class
 * <p>
 * Name: DataSet<br>
 * <p>
 * Attributes:<br>
 * <code>&nbsp;&nbsp;&nbsp;&nbsp;String name*</code><br>
 * <code>&nbsp;&nbsp;&nbsp;&nbsp;String description</code><br>
 */
@OmsClass(builtIn = true)
public interface DataSet extends IOMInstance { 

    /**
     * Gets the name attribute value
     *
     * @return the name attribute value
     */
    @OmsAttributeGetter
    java.lang.String getName();


    /**
     * Sets the name attribute value
     *
     * @param newValue the new name attribute value
     */
    @OmsAttributeSetter
    void setName(java.lang.String newValue);

    /**
     * Gets the description attribute value
     *
     * @return the description attribute value
     */
    @OmsAttributeGetter
    java.lang.String getDescription();


    /**
     * Sets the description attribute value
     *
     * @param newValue the new description attribute value
     */
    @OmsAttributeSetter
    void setDescription(java.lang.String newValue);


}
