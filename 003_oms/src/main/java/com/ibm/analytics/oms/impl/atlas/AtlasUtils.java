package com.ibm.analytics.oms.impl.atlas;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ibm.analytics.oms.GetInstanceByIdRequest;
import com.ibm.analytics.oms.GetInstanceByIdResponse;
import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.GetTypeResponse;
import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.IMetadataRequest;
import com.ibm.analytics.oms.PojoConnectionOptions;
import com.ibm.analytics.oms.exception.InvalidRepositoryException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.exception.TypeNotFoundException;
import com.ibm.analytics.oms.impl.IProxyResolver;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.handler.UpdateInstanceAttributeRequestHandler;
import com.ibm.analytics.oms.impl.atlas.types.AtlasEntityId;
import com.ibm.analytics.oms.impl.atlas.types.AttributeDefinition;
import com.ibm.analytics.oms.impl.atlas.types.TypeDefinitionLookupResult;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.instance.impl.InternalOMInstance;
import com.ibm.analytics.oms.model.OMArrayType;
import com.ibm.analytics.oms.model.OMAttribute;
import com.ibm.analytics.oms.model.OMBuiltInType;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMDataType;
import com.ibm.analytics.oms.model.OMMapType;
import com.ibm.analytics.oms.model.OMPackage;
import com.ibm.analytics.oms.model.OMPackageId;
import com.ibm.analytics.oms.model.OMReference;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMRepositoryType;
import com.ibm.analytics.oms.model.OMTopLevelType;
import com.ibm.analytics.oms.model.OMTraitId;
import com.ibm.analytics.oms.model.OMTypeId;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;

public class AtlasUtils {
    private static final String TYPE_DEFINITION_QUERY_PATH = "api/atlas/types/{0}";
    private static final String ENTITY_QUERY_PATH = "api/atlas/entities/{0}";
    public static final Pattern ARRAY_TYPE_REGEX = Pattern.compile("array<([^>]+)>");
    public static final Pattern MAP_TYPE_REGEX = Pattern.compile("map<([^,]+),([^>]+)>");

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance instead of sharing
     * one across concurrent requests.
     */
    private static ThreadLocal<SimpleDateFormat> dateFormat_ = new ThreadLocal<SimpleDateFormat>(){
        @Override
        public SimpleDateFormat initialValue() {
            // The literal 'Z' is not a zone pattern, so the UTC zone must be set below or times
            // would be written in the JVM's local zone while still claiming UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat;
        }
    };

    /**
     * Determines the repository ID for the given request.  If a connection options
     * object is provided, this is used to set the REST API URL for the repository
     * ID.
     * @param connectionOptions The OMRS connection options.
     * @param req the metadata API request
     * @return the target repository id
     * @throws OMValidationException If one of the metadata requests has invalid input.
     */
    public static OMRepositoryId getRepositoryId(PojoConnectionOptions connectionOptions, IMetadataRequest req)
            throws OMValidationException {
        // A target repository set on the request takes precedence; connection options are only
        // consulted when the request has none.
        if (req != null && req.getTargetRepository() != null) {
            return req.getTargetRepository();
        }

        OMRepositoryId repoId = new OMRepositoryId();
        String atlasClientUrl = null;
        if (connectionOptions != null) {
            atlasClientUrl = connectionOptions.getAtlasClientUrl();
        }
        // Both a missing options object and an options object without an Atlas URL end up here.
        if (atlasClientUrl == null) {
            throw new OMValidationException("The target repository is not set!");
        }

        try {
            repoId.setUri(new URI(atlasClientUrl));
            repoId.setType(OMRepositoryType.ATLAS);
            return repoId;
        } catch (URISyntaxException e) {
            throw new OMValidationException("Malformed Atlas URL found in configuration file.", e);
        }
    }

    /**
     * Given a top-level type, find the name of that type as represented in Atlas.
     * @param type the type
     * @return the atlas type name
     */
    public static String getAtlasName(OMTopLevelType type) {
        // A type with no containing package keeps its bare name, so it reads as built-in to
        // isBuiltInType, which only looks for an underscore.
        if (type.getContainingPackageId() == null) {
            return type.getName();
        } else {
            return type.getContainingPackageId().getName() + "_" + type.getName();
        }
    }

