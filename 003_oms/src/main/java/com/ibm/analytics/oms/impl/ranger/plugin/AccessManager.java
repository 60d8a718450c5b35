/*
 * Keeps an in-memory map from level name to AccessLevel built from Ranger policies, pushes new or
 * changed levels into OMS through the metadata client, and answers per-user checks.
 * updateLevelsFromPolicies rebuilds the map and sends to OMS only levels that differ from the
 * previous build; isAuthorized then reads that map. A user who asks for a level named after
 * itself, when no such level is in the policies, is treated as orphaned: the request is granted,
 * the name is remembered, and a level with no parents is created in OMS for it.
 */
package com.ibm.analytics.oms.impl.ranger.plugin;

import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.client.OmAuthorizationUtil;
import com.ibm.analytics.oms.exception.OMException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.ranger.plugin.model.RangerPolicy;
import org.apache.ranger.plugin.util.ServicePolicies;

/**
 * Handles the push of Ranger policies down into OMS
 * so that it can check for user permissions.
 *
 * Provides APIs that are called by the plugin when it's
 * checking for user permissions and when it wants to know
 * if a given user is an orphaned user, i.e. one that doesn't
 * have a matching access level in Ranger policies.
 *
 */
public class AccessManager {
    private static final Logger logger_ = Logger.getLogger(AccessManager.class.getName());

    public AccessManager(IMetadataClient client) {
        client_ = client;
    }

    public void updateLevelsFromPolicies(ServicePolicies policies) {
        Set<AccessLevel> oldLevels = new HashSet<AccessLevel>();
        oldLevels.addAll(levelsFromPolicies_.values());
        rebuildAccessLevelMap(policies);

        // The rebuild creates fresh AccessLevel objects, so the old snapshot keeps the previous
        // parents. The difference goes by AccessLevel.equals, so a level counts as changed only
        // when it is new or its parent names differ; a change in its users alone sends nothing.
        Set<AccessLevel> changedLevels = new HashSet<AccessLevel>();
        changedLevels.addAll(levelsFromPolicies_.values());
        changedLevels.removeAll(oldLevels);

        createAccessLevelsInOms(changedLevels);
    }

    private void rebuildAccessLevelMap(ServicePolicies policies) {
        // Clearing first means a level dropped from the policies disappears from the map and from
        // later checks.
        levelsFromPolicies_.clear();

        for (RangerPolicy p : policies.getPolicies()) {
            RangerPolicy.RangerPolicyResource levelResource
                = p.getResources().get(RangerOmsConstants.ACCESSLEVEL_RESOURCE_NAME);
            // Every level name in a policy gets the same parent list and the same users.
            List<String> levelNames = levelResource.getValues();
            RangerPolicy.RangerPolicyResource parentsResource
                = p.getResources().get(RangerOmsConstants.PARENTS_LEVELS_RESOURCE_NAME);
            List<String> parents = parentsResource.getValues();
            for (String levelName : levelNames) {
                // Null or empty names are skipped: a bad level name drops its parents and users
                // with it, while a bad parent or user name is simply left out.
                if (!isValidLevelName(levelName)) {
                    logger_.warning("Ignoring policy with access level: "
                        + " " + p);
                    continue;
                }
                AccessLevel level = getOrCreateLevelFromPolicy(levelName);
                for (String parent : parents) {
                    if (isValidLevelName(parent)) {
                        AccessLevel parentLevel =
                            getOrCreateLevelFromPolicy(parent);
                        level.getParentLevels().add(parentLevel);
                    }
                }
                // For a policy with accesslevel [A], parents [P] and user u, the map ends with A
                // (parents P, users u), P (empty) and u (parents A, users u), so each user also
                // gets a level of its own below the policy's level.
                for (RangerPolicy.RangerPolicyItem item: p.getPolicyItems()) {
                    for (String user : item.getUsers()) {
                        if (isValidLevelName(user)) {
                            level.getAuthorizedUsers().add(user);
                            AccessLevel userLevel = getOrCreateLevelFromPolicy(user);
                            userLevel.getAuthorizedUsers().add(user);
                            userLevel.getParentLevels().add(level);
                        }
                    }
                }
            }
        }
    }

    private boolean isValidLevelName(String name) {
        return name != null && !name.isEmpty();
    }

    private AccessLevel getOrCreateLevelFromPolicy(String name) {
        AccessLevel result = levelsFromPolicies_.get(name);
        if (result == null) {
            result = new AccessLevel(name);
            levelsFromPolicies_.put(name, result);
        }
        // Any name that appears in the policies stops being orphaned, so if it later drops out of
        // the policies and is hit again, the OMS level is created again.
        knownOrphanedUsers_.remove(name);
        return result;
    }

    private void createAccessLevelForOrphanedUserIfNeeded(String name) {
        if (knownOrphanedUsers_.contains(name))
            return;
        // The name is recorded before the OMS call, so a failed create is logged once and not
        // retried while the name stays in the set.
        knownOrphanedUsers_.add(name);
        try {
            OmAuthorizationUtil.createAccessLevel(client_, name,
                Collections.<String> emptySet());
        } catch (OMException e) {
            logger_.log(Level.SEVERE, "Could not create access levels", e);
        }
    }

    /**
     * A known level answers only from its own authorized users, not from its parents. An unknown
     * level is granted only when it equals the user name (user x asking for level x) and denied
     * otherwise, including for a null user.
     */
    public boolean isAuthorized(String user, String levelName) {
        Collection<String> authorizedUsers = getAuthorizedUsers(levelName);
        if (authorizedUsers != null) {
            return authorizedUsers.contains(user);
        }
        if (user != null && user.equals(levelName)) {
            createAccessLevelForOrphanedUserIfNeeded(user);
            return true;
        }
        return false;
    }

    private Collection<String> getAuthorizedUsers(String levelName) {
        AccessLevel level = levelsFromPolicies_.get(levelName);
        if (level != null)
            return level.getAuthorizedUsers();
        else
            return null;
    }

    /**
     * A failure is logged, and the rest of the levels in this batch are still created.
     */
    private void createAccessLevelsInOms(Set<AccessLevel> levelsToCreate) {
        for (AccessLevel level : levelsToCreate) {
            try {
                logger_.log(Level.INFO, " Creating access level " + level);
                OmAuthorizationUtil.createAccessLevel(client_,
                    level.getName(), level.getParentLevelNames());
            } catch (OMException e) {
                logger_.log(Level.SEVERE, "Could not create access levels", e);
            }
        }
    }

    /**
     * True only for names granted through the orphan path and not seen in the policies since.
     */
    public boolean isOrphanedUser(String name) {
        return knownOrphanedUsers_.contains(name);
    }

    private IMetadataClient client_;
    private Map<String, AccessLevel> levelsFromPolicies_ = new HashMap<>();
    private Set<String> knownOrphanedUsers_ = new HashSet<>();
}
