package com.ibm.analytics.oms.impl.ranger.plugin;

import com.ibm.analytics.oms.exception.OMException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.ranger.authorization.hadoop.config.RangerConfiguration;
import org.apache.ranger.plugin.audit.RangerDefaultAuditHandler;
import org.apache.ranger.plugin.policyengine.RangerAccessResult;

/**
 * OMS permission checker.
 * Lazily initialized when the first permission checking is performed.
 */
public class RangerOmsAuthorizationChecker {
    /**
     * Volatile makes the double-checked lazy init publish a fully initialized plugin.
     */
    private static volatile RangerOmsPlugin omsPlugin = null;
    private static final Logger logger_ = Logger.getLogger(RangerOmsAuthorizationChecker.class.getName());

    /**
     * Access level permission checker in Ranger
     * Lazy one time (static) initialization, if Ranger plugin integrated with OMS is enabled.
     * 
     * @throws OMException
     */
    private void init() throws OMException {
        RangerOmsPlugin plugin = omsPlugin;
        if (plugin == null) {
            synchronized (RangerOmsAuthorizationChecker.class) {
                plugin = omsPlugin;
                if (plugin == null) {
                    // The plugin is assigned to the shared field only after init succeeds, so
                    // other threads never see it half built.
                    plugin = new RangerOmsPlugin();
                    plugin.init();
                    omsPlugin = plugin;
                }
            }
        }
        // is OMS authorization enabled ?
        RangerConfiguration.getInstance().getBoolean(RangerOmsConstants.RANGER_ADD_OMS_PERMISSION_PROP,
                RangerOmsConstants.RANGER_ADD_OMS_PERMISSION_DEFAULT);
    }

    /**
     * Helper function to check permission is granted for to a user to directly access
     * the given access level explicitly.
     * 
     * @param accessLevel level name to check ACL for
     * @param user name of the user to check ACL for.
     * @return true if the request is allowed; otherwise false.
     * @throws OMException
     */
    public boolean checkPermission(String accessLevel, String user) throws OMException {
        logger_.log(Level.INFO, "Checking accessLevel:" + accessLevel + "::user:" + user);
        // An unsynchronized fast path; init checks again under the lock.
        if (omsPlugin == null) {
            init();
        }
        RangerDefaultAuditHandler auditHandler = new RangerDefaultAuditHandler();
        RangerOmsAccessRequest request = new RangerOmsAccessRequest(accessLevel, user);
        RangerAccessResult result = omsPlugin.isAccessAllowed(request, auditHandler);
        // A null result counts as denied, and access is allowed only when it is both determined
        // and allowed.
        boolean accessAllowed = (result == null ? false : result.getIsAllowed());
        boolean accessDetermined = (result == null ? false : result.getIsAccessDetermined());
        return accessDetermined && accessAllowed;
    }
}