    /**
     * Given a type id, find the name of that type as represented in Atlas.
     * @param typeId the type id
     * @return the atlas type name
     */
    public static String getAtlasName(OMTypeId typeId) {
        if (typeId.getPackageId() == null) {
            return typeId.getTypeName();
        } else {
            return typeId.getPackageId().getName() + "_" + typeId.getTypeName();
        }
    }

    /**
     * Strips the package name prefix from the given Atlas type name.
     * @return the type name without the package prefix, the Atlas name itself
     * if no package is given, or null if the name does not start with the
     * package prefix
     */
    public static String getTypeNameFromAtlasName(OMPackage pkg, String atlasType) {
        if (pkg == null) return atlasType;

        String prefix = pkg.getName() + "_";
        // Returns null rather than the input when the prefix is absent, so callers can tell
        // foreign types apart from types of this package.
        if (!atlasType.startsWith(prefix)) return null;

        return atlasType.substring(prefix.length());
    }

    /**
     * Builds an Atlas type name.  The package alias is prepended.
     * @param pkgAliasPrefix the package alias name to prepend
     * @param typeName the simple type name
     * @return the atlas type name
     */
    public static String getAtlasTypeName(String pkgAliasPrefix, String typeName) {
        if (pkgAliasPrefix == null) return typeName;
        return pkgAliasPrefix + "_" + typeName;
    }

    /**
     * Parses the type name out of an Atlas name.
     * @param atlasName a fully-qualified atlas name
     * @return the type name
     */
    public static String extractName(String atlasName) {
        // Splits at the first underscore, so "pkg_my_type" yields "my_type". With no underscore
        // indexOf gives -1 and the whole name is returned.
        int idx = atlasName.indexOf('_');
        return atlasName.substring(idx+1);
    }

    /**
     * Parses the prefix out of an Atlas name.
     * @param atlasName a fully-qualified atlas name
     * @return the prefix name
     */
    public static String extractPrefix(String atlasName) {
        // Splits at the first underscore, so "pkg_my_type" yields "pkg". With no underscore,
        // substring(0, -1) throws StringIndexOutOfBoundsException, so callers must pass a prefixed
        // name.
        int idx = atlasName.indexOf('_');
        return atlasName.substring(0, idx);
    }

