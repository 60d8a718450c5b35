/*
 * Holds the name, upper bound, referenced type and reverse reference name of one reference. The
 * values are set once in the constructor and exposed through getters only, since no setters exist.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import javax.lang.model.type.TypeMirror;

public class ReferenceInfo {
    private String name_;
    private int upperBound_;
    private TypeMirror referencedType_;
    private String reverseReferenceName_;

    public ReferenceInfo(String name, int upperBound, 
          TypeMirror referencedType, String reverseReferenceName) {
      name_ = name;
      upperBound_ = upperBound;
      referencedType_ = referencedType;
      reverseReferenceName_ = reverseReferenceName;
    }

    public String getName() {
      return name_;
    }

    public int getUpperBound() {
      return upperBound_;
    }

    public TypeMirror getReferencedType() {
      return referencedType_;
    }

    public String getReverseReferenceName() {
      return reverseReferenceName_;
    }

  }
