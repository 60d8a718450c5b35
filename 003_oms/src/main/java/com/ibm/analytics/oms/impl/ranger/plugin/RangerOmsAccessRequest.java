/*
 * Builds a Ranger access request for one user and one access level, stamped with the current UTC
 * date as its access time.
 */
package com.ibm.analytics.oms.impl.ranger.plugin;

import org.apache.ranger.authorization.utils.StringUtil;
import org.apache.ranger.plugin.policyengine.RangerAccessRequestImpl;

public class RangerOmsAccessRequest extends RangerAccessRequestImpl {

    public RangerOmsAccessRequest(String accessLevel, String user) {
        super.setResource(new RangerOmsResource(accessLevel));
        super.setUser(user);
        super.setAccessTime(StringUtil.getUTCDate());
    }
}
