/*
 * Turns create and update requests for metadata instances into JSON calls to the Atlas entities
 * API, and turns the replies back into instance ids. The shared request flow calls
 * validateRequest, then translateRequest, dispatches the request, and then calls
 * translateResponse. Translation goes through getPropulateInstancesJson and translateInstance,
 * which fill in system attributes on both the outgoing entity and the caller's instance. The Atlas
 * reply lists one GUID per entity, and getSuccessResponse pairs each GUID with a request instance
 * by position. The request and session state it reads are stored by the base class when processing
 * starts.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.ibm.analytics.oms.CreateInstancesRequest;
import com.ibm.analytics.oms.IMetadataRequest;
import com.ibm.analytics.oms.MetadataResponse;
import com.ibm.analytics.oms.UpdateInstancesRequest;
import com.ibm.analytics.oms.client.OmAuthorizationUtil;
import com.ibm.analytics.oms.exception.DuplicateEntityException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.impl.ISessionInfo;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.TypeConverter;
import com.ibm.analytics.oms.impl.atlas.types.AtlasCreateEntitiesResponse;
import com.ibm.analytics.oms.impl.atlas.types.AtlasEntity;
import com.ibm.analytics.oms.impl.atlas.types.AtlasEntityId;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMArrayType;
import com.ibm.analytics.oms.model.OMAttribute;
import com.ibm.analytics.oms.model.OMDataType;
import com.ibm.analytics.oms.model.OMMapType;
import com.ibm.analytics.oms.model.OMReference;
import com.ibm.analytics.oms.model.OMRepositoryId;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractInstanceRequestHandler<R extends IMetadataRequest, RS extends MetadataResponse> extends AtlasRequestHandler<R, RS> {

    private static final String CLASS_NAME = AbstractInstanceRequestHandler.class.getName();
    private static final Logger logger_ = Logger.getLogger(CLASS_NAME);

    /**
     * Relative path joined onto the repository URI by AtlasUtils.getAtlasApiUri; create and update
     * both use it, and only the HTTP method set by getRequestType tells them apart.
     */
    protected static final String INSTANCES_API_PATH = "api/atlas/entities";


    @Override
    protected void validateRequest(R request) throws OMException {
        // Uses the same list that translation later serializes, so each instance that passes here
        // is the one that gets sent.
        List<IOMInstance> instances = getRequestInstances(request);

        // An empty request fails here, before any HTTP call is made.
        if (instances.isEmpty()) {
            logger_.log(Level.SEVERE, "No instances specified in the request.");
            throw new OMValidationException("No instances specified in the request.");
        }
    
        for (int i = 0; i < instances.size(); i++) {
            IOMInstance instance = instances.get(i);

            if (instance == null) {
                logger_.log(Level.SEVERE, "Null instance specified in the request. Instance index = " + i);
                throw new OMValidationException("Null instance specified in the request. Instance index = " + i);
            }

            if (instance.getType() == null) {
                logger_.log(Level.SEVERE, "Instance type not specified in the request. Instance index = " + i);
                throw new OMValidationException("Instance type not specified in the request. Instance index = " + i);
            }

            // Checks every attribute of the type, including inherited ones as returned by
            // getAllAttributes: an unset required attribute is rejected, and a set value is
            // checked for shape against its declared type.
            for (OMAttribute attr : instance.getType().getAllAttributes()) {
                if (attr.isRequired() && !instance.isSet(attr.getName())) {
                    throw new OMValidationException("The required attribute " + attr.getName() + " is not set");
                }

                if (instance.isSet(attr.getName())) {
                    Object attrValue = instance.get(attr.getName());
                    validateAttributeValue(attrValue, attr.getDataType(), attr.getName());
                }
            }
        }
    }

    /**
     * Checks only the container shape of a value, recursing into lists and maps; a null value, at
     * any depth, is accepted, and a value of any other data type passes without a check.
     */
    protected void validateAttributeValue(Object value, OMDataType type, String attrName) throws OMValidationException {

        if (value == null) {
            return;
        }

        // A multiplicity-many attribute must hold a List, and each element is checked against the
        // element type, so a list of lists is checked all the way down.
        if (type instanceof OMArrayType) {
            OMArrayType arrayType = (OMArrayType) type;

            if (!(value instanceof List)) {
                throw new OMValidationException("The value of the multiplicity-many attribute " + attrName + " must be a List");
            }

            List<Object> arrayValue = (List)value;
            for (Object element : arrayValue) {
                validateAttributeValue(element, arrayType.getElementType(), attrName);
            }
        }

        // For a map, each key is checked against the key type and each value against the value
        // type, and the same attribute name is reported at every level of nesting.
        if (type instanceof OMMapType) {
            OMMapType mapType = (OMMapType) type;

            if (!(value instanceof Map)) {
                throw new OMValidationException("The value of the map attribute " + attrName + " must be a Map.  It is a " + 
                                                value + ", which is a " + value.getClass().getName());
            }

            Map<Object, Object> mapValue = (Map) value;

            Set<Map.Entry<Object, Object>> entrySet = mapValue.entrySet();
            for (Map.Entry<Object, Object> entry : entrySet) {
                Object entryKey = entry.getKey();
                Object entryValue = entry.getValue();
                validateAttributeValue(entryKey, mapType.getKeyType(), attrName);
                validateAttributeValue(entryValue, mapType.getValueType(), attrName);
            }
        }
    }


    @Override
    protected AtlasHttpRequest translateRequest(R request) throws OMException {
        AtlasHttpRequest atlasRequest = new AtlasHttpRequest();
        
        // POST for a create request and PUT for an update request; any other request type leaves
        // the method null.
        atlasRequest.setRequestType(getRequestType(request));
        
        String json = getPropulateInstancesJson(request);
        atlasRequest.setJson(json);
        
        // The repository is resolved from the connection options together with the request, and
        // its URI is the base for the entities path.
        OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
        URI uri = AtlasUtils.getAtlasApiUri(repoId, INSTANCES_API_PATH);
        atlasRequest.setUri(uri);

        return atlasRequest;
    }


    protected String getPropulateInstancesJson(R req) throws OMException {
        Gson gson = createGsonInstance();
        JsonArray instancesJson = new JsonArray();
        
        List<IOMInstance> instances = getRequestInstances(req);
        for (IOMInstance instance : instances) {
            // Each instance becomes one entity in request order; that order is what
            // getSuccessResponse depends on when it matches the returned GUIDs.
            AtlasEntity entity = translateInstance(instance);
			
            //set the context
            String context=getSessionInfo().getContext();
            // When the session has a context and partitioning is not disabled, every entity gets a
            // trait named from that context; with no context, or with partitioning disabled, no
            // trait is added.
            if (context!= null && !getConnectionOptions().isPartitioningDisabled()){
                System.out.println("setting the context to: " + getSessionInfo().getContext());
                entity.addTraitName(OmAuthorizationUtil.getQualifiedTraitName(context));
            }			
            instancesJson.add(gson.toJsonTree(entity));
        }     
        
        // The whole batch goes out as one JSON array, for example two instances become
        // [{...},{...}], and because of serializeNulls a null field is written out rather than
        // dropped.
        String jsonStr = gson.toJson(instancesJson); 
        return jsonStr;
    }

    protected List<IOMInstance> getRequestInstances(R request) {

        // A null request, or one that is neither a create nor an update request, yields an empty
        // list, which validateRequest then rejects.
        Collection<IOMInstance> instances = Collections.emptyList();
        if (request != null) {
            if (request instanceof CreateInstancesRequest)
                instances = ((CreateInstancesRequest)request).getInstances();
            if (request instanceof UpdateInstancesRequest)
                instances = ((UpdateInstancesRequest)request).getInstances();
        }
        // The collection from the request is returned as a List so that callers can get an
        // instance by its index.
        return (List)instances;
    }
    

    protected RequestType getRequestType(R request) {

        RequestType requestType = null;
        if (request!= null) {
            if (request instanceof CreateInstancesRequest) {
                requestType = RequestType.POST;
            }
            if (request instanceof UpdateInstancesRequest) {
                requestType = RequestType.PUT;
            }
        }
        return requestType;
    }

    
    protected AtlasEntity translateInstance(IOMInstance instance) throws OMException 
    {
        // One timestamp is taken per instance, so its creation and modification timestamps on a
        // create come out equal.
        Date requestTime = new Date();
        AtlasEntity entity = new AtlasEntity();
        entity.setTypeName(AtlasUtils.getAtlasName(instance.getType()));
        
        boolean createInstance = false;
        AtlasEntityId entityId;
        // An existing instance id means an update of that entity; with no id, the AtlasEntityId
        // carries only the type name and the instance is handled as a create.
        if (instance.getInstanceId() != null) {
            entityId = new AtlasEntityId(AtlasUtils.getAtlasName(instance.getType()), instance.getInstanceId().getId());
        } else {
            entityId = new AtlasEntityId(AtlasUtils.getAtlasName(instance.getType()));
            createInstance = true;
        }
        
        entity.setId(entityId);
        
        
        for (OMAttribute attribute : instance.getType().getAllAttributes()) {

            String attrName = attribute.getName();

            boolean attrIsSet = instance.isSet(attrName);

            // A system attribute is always filled in by the handler, whether or not the caller set
            // it; the create or update rules are chosen by whether the instance had an id.
            if (attribute.isSystemAttribute()) {
                if(createInstance){
                    setCreateSystemAttribute(attribute, getSessionInfo(), requestTime, entity, instance);
                }
                else{
                    setUpdateSystemAttribute(attribute, getSessionInfo(), requestTime, entity, instance);
                }
            } 
            else if (attrIsSet) {
                // Some attributes may not be set in the instance
                Object toSerialize = TypeConverter.javaToAtlas(attribute.getDataType(), instance.get(attrName));
                entity.setAttributeValue(attrName, toSerialize);
            }
        }
    
    
        for (OMReference reference : instance.getType().getAllReferences()) {
			
            String referenceName = reference.getName();
            boolean referenceIsSet = instance.isReferenceSet(referenceName);
			
            if (! referenceIsSet) {
                continue;
            }
			
            // An upper bound of 1 means a single reference; any other bound is handled as a
            // collection of references.
            if (reference.getUpperBound() == 1) {
                OMInstanceId referredInstance = instance.getReferredInstance(referenceName);
			
                // An unset or null single reference adds nothing to the entity, and neither does
                // an empty or null collection below.
                if (referredInstance != null) {
                    // The Atlas type name of the target comes from the referred id's own type id,
                    // not from the type that declares the reference.
                    String otherEndTypeAtlasTypeName = AtlasUtils.getAtlasName(referredInstance.getTypeId());
                    entity.setReferredInstance(referenceName, new AtlasEntityId(otherEndTypeAtlasTypeName, referredInstance.getId()));
                }
            }
            else {
                Collection<OMInstanceId> referredInstances = instance.getReferredInstances(referenceName);
			
                if ( referredInstances != null && referredInstances.size() > 0 ) {
                    List<AtlasEntityId> referredAtlasInstanceIds = new ArrayList<AtlasEntityId>();
			
                    for (OMInstanceId referredInstance : referredInstances) {
                        String otherEndTypeAtlasTypeName = AtlasUtils.getAtlasName(referredInstance.getTypeId());
                        referredAtlasInstanceIds.add( new AtlasEntityId(otherEndTypeAtlasTypeName, referredInstance.getId()) );
                    }
			
                    entity.setReferredInstances(referenceName, referredAtlasInstanceIds);
                }
            }

        }
        
        return entity;
    }

 
    protected void setCreateSystemAttribute(OMAttribute attribute,  ISessionInfo sessionOptions, Date requestTime, AtlasEntity entity, IOMInstance instance) {

        String attrName = attribute.getName();
        // Applies only on create and writes each value twice: to the entity that is sent, and back
        // onto the caller's instance so that it shows the stored values.
        String creationTime = AtlasUtils.serializeDate(requestTime);

        // On create, both the creator and the last modifier are the session user.
        if(attrName.equals("createdByUser") 
           || attrName.equals("modifiedByUser")) {

            entity.setAttributeValue(attrName, sessionOptions.getUsername());
            instance.set(attrName, sessionOptions.getUsername());

        }
        else if(attrName.equals("creationTimestamp") 
                || attrName.equals("modificationTimestamp")) {

            entity.setAttributeValue(attrName, creationTime);
            // The entity gets the serialized string form, while the instance keeps the Date
            // object.
            instance.set(attrName, requestTime);

        }
        else if(attrName.equals("optimisticLockId")) {
            // A new entity starts its optimistic lock at 0.
            int initialLockId = 0;
            entity.setAttributeValue(attrName, initialLockId);
            instance.set(attrName, initialLockId);
        }

    }

    /**
     * Applies only on update: the modifier and modification time come from this request, while the
     * creator and creation time are copied from the instance so that the PUT sends them unchanged.
     */
    protected void setUpdateSystemAttribute(OMAttribute attribute, ISessionInfo sessionOptions, Date requestTime, AtlasEntity entity, IOMInstance instance) throws OMException {

        String attrName = attribute.getName();
        String updatingtime = AtlasUtils.serializeDate(requestTime);
        
       if (attrName.equals("modifiedByUser")) {
            entity.setAttributeValue(attrName, sessionOptions.getUsername());
            instance.set(attrName, sessionOptions.getUsername());
        }
        else if (attrName.equals("createdByUser")) {
            // The creator is echoed from the instance as it stands, and the instance itself is
            // left untouched.
            entity.setAttributeValue(attrName, instance.get("createdByUser"));
        }
        else if (attrName.equals("modificationTimestamp")) {
            entity.setAttributeValue(attrName, updatingtime);
            instance.set(attrName, requestTime);
        }
        else if (attrName.equals("creationTimestamp")) {
            // Expects a Date here; if the instance has no creation timestamp, the attribute is
            // left off the entity.
            Date timestamp = (Date)instance.get("creationTimestamp");
            if (timestamp != null) {
                String creationTimestamp = AtlasUtils.serializeDate(timestamp);
                entity.setAttributeValue(attrName, creationTimestamp);
            }
        }
        else if (attrName.equals("optimisticLockId")) {
            // An update takes the lock id after the one the instance was read with; an instance
            // without one starts at 0, as on create.
            Integer lockId = instance.getOptimisticLockId();
            // For example, an instance read with lock id 4 is sent with 5, and the instance is
            // updated to 5.
            int nextLockId = lockId == null ? 0 : lockId + 1;
            entity.setAttributeValue(attrName, nextLockId);
            instance.set(attrName, nextLockId);
        }
    }

    @Override
    protected RS translateResponse(AtlasHttpResponse atlasResponse) throws OMException {

        // Only 200 and 201 count as success; every other status goes down the failure path.
        boolean requestSuccessful = atlasResponse.getStatusCode() == HttpCode.OK
                                    || atlasResponse.getStatusCode() == HttpCode.CREATED;

        if (!requestSuccessful) {
            // A special handling for "409 (Conflict)"
            if (atlasResponse.getStatusCode() == HttpCode.CONFLICT) {
                // A 409 means Atlas rejected the entity as a duplicate, and it is raised as
                // DuplicateEntityException with the Atlas error text and cause.
                logger_.log(Level.SEVERE, getErrorMessage(atlasResponse) +"\r\n"+ getCause(atlasResponse));
                throw new DuplicateEntityException(getErrorMessage(atlasResponse), getCause(atlasResponse));
            }
            // Turns 400, 500 and any other status into the matching exception.
            handleOtherFailures(atlasResponse);
            return null;
        } else {
            return translateSuccessResponse(atlasResponse);
        }
    }


    protected abstract RS translateSuccessResponse(AtlasHttpResponse atlasResponse) throws OMException;



    /**
     * Builds one OMInstanceId per GUID in the create-entities reply, taking the type id and
     * repository from the request instance at the same position.
     */
    protected List<OMInstanceId> getSuccessResponse(AtlasHttpResponse atlasResponse) throws OMException {
        Gson gson = createGsonInstance();
        
        AtlasCreateEntitiesResponse createEntitiesResponse = gson.fromJson(atlasResponse.getResponseBody(), AtlasCreateEntitiesResponse.class);
        
        List<OMInstanceId> instanceIdList = new ArrayList<OMInstanceId>();
        
        int index = 0;
        for (String guid : createEntitiesResponse.getGUIDs()) {
            OMInstanceId instanceId = new OMInstanceId();
            instanceId.setId(guid);
            
            // The i-th GUID belongs to the i-th request instance, so the reply must keep request
            // order; a reply with more GUIDs than request instances makes get(index) throw.
            IOMInstance correspondingInstance = getRequestInstances(getRequest()).get(index);
            // Only a create request writes the new id back onto the caller's instance, because an
            // update instance already has its id.
            if (getRequest() instanceof CreateInstancesRequest) {
                correspondingInstance.setInstanceId(instanceId);
            }

            instanceId.setTypeId(correspondingInstance.getType().getTypeId());
            
            OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), getRequest());
            instanceId.setRepositoryId(repoId);
            
            instanceIdList.add(instanceId);
            index++;
        }
        
        return instanceIdList;
    }

}
