/*
 * Records each instance's concrete runtime class name in a private field.
 */
package com.ibm.analytics.oms.model;

public abstract class OMPolymorphicType {

    @SuppressWarnings("unused")
    private String implClass_;

    {
        this.implClass_ = getClass().getName();
    }
}
