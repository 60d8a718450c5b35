/*
 * Package whose class and trait types come from two name-keyed maps of Java classes. Subclasses
 * fill these maps. Lookups by name convert the stored class through JavaModelConverter on each
 * call, and an unknown name yields null rather than an error. The "all" queries wrap the maps'
 * live value views in a CollectionAdapter with a shared stateless mapper, so classes added to the
 * maps later also appear in collections that were already returned.
 */
package com.ibm.analytics.oms.instance.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.CollectionAdapter;
import com.ibm.analytics.oms.impl.util.JavaModelConverter;
import com.ibm.analytics.oms.impl.util.Mapper;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.javamodel.Trait;
import com.ibm.analytics.oms.model.IOMPackage;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMTraitType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ModeledOMPackage implements IOMPackage {
    /**
     * Each mapper has no fields, so one static instance is shared by every package.
     */
    private static final TraitClassMapper TRAIT_CLASS_MAPPER = new TraitClassMapper();
    private static final TypeClassMapper TYPE_CLASS_MAPPER = new TypeClassMapper();
    private static final Logger logger_ = Logger.getLogger(ModeledOMPackage.class.getName());

    /**
     * Keys are the names accepted by getType and getTrait; subclasses must populate both maps
     * before lookups return anything.
     */
    protected final Map<String, Class<? extends IOMInstance>> classes_ = new HashMap<String, Class<? extends IOMInstance>>();
    protected final Map<String, Class<? extends Trait>> traits_ = new HashMap<String, Class<? extends Trait>>();

    @Override
    public OMClassType getType(String name) throws OMException {
        Class<? extends IOMInstance> clazz = classes_.get(name);
        // An unregistered name returns null instead of throwing.
        if (clazz == null) {
            return null;
        }

        return JavaModelConverter.convertModelClass(clazz);
    }

    @Override
    public OMTraitType getTrait(String name) throws OMException {
        Class<? extends Trait> clazz = traits_.get(name);
        if (clazz == null) {
            return null;
        }

        return JavaModelConverter.convertTrait(clazz);
    }

    @Override
    public Collection<OMClassType> getAllClassTypes() throws OMException {
        Collection<Class<? extends IOMInstance>> modeledClasses = classes_.values();
        return new CollectionAdapter<Class<? extends IOMInstance>, OMClassType>(modeledClasses, TYPE_CLASS_MAPPER);
    }

    @Override
    public Collection<OMTraitType> getAllTraitTypes() throws OMException {
        Collection<Class<? extends Trait>> traitClasses = traits_.values();
        return new CollectionAdapter<Class<? extends Trait>, OMTraitType>(traitClasses, TRAIT_CLASS_MAPPER);
    }

    /**
     * When a class type fails to convert, the error is logged and rethrown wrapped in an unchecked
     * RuntimeException, so it surfaces wherever the adapter maps that element.
     */
    private static class TypeClassMapper implements Mapper<Class<? extends IOMInstance>, OMClassType> {

        @Override
        public OMClassType map(Class<? extends IOMInstance> source) {
            try {
                return JavaModelConverter.convertModelClass(source);
            } catch (OMException e) {
                logger_.log(Level.SEVERE, "Cannot convert model " + source.getName(), e);
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Unlike TypeClassMapper, when a trait fails to convert this logs the error and returns null
     * instead of throwing.
     */
    private static class TraitClassMapper implements Mapper<Class<? extends Trait>, OMTraitType> {

        @Override
        public OMTraitType map(Class<? extends Trait> source) {
            try {
                return JavaModelConverter.convertTrait(source);
            } catch (OMException e) {
                logger_.log(Level.SEVERE, "Cannot convert model " + source.getName(), e);
                return null;
            }
        }

    }
}
