/*
 * Derives model feature names from accessor method names and normalizes annotation string values.
 * The public methods each supply their prefix list to getFeatureName.
 */
package com.ibm.analytics.oms.impl.util;

/**
 * Static utility methods for model processing.
 */
public class JavaModelUtils {
  /**
   * Prefixes are tried in order, and the first one that matches and leaves a non-empty rest is
   * removed. Only the first remaining character is lowercased: "isActive" gives "active" and
   * "getURL" gives "uRL". The match is case-sensitive and does not require an uppercase letter
   * after the prefix, so "island" gives "land". A name that is only a prefix, or that matches
   * none, gives null.
   */
  private static String getFeatureName(String methodName, String[] allowedPrefixes) {
    for (String prefix : allowedPrefixes) {
      if (methodName.startsWith(prefix)) {
        String remainder = methodName.substring(prefix.length());

        // edge case where only the prefix is the method name
        if (remainder.length() == 0) {
          continue;
        }

        char[] chars = remainder.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);
        remainder = new String(chars);
        return remainder;
      }
    }
    return null;
  }

  public static String getFeatureNameFromAdder(String methodName) {
    String[] allowedPrefixes = { "add" };
    return getFeatureName(methodName, allowedPrefixes);
  }

  public static String getFeatureNameFromGetter(String methodName) {
    String[] allowedPrefixes = { "get", "is" };
    return getFeatureName(methodName, allowedPrefixes);
  }

  public static String getFeatureNameFromSetter(String methodName) {
    String[] allowedPrefixes = { "set" };
    return getFeatureName(methodName, allowedPrefixes);
  }
  
  /**
   * An empty or whitespace-only value gives null, which callers treat as "not set" and fall back
   * to derived names. Surrounding whitespace is trimmed. A null value throws NullPointerException
   * from trim.
   */
  public static String cleanStringAnnotationValue(String value) {
    String trimmed = value.trim();
    if (!trimmed.isEmpty()) {
      return trimmed;
    } else {
      return null;
    }
  }
}
