/*
 * Keys shared by the Ranger plugin code: a configuration property with its default for turning OMS
 * authorization on, a user name, and the resource names read from policies.
 */
package com.ibm.analytics.oms.impl.ranger.plugin;

public interface RangerOmsConstants {
    /*
     * OMS authorization through Ranger is enabled by default
     */
    public static final String RANGER_ADD_OMS_PERMISSION_PROP ="ranger.add-oms-authorization";
    public static final boolean RANGER_ADD_OMS_PERMISSION_DEFAULT = true;

    public static final String ACCESSLEVEL_RESOURCE_NAME = "accesslevel";
    public static final String RANGER_USER = "apache_ranger_server";
    public static final String PARENTS_LEVELS_RESOURCE_NAME = "parents";
}
