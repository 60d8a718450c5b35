/*
 * Generates a getter body that returns the stored value for the feature name, cast to the return
 * type's class name; for an int getter of feature "age", the cast is to java.lang.Integer around
 * get( with "age" quoted.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import com.ibm.analytics.oms.impl.util.CodeGenerationUtils;

import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;

public class AttributeGetter extends AbstractMethodToImplement {

	public AttributeGetter(String attributeName, ExecutableElement method) {
		super(attributeName, method);
	}
	
	@Override
	protected StringBuilder appendMethodBody(StringBuilder sb, List<? extends VariableElement> parameters) {
		
		CodeGenerationUtils.indent(sb, 2);
		sb.append("return ");
		CodeGenerationUtils.appendCast(sb, this.getCastType(this.getReturnType()));
		sb.append("get(");
		CodeGenerationUtils.appendQuotedString(sb, getFeatureName());
		sb.append(");").append(CodeGenerationUtils.NEWLINE);
		return sb;
	}

}
