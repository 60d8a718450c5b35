/*
 * Generates a default body for a method that gets no feature-specific implementation. Non-void
 * methods return the value getNullValue gives for their return type, and void methods get an empty
 * line.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import com.ibm.analytics.oms.impl.util.CodeGenerationUtils;

import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

public class UnknownMethod extends AbstractMethodToImplement {
    public UnknownMethod(ExecutableElement method) {
      // Passes a fixed feature name, which appendMethodBody below never reads.
      super("zzzzzz", method);
      
    }

    @Override
    protected StringBuilder appendMethodBody(StringBuilder builder, 
    	    List<? extends VariableElement> params) {
    	  
    	    TypeMirror returnType = getReturnType();
    	    // A missing return type is handled the same way as void, so no return statement is
    	    // written.
    	    if (returnType != null &&
    	        returnType.getKind() != TypeKind.VOID) {
    	      CodeGenerationUtils.indent(builder, 2);
    	      builder.append("return ");
    	      builder.append(getNullValue(returnType));
    	      builder.append(";");
    	      builder.append(CodeGenerationUtils.NEWLINE);
    	      
    	    }
    	    else {
    	      builder.append(CodeGenerationUtils.NEWLINE);
    	    }
    	    
    	    
    	    return builder;
    	  }
    }
