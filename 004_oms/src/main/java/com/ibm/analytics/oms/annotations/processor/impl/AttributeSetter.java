/*
 * Generates a setter body that calls set( with the quoted feature name and the setter's first
 * parameter name, so a method setAge(int v) for feature "age" passes "age" and v.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import com.ibm.analytics.oms.impl.util.CodeGenerationUtils;

import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;

public class AttributeSetter extends AbstractMethodToImplement {

	public AttributeSetter(String attributeName, ExecutableElement method) {
		super(attributeName, method);
	}
	
	@Override
	protected StringBuilder appendMethodBody(StringBuilder sb, List<? extends VariableElement> parameters) {
		
		// Only the first parameter is used, so the annotated setter needs at least one; with none,
		// get(0) throws IndexOutOfBoundsException.
		String varName = parameters.get(0).toString();
		CodeGenerationUtils.indent(sb, 2);
		sb.append("set(");
		CodeGenerationUtils.appendQuotedString(sb, getFeatureName());
		sb.append(", ");
		sb.append(varName);
		sb.append(");").append(CodeGenerationUtils.NEWLINE);		return sb;
	}

}
