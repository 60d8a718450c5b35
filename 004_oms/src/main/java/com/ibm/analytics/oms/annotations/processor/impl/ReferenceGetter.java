/*
 * Generates the body of a reference getter: it returns the value fetched under the quoted feature
 * name, cast to the type derived from the method's return type. References with an upper bound of
 * 1 are read with getReferredInstanceValue, and all others with getEditableReferenceValues.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import com.ibm.analytics.oms.annotations.OmsReferenceGetter;
import com.ibm.analytics.oms.impl.util.CodeGenerationUtils;

import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;

public class ReferenceGetter extends AbstractMethodToImplement {
  private OmsReferenceGetter ref_;
  
  public ReferenceGetter(String featureName, OmsReferenceGetter ref, 
        ExecutableElement method) {
    super(featureName, method);
    ref_ = ref;
  }

  @Override
  protected StringBuilder appendMethodBody(StringBuilder builder, 
		  List<? extends VariableElement> params) {
	  
		String methodToCall = null;
		if (isMultiplityOne()) {
			methodToCall = "getReferredInstanceValue";
		} else {
			methodToCall = "getEditableReferenceValues";
		}

		CodeGenerationUtils.indent(builder, 2);
		builder.append("return ");
		// The cast comes from getCastType applied to the declared return type and sits between
		// "return " and the call.
		CodeGenerationUtils.appendCast(builder, getCastType(getReturnType()));
		builder.append(methodToCall).append("(");
		CodeGenerationUtils.appendQuotedString(builder, getFeatureName());
		builder.append(");").append(CodeGenerationUtils.NEWLINE);
		return builder;
	}
  
  
  /**
   * Only an upper bound of exactly 1 counts as single-valued; any other bound takes the
   * multi-valued call.
   */
  private boolean isMultiplityOne() {
    return ref_.upperBound() == 1;
  }  
}
