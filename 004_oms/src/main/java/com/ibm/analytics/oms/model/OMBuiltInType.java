/*
 * Builds the fixed built-in class types once, during class initialization, each by a factory that
 * creates its attributes and references and then freezes the type. A read-only map keyed by type
 * name backs lookup. Attributes join their owner just by being constructed, since the OMAttribute
 * constructor calls addAttribute on it. Built-in types report no super type.
 */
package com.ibm.analytics.oms.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The immutable built-in class types, looked up by name through {@link #lookup(String)}.
 */
public final class OMBuiltInType extends OMClassType {

	/**
	 * Static fields initialize in the order written, and createProcessType reads
	 * OMBuiltInType.DataSet, so DataSet must stay declared above Process or the Process references
	 * would get a null type.
	 */
	public static final OMBuiltInType Infrastructure = createInfrastructureType();
	public static final OMBuiltInType DataSet = createDataSetType();
	public static final OMBuiltInType Referenceable = createReferenceableType();
	public static final OMBuiltInType Process = createProcessType();

	public static final Map<String, OMBuiltInType> VALUES;

	static {
		Map<String, OMBuiltInType> values = new HashMap<String, OMBuiltInType>();

		values.put(Infrastructure.getName(), Infrastructure);
		values.put(DataSet.getName(), DataSet);
		values.put(Referenceable.getName(), Referenceable);
		values.put(Process.getName(), Process);

		VALUES = Collections.unmodifiableMap(values);
	}

	/**
	 * Returns null for any name not in VALUES; lookup("DataSet") gives the DataSet type, while
	 * lookup("Dataset") gives null because map keys match exactly.
	 */
	public static OMBuiltInType lookup(String name) {
		return VALUES.get(name);
	}

	private OMBuiltInType(String name) {
		super(name);
		builtIn_ = true;
	}

	private static OMBuiltInType createInfrastructureType() {
		OMBuiltInType infrastructreType = new OMBuiltInType("Infrastructure");
		// Building an attribute calls addAttribute on the owner, which checks mutability, so all
		// attributes must be created before setImmutable.
		OMAttribute nameAttr = new OMAttribute(infrastructreType, "name");
		nameAttr.setRequired(true);
		nameAttr.setUnique(true);
		nameAttr.setDataType(OMPrimitiveType.STRING);

		OMAttribute descriptionAttr = new OMAttribute(infrastructreType, "description");
		descriptionAttr.setRequired(false);
		descriptionAttr.setUnique(false);
		descriptionAttr.setDataType(OMPrimitiveType.STRING);

		// Freezes the type and each of its local attributes, so any later setter call on them
		// throws UnsupportedOperationException.
		infrastructreType.setImmutable();
		return infrastructreType;
	}

	private static OMBuiltInType createDataSetType() {
		OMBuiltInType dataSetType = new OMBuiltInType("DataSet");
		OMAttribute nameAttr = new OMAttribute(dataSetType, "name");
		nameAttr.setRequired(true);
		nameAttr.setUnique(true);
		nameAttr.setDataType(OMPrimitiveType.STRING);

		OMAttribute descriptionAttr = new OMAttribute(dataSetType, "description");
		descriptionAttr.setRequired(false);
		descriptionAttr.setUnique(false);
		descriptionAttr.setDataType(OMPrimitiveType.STRING);

		dataSetType.setImmutable();
		return dataSetType;
	}

	private static OMBuiltInType createReferenceableType() {
		OMBuiltInType referenceableType = new OMBuiltInType("Referenceable");
		OMAttribute nameAttr = new OMAttribute(referenceableType, "qualifiedName");
		nameAttr.setRequired(true);
		nameAttr.setUnique(true);
		nameAttr.setDataType(OMPrimitiveType.STRING);

		referenceableType.setImmutable();
		return referenceableType;
	}

	private static OMBuiltInType createProcessType() {
		OMBuiltInType processType = new OMBuiltInType("Process");

		OMAttribute nameAttr = new OMAttribute(processType, "name");
		nameAttr.setRequired(true);
		nameAttr.setUnique(true);
		nameAttr.setDataType(OMPrimitiveType.STRING);

		OMAttribute descriptionAttr = new OMAttribute(processType, "description");
		descriptionAttr.setRequired(false);
		descriptionAttr.setUnique(false);
		descriptionAttr.setDataType(OMPrimitiveType.STRING);

		OMReference inputsReference = new OMReference(processType,	"inputs");
		inputsReference.setType(OMBuiltInType.DataSet);
		inputsReference.setLowerBound(0);
		// Integer.MAX_VALUE marks an unbounded reference, matching upperBound=MULTIPLICITY_MANY on
		// the Process interface.
		inputsReference.setUpperBound(Integer.MAX_VALUE);

		OMReference outputsReference = new OMReference(processType, "outputs");
		outputsReference.setType(OMBuiltInType.DataSet);
		outputsReference.setLowerBound(0);
		outputsReference.setUpperBound(Integer.MAX_VALUE);

		processType.setImmutable();
		return processType;
	}

	/**
	 * Built-in types do not have super types.
	 */
	@Override
	public OMClassType getSuperType() {
		// Replaces the OMObject fallback of OMClassType, so getDirectSuperTypes adds no super type
		// and attribute or reference searches end at this type.
		return null;
	}
}
