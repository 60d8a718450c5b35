/*
 * Ranger resource holding one access level name under the accesslevel key, which RangerOmsPlugin
 * reads back.
 */
package com.ibm.analytics.oms.impl.ranger.plugin;

import org.apache.ranger.plugin.policyengine.RangerAccessResourceImpl;

public class RangerOmsResource  extends RangerAccessResourceImpl {
    public RangerOmsResource(String accesslevel) {
        setValue("accesslevel", accesslevel != null ? accesslevel : null);
    }
}
