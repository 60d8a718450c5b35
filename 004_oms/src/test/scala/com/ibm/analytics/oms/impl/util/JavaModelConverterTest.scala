/*
 * Reads the OMS types that OMModeledInstance derives from annotated Java model classes and traits.
 * Two local traits form a chain in package governance: Sensitive, named after the type, and
 * PersonalData, renamed PII. The tests check the conversion of Process with its attributes and
 * references, the parent of the PII trait, and the refusal of a trait with no annotation.
 */
package com.ibm.analytics.oms.impl.util

import scala.collection.JavaConverters._

import com.ibm.analytics.oms.annotations.OmsTrait
import com.ibm.analytics.oms.exception.OMValidationException
import com.ibm.analytics.oms.instance.OMModeledInstance
import com.ibm.analytics.oms.javamodel.{DataSet, Process, Trait}
import org.junit.Assert._
import org.junit.Test

/**
 * No traitName is given, so the name comes from the type, as the expected governance::Sensitive
 * shows.
 */
@OmsTrait(packageName = "governance")
trait Sensitive extends Trait

@OmsTrait(traitName = "PII", packageName = "governance")
trait PersonalData extends Sensitive

class JavaModelConverterTest {

  @Test def convertsAModeledClassWithItsAttributesAndReferences(): Unit = {
    val process = OMModeledInstance.getOmsClassType(classOf[Process])
    assertEquals("javamodel::Process", process.getTypeId.toString)
    assertEquals(Set("name", "description"), process.getAttributes.asScala.map(_.getName).toSet)
    assertEquals("string", process.getAttribute("name").getDataType.getName)
    val inputs = process.getReference("inputs")
    // A multi-valued reference has Integer.MAX_VALUE as its upper bound.
    assertEquals(Integer.MAX_VALUE, inputs.getUpperBound)
    // assertSame: converting DataSet again returns the same object the reference points to.
    assertSame(OMModeledInstance.getOmsClassType(classOf[DataSet]), inputs.getType)
    assertEquals(Set("inputs", "outputs"), process.getReferences.asScala.map(_.getName).toSet)
  }

  @Test def convertsATraitWithItsParent(): Unit = {
    val pii = OMModeledInstance.getOmsTraitType(classOf[PersonalData])
    assertEquals("governance::PII", pii.getTraitId.toString)
    assertEquals(Set("governance::Sensitive"), pii.getSuperTypes.asScala.map(_.getTraitId.toString).toSet)
  }

  @Test(expected = classOf[OMValidationException])
  def refusesATraitWithoutItsAnnotation(): Unit =
    // Trait itself carries no @OmsTrait annotation.
    OMModeledInstance.getOmsTraitType(classOf[Trait])
}
