/*
 * Base for generated method implementations: each instance pairs a feature name with a method
 * element from annotation processing and writes Java source for that method into a StringBuilder.
 * generateCode emits the public signature from the element's return type, name and parameters,
 * then calls the subclass's appendMethodBody to write the body. Ordering by feature name and then
 * method name gives a stable order of output, and the helpers turn a type into a wrapper class
 * name or a zero-value literal for use inside generated code.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import com.ibm.analytics.oms.impl.util.CodeGenerationUtils;

import java.util.Iterator;
import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

public abstract class AbstractMethodToImplement implements Comparable<AbstractMethodToImplement> {

	private String featureName_;
	private ExecutableElement methodSignature_;
	
	
	/**
	 * Subclasses write only the statements inside the braces. generateCode has already written the
	 * signature and the opening brace, and it appends the closing brace straight after this
	 * returns, so the body should end with a newline.
	 */
	protected abstract StringBuilder appendMethodBody(StringBuilder sb, List<? extends VariableElement> parameters) ;
	
	public AbstractMethodToImplement(String attributeName, ExecutableElement method) {
		
		featureName_ = attributeName;
		methodSignature_ = method;
	}
	
	public String getFeatureName() {
		return featureName_;
	}
	
	public String getMethodName() {
		return methodSignature_.getSimpleName().toString();
	}
	
	public TypeMirror getReturnType() {
		return methodSignature_.getReturnType();
	}
	
	protected ExecutableElement getExecutableElement() {
		return methodSignature_;
	}
	
	@Override
	public int compareTo(AbstractMethodToImplement o) {
		
		// Feature name decides first and method name breaks ties; for example, feature "age" with
		// getAge and setAge puts getAge first because "getAge" sorts before "setAge".
		int result = getFeatureName().compareTo(o.getFeatureName());
		if (result ==  0)
			result = getMethodName().compareTo(o.getMethodName());
		return result;
	}

	// Because primitive types cannot be cast to Object, we need special handling for this.		
	public String getCastType(TypeMirror type) {
		// Reference types come back as their own type text; each primitive maps to its wrapper
		// class name, so INT gives "java.lang.Integer".
		if (!type.getKind().isPrimitive()) {
			return type.toString();
		}
	    TypeKind type1 = type.getKind();
	    switch (type1) {
	    case BOOLEAN:
	        return Boolean.class.getName();
	    case BYTE:
	        return Byte.class.getName();
	    case SHORT:
	        return Short.class.getName();
	    case INT:
	        return Integer.class.getName();
	    case LONG:
	        return Long.class.getName();
	    case CHAR:
	        return Character.class.getName();
	    case FLOAT:
	        return Float.class.getName();
	    case DOUBLE:
	        return Double.class.getName();
	    default:
	        throw new AssertionError("Bad kind " + type1 + " for PrimitiveType" + type);
	    }
	}

	/**
	 * Gives a source literal for the type's zero value: "null" for any non-primitive, "false" for
	 * boolean, and a cast zero such as "(int)0" for the numeric and char kinds.
	 */
	public String getNullValue(TypeMirror type) {
		if (!type.getKind().isPrimitive()) {
			return "null";
		}
	    TypeKind type1 = type.getKind();
	    switch (type1) {
	    case BOOLEAN:
	        return "false";
	    case BYTE:
	        return "(byte)0";
	    case SHORT:
	        return "(short)0";
	    case INT:
	        return "(int)0";
	    case LONG:
	        return "(long)0";
	    case CHAR:
	        return "(char)0";
	    case FLOAT:
	        return "(float)0";
	    case DOUBLE:
	        return "(double)0";
	    default:
	        throw new AssertionError("Bad kind " + type1 + " for PrimitiveType" + type);
	    }
	}
	
	

	public void generateCode(StringBuilder sb) {

		sb.append("    public ");
		sb.append(methodSignature_.getReturnType());
		sb.append(" ");
		sb.append(methodSignature_.getSimpleName());
		// Parameters are written as "type name" pairs joined by ", ", so (int a, String b) emits
		// "int a, java.lang.String b" using the element's own type text.
		List<? extends VariableElement> params = methodSignature_.getParameters();
		sb.append("(");
		Iterator<? extends VariableElement> iter= params.iterator();
		while (iter.hasNext()) {
			VariableElement nextp = iter.next();
			TypeMirror typ = nextp.asType();
			sb.append(typ);
			sb.append(" ");
			sb.append(nextp.getSimpleName());
			if (iter.hasNext()) {
				sb.append(", ");
			}
		}

		sb.append(")");
		sb.append(" {").append(CodeGenerationUtils.NEWLINE);
		appendMethodBody(sb, params);
		sb.append("    }").append(CodeGenerationUtils.NEWLINE);
		sb.append(CodeGenerationUtils.NEWLINE);
	}

}
