/*
 * Builds Java source text by appending to a StringBuilder supplied by the caller. Most helpers
 * return that same builder so calls can be chained. generateClass writes the package line, the
 * import lines, the class header and a body built beforehand. generateNoArgMethod writes one
 * method indented one level, the form expected inside such a body. Types are written by simple
 * name, so any type a method uses, such as its return or thrown types, needs an import among those
 * passed to generateClass.
 */
package com.ibm.analytics.oms.impl.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Utility methods for generating Java code.
 */
public class CodeGenerationUtils {
  /**
   * The platform line separator is used, so the generated text has "\n" on some systems and "\r\n"
   * on others.
   */
  public static final String NEWLINE = System.getProperty("line.separator");

  /**
   * Each level adds four spaces, so level 2 gives eight. A level of zero or below adds nothing.
   */
  public static StringBuilder indent(StringBuilder builder, int level) {
    for (int i = 0; i < level; i++) {
      builder.append("    ");
    }
    return builder;
  }
  
  public static StringBuilder appendCast(StringBuilder builder, String type) {
    builder.append("(");
    builder.append(type);
    builder.append(")");
    return builder;
  }
  
  /**
   * The value is appended as-is, so the caller must pass text that is already escaped for a Java
   * string literal.
   */
  public static StringBuilder appendQuotedString(StringBuilder builder, String value) {
    builder.append("\"");
    builder.append(value);
    builder.append("\"");
    return builder;
  }

  public static StringBuilder addImport(StringBuilder builder, Class<?> clazz) {
    builder.append("import ").append(clazz.getName()).append(";").append(NEWLINE);
    return builder;
  }
  
  /**
   * getSimpleName drops the package and any enclosing class, so a nested type is written by its
   * inner name only.
   */
  public static StringBuilder addUnqualifiedReference(StringBuilder builder, Class<?> clazz) {
    builder.append(clazz.getSimpleName());
    return builder;
  }

  /**
   * A null or empty list writes nothing. The delimiter goes only between items, so ["a", "b", "c"]
   * joined with ", " gives "a, b, c".
   */
  public static void appendDelimitedList(StringBuilder builder, List<String> list, String delimiter) {
    if (list == null) {
      return;
    }
    Iterator<String> it = list.iterator();
    while (it.hasNext()) {
      builder.append(it.next());

      if (it.hasNext()) {
        builder.append(delimiter);
      }
    }

  }

  public static void generateClass(StringBuilder builder, String packageName, String className, List<Class<?>> imports,
      Class<?> superClass, List<Class<?>> interfaces, StringBuilder body) {
    builder.append("package ").append(packageName).append(";").append(NEWLINE).append(NEWLINE);

    // The HashSet merges duplicates, so a superclass also listed in imports is imported once. The
    // import lines follow hash iteration order, not the order given.
    Collection<Class<?>> allImports = new HashSet<Class<?>>();
    if (imports != null) {
      allImports.addAll(imports);
    }
    if (superClass != null) {
      allImports.add(superClass);
    }
    if (interfaces != null) {
      allImports.addAll(interfaces);
    }

    for (Class<?> importToAdd : allImports) {
      addImport(builder, importToAdd);
    }

    builder.append("public class ").append(className);
    if (superClass != null) {
      builder.append(" extends ").append(superClass.getSimpleName());
    }
    if (interfaces != null && interfaces.size() > 0) {
      builder.append(" implements ");
      // The interface classes are turned into name strings through ListAdapter and
      // SimpleClassNameMapper and then joined with commas.
      List<String> strList = new ListAdapter<Class<?>, String>(interfaces, new SimpleClassNameMapper());
      appendDelimitedList(builder, strList, ", ");
    }

    builder.append(" {");
    builder.append(NEWLINE);
    builder.append(NEWLINE);
    // The body is copied verbatim, so it must already hold complete members with their own
    // newlines. Only the class's closing brace is added here.
    builder.append(body);
    builder.append("}");
  }

  /**
   * The method is written as indent, modifiers, return type, name and "()", then an optional
   * throws clause, the body and a closing brace at the same indent. For example, modifiers
   * ["public"] with String and "getName" give "    public String getName() { ".
   */
  public static void generateNoArgMethod(StringBuilder builder, List<String> modifiers, Class<?> returnType,
      String name, List<Class<?>> thrownClasses, StringBuilder methodBody) {
    indent(builder, 1);
    // With null modifiers nothing is written here, so the line continues directly with the space
    // before the return type.
    appendDelimitedList(builder, modifiers, " ");
    if (returnType != null) {
      builder.append(" ").append(returnType.getSimpleName());
    }
    builder.append(" ").append(name).append("()");
    if (thrownClasses != null && thrownClasses.size() > 0) {
      builder.append(" throws ");
      List<String> strList = new ListAdapter<Class<?>, String>(thrownClasses, new SimpleClassNameMapper());
      // Thrown classes are joined with a comma, so two or more entries produce
      // "throws A, B".
      appendDelimitedList(builder, strList, ", ");
    }
    builder.append(" { ").append(NEWLINE);
    // A null body gives a method with nothing between its braces.
    if (methodBody != null) {
      builder.append(methodBody);
    }
    indent(builder, 1);
    builder.append("}");
    builder.append(NEWLINE).append(NEWLINE);
  }
}
