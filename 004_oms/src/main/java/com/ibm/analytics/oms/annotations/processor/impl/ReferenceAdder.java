/*
 * Generates the body of an adder method for a reference feature: one call that passes the quoted
 * feature name and the method's first parameter. The call is addReferredInstanceValues when the
 * method was built as a many-adder and addReferredInstance otherwise.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import com.ibm.analytics.oms.impl.util.CodeGenerationUtils;

import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;

public class ReferenceAdder extends AbstractMethodToImplement {
  private boolean isMultManyAdder_;
  public ReferenceAdder(String featureName, ExecutableElement method,
        boolean isMultManyAdder) {
    super(featureName, method);
    isMultManyAdder_ = isMultManyAdder;
  }

  @Override
  protected StringBuilder appendMethodBody(StringBuilder builder, 
		  List<? extends VariableElement> params) {
	  
    String methodToCall = null;
      if (isMultManyAdder_) {
        methodToCall = "addReferredInstanceValues";
      }
      else {
        methodToCall = "addReferredInstance";
      }
      
      CodeGenerationUtils.indent(builder, 2);
      builder.append(methodToCall);
      builder.append("(");
      CodeGenerationUtils.appendQuotedString(builder, getFeatureName());
      builder.append(", ");
      // Takes the first parameter by position, so the method must declare at least one. For
      // feature "owner" and parameter p, this yields: addReferredInstance("owner", p);
      builder.append(params.get(0).toString());
      builder.append(");").append(CodeGenerationUtils.NEWLINE);
    return builder;
  }
  
}
