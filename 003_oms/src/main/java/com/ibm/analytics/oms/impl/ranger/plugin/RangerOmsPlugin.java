/*
 * Ranger plugin for the oms service that keeps Ranger's policy delivery but replaces its access
 * decision with AccessManager. The base class stores each policy set it receives, and then
 * AccessManager gets the same set and syncs levels to OMS. Each access request is answered from
 * AccessManager's map, and the result is marked as determined and handed to the given result
 * processor. The metadata client is built once, in the constructor.
 */
package com.ibm.analytics.oms.impl.ranger.plugin;

import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.PojoClientFactory;
import com.ibm.analytics.oms.PojoConnectionOptions;
import com.ibm.analytics.oms.client.OmClientFactoryFactory;
import com.ibm.analytics.oms.client.SessionOptions;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.OmConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import org.apache.ranger.plugin.audit.RangerDefaultAuditHandler;
import org.apache.ranger.plugin.policyengine.RangerAccessRequest;
import org.apache.ranger.plugin.policyengine.RangerAccessResult;
import org.apache.ranger.plugin.policyengine.RangerAccessResultProcessor;
import org.apache.ranger.plugin.service.RangerBasePlugin;
import org.apache.ranger.plugin.util.ServicePolicies;

public class RangerOmsPlugin extends RangerBasePlugin {
    private static final Logger logger_ = Logger.getLogger(RangerOmsPlugin.class.getName());

    /**
     * Service type and app id are both oms. The client is built here, so an OMException from
     * createClient aborts construction.
     */
    public RangerOmsPlugin() throws OMException {
        super("oms","oms");

        accessManager_ = new AccessManager(createClient());
    }

    @Override
    public void setPolicies(ServicePolicies policies) {
        // The base class stores the policies first; AccessManager then rebuilds its map, so both
        // see the same policy set on every update.
        super.setPolicies(policies);
        accessManager_.updateLevelsFromPolicies(policies);
    }

    @Override
    public void init() {
        super.init();

        RangerDefaultAuditHandler auditHandler = new RangerDefaultAuditHandler();
        // The default audit handler becomes the result processor for results the base class
        // produces.
        super.setResultProcessor(auditHandler);
    }

    @Override
    public RangerAccessResult isAccessAllowed(RangerAccessRequest request, RangerAccessResultProcessor resultProcessor) {
        // The key must match the one RangerOmsResource sets. A null level is always denied,
        // because the map holds no null key and the user would have to equal the level.
        String requestedLevel = request.getResource().getValue("accesslevel");
        String user = request.getUser();
        boolean authorized =  accessManager_.isAuthorized(user, requestedLevel);
        return createResult(request, authorized, resultProcessor);
    }

    private RangerAccessResult createResult(RangerAccessRequest request, boolean accessAllowed, RangerAccessResultProcessor processor) {
        RangerAccessResult result= new RangerAccessResult(getServiceName(), getServiceDef(), request);
        result.setIsAllowed(accessAllowed);
        // Access is always marked as determined, so a caller that requires both flags depends only
        // on the allowed flag.
        result.setIsAccessDetermined(true);
        if (processor != null) {
            processor.processResult(result);
        }
        return result;
    }

    @Override
    public Collection<RangerAccessResult> isAccessAllowed(
        Collection<RangerAccessRequest> requests,
        RangerAccessResultProcessor resultProcessor) {
        // Results come back in request order, since each request is checked in turn through the
        // single-request method.
        Collection<RangerAccessResult> result = new ArrayList<>();
        for (RangerAccessRequest request : requests) {
            result.add(isAccessAllowed(request, resultProcessor));
        }
        return result;
    }

    private IMetadataClient createClient() throws OMException {
        SessionOptions options = new SessionOptions();

        PojoConnectionOptions connectionOpts = new PojoConnectionOptions();
        // The client has authorization turned off, so that creating levels does not itself go back
        // through this check, and authentication too: it works for the plug-in, with no user's token.
        connectionOpts.setAuthorizationEnabled(false);
        connectionOpts.setAuthenticationDisabled(true);
        // Partitioning is also turned off, and the Atlas address comes from the oms.atlas.url
        // property of OmConfiguration.
        connectionOpts.setPartitioningDisabled(true);
        OmConfiguration config = new OmConfiguration();
        String url = config.getProperty("oms.atlas.url");
        connectionOpts.setAtlasClientUrl(url);
        IMetadataClient client =  OmClientFactoryFactory.
            createFactory(PojoClientFactory.class, connectionOpts).
            createClient(options);
        return client;
    }

    private AccessManager accessManager_;
}
