/*
 * Removes one trait from one Atlas entity with a DELETE call. validateRequest first checks through
 * the dispatcher that the trait type and the target object both exist, and throws
 * TraitNotFoundException or EntityNotFoundException if either is missing. translateRequest then
 * builds the entity and trait path. translateResponse turns the status into a boolean result or an
 * exception.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.ibm.analytics.oms.RemoveTraitRequest;
import com.ibm.analytics.oms.RemoveTraitResponse;
import com.ibm.analytics.oms.exception.EntityNotFoundException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.TraitNotFoundException;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTraitId;

import java.net.HttpURLConnection;
import java.text.MessageFormat;

public class RemoveTraitRequestHandler extends AtlasRequestHandler<RemoveTraitRequest, RemoveTraitResponse> {

    private static final String REMOVE_TRAIT_PATH = "api/atlas/entities/{0}/traits/{1}";

    public RemoveTraitRequestHandler() {
    }

    @Override
    protected void validateRequest(RemoveTraitRequest request) throws OMException {
        // Two remote lookups run here before the DELETE is sent; the trait is checked first, so a
        // request where both are missing reports the trait.
        String atlasTraitName = AtlasUtils.getAtlasTraitName(request.getTraitToRemove());

        OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
        if (!AtlasUtils.typeExists(repoId, atlasTraitName, getDispatcher())) {
            throw new TraitNotFoundException("The trait " + request.getTraitToRemove().toString()
                    + " does not exist", request.getTraitToRemove());
        }

        if (!AtlasUtils.objectExists(repoId, request.getObjectToUpdate(), getDispatcher())) {
            throw new EntityNotFoundException("The object you are trying to remove a trait from does not exist",
                    request.getObjectToUpdate().getId());
        }
    }

    @Override
    protected AtlasHttpRequest translateRequest(RemoveTraitRequest request) throws OMException {
        // NOTE: DELETE /api/atlas/entities/:id/traits/:traitName

        OMTraitId traitToRemove = request.getTraitToRemove();
        AtlasHttpRequest req = new AtlasHttpRequest();
        String atlasTraitName = AtlasUtils.getAtlasTraitName(traitToRemove);

        // The object id fills {0} and the Atlas trait name fills {1}, so id abc and trait name t
        // give api/atlas/entities/abc/traits/t.
        String RemoveTraitPath = MessageFormat.format(REMOVE_TRAIT_PATH, request.getObjectToUpdate().getId(),
                atlasTraitName);
        OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
        req.setUri(AtlasUtils.getAtlasApiUri(repoId, RemoveTraitPath));
        req.setRequestType(RequestType.DELETE);
        return req;
    }

    @Override
    protected RemoveTraitResponse translateResponse(AtlasHttpResponse atlasResponse)
            throws OMException {

        // The request is read back through getRequest because only the HTTP response is passed in,
        // and it supplies the names for the error message.
        RemoveTraitRequest originalRequest = getRequest();

        // 200 means the trait was removed; 400 and 404 report false instead of throwing; any other
        // status raises OMException with the cause from getCause.
        if (atlasResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            return new RemoveTraitResponse(true);
        } else if (atlasResponse.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            return new RemoveTraitResponse(false);
        } else if (atlasResponse.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            return new RemoveTraitResponse(false);
        } else {
            throw new OMException("Could not remove trait " + originalRequest.getTraitToRemove() + " from object "
                    + originalRequest.getObjectToUpdate(), getCause(atlasResponse));
        }
    }
}
