package com.ibm.analytics.oms.javamodel;

import com.ibm.analytics.oms.annotations.OmsAttributeGetter;
import com.ibm.analytics.oms.annotations.OmsAttributeSetter;
import com.ibm.analytics.oms.annotations.OmsClass;
import com.ibm.analytics.oms.annotations.OmsReferenceAdder;
import com.ibm.analytics.oms.annotations.OmsReferenceGetter;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.model.OMReference;

import java.util.Collection;

/**
 * The built-in Process Class
 * <p>
 * Name: Process<br>
 * <p>
 * Attributes:<br>
 * <code>&nbsp;&nbsp;&nbsp;&nbsp;String name*</code><br>
 * <code>&nbsp;&nbsp;&nbsp;&nbsp;String description</code><br>
 * References:<br>
 * <code>&nbsp;&nbsp;&nbsp;&nbsp;{0-MAX} DataSet inputs</code><br>
 * <code>&nbsp;&nbsp;&nbsp;&nbsp;{0-MAX} DataSet outputs</code><br>
 */
@OmsClass(builtIn = true)
public interface Process extends IOMInstance { 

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

    /**
     * Gets the inputs references value
     *
     * @return the inputs references value
     */
    @OmsReferenceGetter(upperBound=OMReference.MULTIPLICITY_MANY)
    Collection<DataSet> getInputs();


    /**
     * Adds to the inputs references value
     *
     * @param newValue The collection of the inputs to add
     */
    @OmsReferenceAdder
    void addInputs(Collection<DataSet> newValue);


    /**
     * Adds a single inputs reference value
     *
     * @param newValue The new inputs value to add
     */
    @OmsReferenceAdder(referenceName="inputs")
    void addInput(DataSet newValue);


    /**
     * Gets the outputs references value
     *
     * @return the outputs references value
     */
    @OmsReferenceGetter(upperBound=OMReference.MULTIPLICITY_MANY)
    Collection<DataSet> getOutputs();


    /**
     * Adds to the outputs references value
     *
     * @param newValue The collection of the outputs to add
     */
    @OmsReferenceAdder
    void addOutputs(Collection<DataSet> newValue);


    /**
     * Adds a single outputs reference value
     *
     * @param newValue The new outputs value to add
     */
    @OmsReferenceAdder(referenceName="outputs")
    void addOutput(DataSet newValue);

}
