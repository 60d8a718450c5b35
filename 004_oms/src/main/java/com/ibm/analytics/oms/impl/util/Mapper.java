package com.ibm.analytics.oms.impl.util;

/**
 * A mapping interface that can be used for transforming objects and collections.
 *
 * @param <S>
 *          the source type
 * @param <T>
 *          the target type
 */
public interface Mapper<S, T> {
  /**
   * Converts one source element into its target form.
   */
  public T map(S input);
}
