/*
 * Gives Gson a target type for the values of an entity's traits map; having no fields, it carries
 * no data.
 */
package com.ibm.analytics.oms.impl.atlas.types;

public class AtlasTrait {
}
