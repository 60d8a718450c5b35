/*
 * Generates a setter body for a reference feature that first removes every referred instance under
 * the quoted feature name and then adds the method's first parameter.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import com.ibm.analytics.oms.impl.util.CodeGenerationUtils;

import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;

public class ReferenceSetter extends AbstractMethodToImplement {

  public ReferenceSetter(String featureName, ExecutableElement method) {
    super(featureName, method);
  }

  @Override
  protected StringBuilder appendMethodBody(StringBuilder builder, 
		  List<? extends VariableElement> params) {
	  
			// Removal must come first; reversing the two calls would also remove the value just
			// added.
			String methodToCall = "removeReferredInstances";
			CodeGenerationUtils.indent(builder, 2);
			builder.append(methodToCall);
			builder.append("(");
			CodeGenerationUtils.appendQuotedString(builder, getFeatureName());
			builder.append(");").append(CodeGenerationUtils.NEWLINE);

			
			methodToCall = "addReferredInstance";
			CodeGenerationUtils.indent(builder, 2);
			builder.append(methodToCall);
			builder.append("(");
			CodeGenerationUtils.appendQuotedString(builder, getFeatureName());
			builder.append(", ");
			// Takes the first parameter by position, so the setter must declare at least one. For
			// feature "owner" and parameter p, the second line is: addReferredInstance("owner",
			// p);
			builder.append(params.get(0).toString());
			builder.append(");").append(CodeGenerationUtils.NEWLINE);
					
			return builder;
	}
}