    /**
     * Gets a URL for the atlas REST API by parsing the URL from the
     * target repository.
     * @param targetRepository the repository being examined
     * @param path the path to append to the repository URL
     * @return the full Atlas REST API URL
     * @throws InvalidRepositoryException
     */
    public static URI getAtlasApiUri(OMRepositoryId targetRepository, String path) throws InvalidRepositoryException {
        URI baseUri = targetRepository.getUri();
        String uriScheme = baseUri.getScheme();
        if (!uriScheme.equals("atlas")) {
            throw new InvalidRepositoryException("Unknown URL scheme: " + uriScheme + " in " + targetRepository);
        }
        String baseUrl = baseUri.getSchemeSpecificPart();

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            uriBuilder.append('/');
        }
        uriBuilder.append(path);
        URI url;
        try {
            url = new URI(uriBuilder.toString());
        } catch (URISyntaxException e) {
            throw new InvalidRepositoryException("The request URI generated for the repository (" +
                    uriBuilder.toString() + ") is invalid.  Repository: " + baseUri , e);
        }
        return url;
    }

    /**
     * Determines if the data type with the given Atlas name currently exists in
     * the specified repository.
     * @param repositoryId the repository to examine
     * @param atlasName the name of the type (as seen by Atlas)
     * @param dispatcher Atlas request dispatcher
     * @return true if the type exists, false otherwise
     * @throws OMException
     */
    public static boolean typeExists(OMRepositoryId repositoryId, String atlasName, IAtlasRequestDispatcher dispatcher) throws OMException {
        AtlasHttpResponse checkResponse = getTypeLookupResponse(repositoryId, atlasName, dispatcher);
        // Only a 404 counts as absent; any other status, server errors included, is reported as
        // existing.
        if (checkResponse.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Determines if the instance with the given instance ID currently exists in
     * the specified repository.
     * @param repo the repository to examine
     * @param instanceId the instance ID to check
     * @param dispatcher Atlas request dispatcher
     * @return false if Atlas reports the instance as not found, true otherwise
     * @throws OMException
     */
    public static boolean objectExists(OMRepositoryId repo, OMInstanceId instanceId,
            IAtlasRequestDispatcher dispatcher) throws OMException{
        AtlasHttpRequest checkReq = new AtlasHttpRequest();
        checkReq.setRequestType( RequestType.GET );
        String path = MessageFormat.format(ENTITY_QUERY_PATH, instanceId.getId());
        checkReq.setUri(getAtlasApiUri(repo, path));
        AtlasHttpResponse checkResponse = dispatcher.dispatchRequest(checkReq);
        // As with typeExists, only a 404 means absent; other error statuses return true.
        if (checkResponse.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
            return false;
        } else {
            return true;
        }
    }

    private static AtlasHttpResponse getTypeLookupResponse(OMRepositoryId repositoryId, String atlasName, IAtlasRequestDispatcher dispatcher)
            throws InvalidRepositoryException, OMException {
        AtlasHttpRequest checkReq = new AtlasHttpRequest();
        checkReq.setRequestType( RequestType.GET );
        // The name is put into the path without URL encoding, so names with characters not allowed
        // in a URI make getAtlasApiUri throw.
        String path = MessageFormat.format(TYPE_DEFINITION_QUERY_PATH, atlasName);
        checkReq.setUri(getAtlasApiUri(repositoryId, path));

        AtlasHttpResponse checkResponse = dispatcher.dispatchRequest(checkReq);
        return checkResponse;
    }


    /**
     * Loads the type definition from the registry
     * @param repositoryId the repository to examine
     * @param name the name of the type (as seen by Atlas)
     * @param dispatcher the request dispatcher
     * @return the typedef, as found in the registry.
     * @throws InvalidRepositoryException
     * @throws OMException
     */
    public static TypeDefinitionLookupResult
        lookupTypeDefinition(OMRepositoryId repositoryId, String name, IAtlasRequestDispatcher dispatcher)
            throws InvalidRepositoryException, OMException {
        AtlasHttpResponse checkResponse = getTypeLookupResponse(repositoryId, name, dispatcher);
        // Atlas's own error text is preferred when the 404 carries an error body. Other non-200
        // statuses are reported as failures instead of being parsed.
        if (checkResponse.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
            if (checkResponse.getErrorResponse() != null) {
                throw new TypeNotFoundException(checkResponse.getErrorResponse().getError(),
                        checkResponse.getErrorResponse().getException());
            } else {
                throw new TypeNotFoundException("Type not found: " + name);
            }
        }
        if (checkResponse.getStatusCode() != HttpStatus.SC_OK) {
            throw new OMException("Type lookup failed with status " + checkResponse.getStatusCode()
                    + ": " + checkResponse.getResponseBody());
        }

        try {
            Gson gson = new GsonBuilder().create();
            // Gson returns null for an empty body rather than throwing, so callers may receive
            // null.
            TypeDefinitionLookupResult parsedResponse = gson.fromJson(checkResponse.getResponseBody(), TypeDefinitionLookupResult.class);
            return parsedResponse;
        } catch (JsonSyntaxException e) {
            throw new OMException("Invalid response json: " + checkResponse.getResponseBody(), e);
        }
    }

    /**
     * Formats the date portion of the timestamp in the same way that Atlas does
     * @param date The date to be formatted.
     * @return The date in Atlas format.
     */
    public static String serializeDate(Date date) {
        return dateFormat_.get().format(date);
    }

    /**
     * Deserializes the (serialized) date from string format to a java.util.Date.
     * @param dateString The serialized date.
     * @return The date, in java.util.Date format.
     * @throws OMException
     */
    public static Date deserializeDate(String dateString) throws OMException {
        // First tries the Atlas timestamp format, then falls back to epoch milliseconds, so both
        // "2020-01-01T00:00:00.000Z" and "1577836800000" parse.
        boolean parseError = false;
        Date date = null;
        try {
            date = dateFormat_.get().parse(dateString);
        } catch(ParseException e) {
            parseError = true;
        }

        if (!parseError) return date;

        try {
            // A null or non-numeric string fails here and is reported as a validation error.
            date = new Date(Long.parseLong(dateString));
            return date;
        } catch (Exception ex) {
            parseError = true;
            throw new OMValidationException("Invalid date: " + dateString, ex);
        }
    }

    /**
     * Indicates whether the specified type name is a built-in type or not.
     * The Atlas string encoding uses an underscore to identify a non-built-in
     * type
     * @param atlasName the atlas type name
     * @return true if the name is for a built-in type, false otherwise
     */
    public static boolean isBuiltInType(String atlasName) {
        // Relies on the naming rule that only user-defined types carry a "pkg_" prefix.
        return !atlasName.contains("_");
    }

    /**
     * Determines the name of the given trait in Atlas.
     * @param traitToRemove the trait to examine
     * @return the name of the trait as seen in Atlas.
     */
    public static String getAtlasTraitName(OMTraitId traitToRemove) {
        // Throws NullPointerException if the trait has no package id.
        return getAtlasTypeName(traitToRemove.getPackageId().getName(), traitToRemove.getTraitName());
    }

    public static void injectAttributeValuesFromGson(IOMInstance instance, OMClassType type,
            Map<String, Object> attributeValues, IProxyResolver proxyResolver)
                    throws OMException, OMValidationException {
        injectAttributeValuesFromGson(instance, type, attributeValues, false, proxyResolver);
    }

    /**
     * Sets attribute values on a new bean.
     * This assumes that the map contents match what Atlas would supply when it post
     * this type as a GSON encoding.  This method does not check those values because
     * Atlas should have done that already.
     * @param instance The instance to inject attribute values into.
     * @param type The type of the instance.
     * @param attributeValues A set of attribute values.
     * @param skipReferences If true, references are not processed.
     * @param proxyResolver the proxy resolver to use when referenced instances are read.
     * @throws OMException If the instance id of any proxies is invalid.
     * @throws OMValidationException If any validation error occurs (for example, invalid instance ID).
     */
    public static void injectAttributeValuesFromGson(IOMInstance instance, OMClassType type,
            Map<String, Object> attributeValues, boolean skipReferences, IProxyResolver proxyResolver)
        throws OMException, OMValidationException {

        // getAllAttributes is used, so attributes of supertypes are set as well.
        Collection<OMAttribute> attributes = type.getAllAttributes();

        // Set primitive attributes.
        for (OMAttribute attr: attributes) {
            String attrName = attr.getName();
            // Keys missing from the map and keys mapped to null are both skipped, so the instance
            // keeps whatever value it already had.
            if (!attributeValues.containsKey(attrName)) continue;

            Object attrValue = attributeValues.get(attrName);
            if (attrValue != null) {
                attrValue = TypeConverter.atlasToJava(attr.getDataType(), attrValue);
                instance.set(attrName, attrValue);
            }
        }


        // Primitive attributes are already set at this point; only references are skipped.
        if (skipReferences) return;

        // Process references.  If a reference has an upper bound of 1, then
        // load a real reference.  Otherwise, load a proxy.
        Collection<OMReference> references = type.getAllReferences();
        for (OMReference reference: references) {
            String referenceName = reference.getName();

            // Check whether the field is set on the entity.
            if (!attributeValues.containsKey(referenceName)) continue;

            // If there is no value for this reference, just continue on.
            Object attrValue = attributeValues.get(referenceName);
            if (attrValue == null) continue;

            // References of upper bound 1 are REAL references.  Not proxies.
            if (reference.getUpperBound() == 1) {
                // A single-valued reference is expected as a JSON object (a Map); any other shape
                // throws ClassCastException.
                AtlasEntityId entityId = new AtlasEntityId((Map<String, Object>)attrValue);
                OMInstanceId referencedInstanceId = translateAtlasEntityId(
                        instance.getInstanceId().getRepositoryId(), entityId);
                instance.addReferredInstance(referenceName, referencedInstanceId);
            } else {
                // Multi-valued references are expected as a list of entity-id maps. Each becomes a
                // lazy proxy instead of a direct id.
                List<Map> referredEntities = (List<Map>)attrValue;
                for (Map referredEntityMap: referredEntities) {
                    AtlasEntityId entityId = new AtlasEntityId(referredEntityMap);
                    OMInstanceId referencedInstanceId = translateAtlasEntityId(
                            instance.getInstanceId().getRepositoryId(), entityId);
                    IOMInstance proxy = createProxy(referencedInstanceId, proxyResolver);
                    instance.addReferredInstance(referenceName, proxy);
                 }
            }
        }
    }

    /**
     * Translates an {@link AtlasEntityId} to an {@link OMInstanceId}.
     * @param entityId The Atlas ID to map.
     * @return The equivalent OMInstanceId
     */
    public static OMInstanceId translateAtlasEntityId(OMRepositoryId repoId, AtlasEntityId entityId) {
        OMInstanceId instanceId = new OMInstanceId();
        instanceId.setId(entityId.getId());
        instanceId.setRepositoryId(repoId);

        String instanceAtlasTypeName = entityId.getTypeName();
        OMTypeId instanceTypeId = getTypeId(instanceAtlasTypeName);
        instanceId.setTypeId(instanceTypeId);
        return instanceId;
    }

    /**
     * Looks up the OMTypeId for the given atlasTypeName.  If the type is
     * a built-in, then it will take the name from the built-in maps.  Otherwise,
     * it's a user-defined (or a fallback to the default package).
     * @param atlasTypeName The  type name, using underscores to separate packages.
     * @return The OMTypeId associated with the atlas type.
     */
    private static OMTypeId getTypeId(String atlasTypeName) {
        // Built-in types are resolved first, so their names never reach extractPrefix, which needs
        // an underscore.
        OMBuiltInType builtInType = OMBuiltInType.lookup(atlasTypeName);
        if (builtInType != null) return builtInType.getTypeId();

        OMTypeId instanceTypeId = new OMTypeId();
        // The package id gets a null first argument and only the prefix as the second, unlike
        // createTraitId, which passes the prefix for both.
        instanceTypeId.setPackageId(new OMPackageId(null, AtlasUtils.extractPrefix(atlasTypeName)));
        instanceTypeId.setTypeName(AtlasUtils.extractName(atlasTypeName));
        return instanceTypeId;
    }

    /**
     * Retrieves the type for the given instance.  If the instance has a repository
     * set, that is used.  If not, the given repository will be used.  If the
     * instance id's type id is set, the type is requested directly; otherwise the
     * instance is loaded to find its type, and the type id is stored on the
     * instance id.
     *
     * @param client The Atlas client class.
     * @param repository The repository to use if the instance id has none.
     * @param instanceId The instance ID.
     * @return The type for the given instance.
     * @throws OMException
     * @throws TypeNotFoundException
     */
    public static OMClassType lookupType(IMetadataClient client, OMRepositoryId repository,
            OMInstanceId instanceId) throws OMException {

        OMRepositoryId repo = repository;
        // The instance id's own repository takes precedence over the repository argument.
        if (instanceId.getRepositoryId() != null) {
            repo = instanceId.getRepositoryId();
        }
        // Without a type id, the whole instance is fetched just to learn its type. The id is then
        // stored back on the caller's instanceId, so later lookups go straight to getType.
        if (instanceId.getTypeId() == null) {
            UpdateInstanceAttributeRequestHandler.logger_.info("The OmType id for " + instanceId +
                  "  is not set.  Loading the object to look it up...");
            GetInstanceByIdRequest req = new GetInstanceByIdRequest(instanceId);
            req.setTargetRepository(repo);
            GetInstanceByIdResponse resp = client.getInstance(req);
            IOMInstance inst = resp.getInstance();
            OMClassType type = inst.getType();
            instanceId.setTypeId(type.getTypeId());
            return type;
        } else {
            GetTypeRequest getTypeRequest = new GetTypeRequest(repo, instanceId.getTypeId());
            GetTypeResponse response = client.getType(getTypeRequest);
            return response.getTypeAsOMClassType();
        }
    }

    /**
     * Builds an {@link OMAttribute} model object from the given description.
     * @param attrDef attribute definition, as defined by Atlas
     * @return OMAttribute model object for the attribute definition
     */
    public static OMAttribute processAttributeDefinition(OMClassType type, AttributeDefinition attrDef) {
        OMAttribute attr = new OMAttribute(type, attrDef.getName());
        String attributeTypeName = attrDef.getDataTypeName();

        OMDataType dataType = processDataTypeName(attributeTypeName);

        // Only REQUIRED multiplicity marks the attribute as required; any other multiplicity
        // leaves it optional.
        attr.setRequired(attrDef.getMultiplicity() == AttributeDefinition.Multiplicity.REQUIRED);
        attr.setUnique(attrDef.isUnique());
        attr.setDataType(dataType);
        attr.setIndexable(attrDef.isIndexable());
        return attr;
    }

    /**
     * Translates the Atlas type name for an attribute definition and builds an
     * OMDataType out of it.
     * @param dataTypeName The type name.
     * @return The OMDataType for this atlas name.
     */
    public static OMDataType processDataTypeName(String dataTypeName) {
        // Only one level is parsed. Element, key and value names must be primitive, and nested
        // generics such as "array<map<a,b>>" do not match and fall through to the primitive
        // lookup.
        Matcher m = ARRAY_TYPE_REGEX.matcher(dataTypeName);
        if (m.matches()) {
            String elementTypeName = m.group(1);
            OMDataType elementType = TypeConverter.getPrimiveType(elementTypeName);
            return new OMArrayType(elementType);
        } else {
            m = MAP_TYPE_REGEX.matcher(dataTypeName);
            if (m.matches()) {
                String keyTypeName = m.group(1);
                String valueTypeName = m.group(2);

                OMDataType keyType = TypeConverter.getPrimiveType(keyTypeName);
                OMDataType valueType = TypeConverter.getPrimiveType(valueTypeName);
                return new OMMapType(keyType, valueType);
            }
        }

        return TypeConverter.getPrimiveType(dataTypeName);
    }

    /**
     * Builds a proxy instance that contains only an instanceId.  The Atlas
     * metadata provider knows how to resolve these when it loads the instance
     * into the metadata model.
     * @param id An instance ID that will be contained in the proxy.
     * @return A proxy containing the given ID.
     */
    private static IOMInstance createProxy(OMInstanceId id, IProxyResolver resolver) {
        // The true flag builds a proxy. It holds only the id and is filled in later through the
        // resolver.
        InternalOMInstance instance = new InternalOMInstance(true, resolver);
        instance.setInstanceId(id);
        return instance;
    }

    /**
     * Creates a trait ID from the given fully
     * qualified name.
     * @param qualifiedTraitName a fully
     * qualified name, such as builtin_cd438c29-337e-4e26-9ef3-5517b5f5190a.
     * @return the trait ID, with the prefix used as the package id and name
     */
    public static OMTraitId createTraitId(String qualifiedTraitName) {
        // Splits at the first underscore, so a package name must not contain one. A name without
        // an underscore throws in extractPrefix.
        String traitName = AtlasUtils.extractName(qualifiedTraitName);
        String pkgName = AtlasUtils.extractPrefix(qualifiedTraitName);
        OMTraitId traitId = new OMTraitId();
        // The prefix is used as both arguments of the package id.
        traitId.setPackageId(new OMPackageId(pkgName, pkgName));
        traitId.setTraitName(traitName);
        return traitId;
    }
}
