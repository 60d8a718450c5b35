/*
 * Adds a trait to an existing Atlas entity by POSTing the trait name to that entity's traits path.
 * Before sending, validateRequest asks the dispatcher whether the trait type and the target object
 * exist, which costs two extra lookups. The reply maps 201 to success and 400 to a false result,
 * and any other status becomes an exception.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.Gson;
import com.ibm.analytics.oms.AddTraitRequest;
import com.ibm.analytics.oms.AddTraitResponse;
import com.ibm.analytics.oms.exception.EntityNotFoundException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.TraitNotFoundException;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.types.AtlasAddTraitRequest;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTraitId;

import java.text.MessageFormat;

public class AddTraitRequestHandler extends AtlasRequestHandler<AddTraitRequest, AddTraitResponse> {

    private static final String ADD_TRAIT_PATH = "api/atlas/entities/{0}/traits";
    
    @Override
    protected void validateRequest(AddTraitRequest request) throws OMException {
        // The trait is checked first, so a request where both the trait and the object are missing
        // reports TraitNotFoundException.
        String atlasTraitName = AtlasUtils.getAtlasTraitName(request.getTraitToAdd());
        OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
        if(!AtlasUtils.typeExists(repoId, atlasTraitName, getDispatcher())) {
            throw new TraitNotFoundException("The trait " + request.getTraitToAdd().toString() + " does not exist", request.getTraitToAdd());
        }
        if(!AtlasUtils.objectExists(repoId, request.getObjectToUpdate(), getDispatcher())) {
            throw new EntityNotFoundException("The object you are trying to remove a trait from does not exist", request.getObjectToUpdate().getId());
        }
    }


    @Override
    protected AtlasHttpRequest translateRequest(AddTraitRequest request) throws OMException {
        AtlasAddTraitRequest atlasRequest = new AtlasAddTraitRequest();
        
        OMTraitId traitToAdd = request.getTraitToAdd();
        // The object id is placed into the path; for example, id abc gives
        // api/atlas/entities/abc/traits.
        String addTraitPath = MessageFormat.format(ADD_TRAIT_PATH, request.getObjectToUpdate().getId());
        
        // The Atlas trait name is built from the trait's package name together with its trait
        // name.
        atlasRequest.setTraitName(AtlasUtils.getAtlasTypeName(traitToAdd.getPackageId().getName(), traitToAdd.getTraitName()));
        
        Gson gson = createGsonInstance();
        
        String json = gson.toJson(atlasRequest);
        
        AtlasHttpRequest req = new AtlasHttpRequest();
        OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
        req.setUri(AtlasUtils.getAtlasApiUri(repoId, addTraitPath));
        req.setRequestType(RequestType.POST);
        req.setJson(json);
        
        return req;
    }


    @Override
    protected AddTraitResponse translateResponse(AtlasHttpResponse atlasResponse) throws OMException {
        AddTraitRequest originalRequest = getRequest();
        
        // Only 201 means the trait was added; a 200 falls through to the exception below.
        if(atlasResponse.getStatusCode() == HttpCode.CREATED) {
            // Trait added.
            return new AddTraitResponse(true);
        }
        
        // A 400 is returned as an unsuccessful response rather than thrown, unlike the base
        // handleBadRequest.
        if (atlasResponse.getStatusCode() == HttpCode.BAD_REQUEST) {
            return new AddTraitResponse(false);
        }

        // All other errors
        throw new OMException("Could not add trait " + originalRequest.getTraitToAdd() + " to object " + originalRequest.getObjectToUpdate(), getCause(atlasResponse));
    }

}
