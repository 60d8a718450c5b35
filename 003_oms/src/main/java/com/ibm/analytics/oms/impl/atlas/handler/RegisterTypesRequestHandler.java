/*
 * Turns a request to register class and trait types into one Atlas type-registration HTTP call and
 * maps the reply back. validateRequest checks each class type's supertype and attributes. It looks
 * a supertype up in the repository only when that supertype is neither the root OMObject nor in
 * the same request. translateRequest builds the JSON body from translateType and translateTrait,
 * which use the attribute, reference and data-type translators, and sends it with PUT for updates
 * or POST for new types. translateResponse accepts 200 or 201 and turns any other status into an
 * exception.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.Gson;
import com.ibm.analytics.oms.RegisterTypesRequest;
import com.ibm.analytics.oms.RegisterTypesResponse;
import com.ibm.analytics.oms.base.OMObject;
import com.ibm.analytics.oms.exception.CannotRegisterTypeException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.exception.TypeAlreadyExistsException;
import com.ibm.analytics.oms.exception.TypeNotFoundException;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.TypeConverter;
import com.ibm.analytics.oms.impl.atlas.types.AtlasTypeList;
import com.ibm.analytics.oms.impl.atlas.types.AttributeDefinition;
import com.ibm.analytics.oms.impl.atlas.types.AttributeDefinition.Multiplicity;
import com.ibm.analytics.oms.impl.atlas.types.TypeDefinition;
import com.ibm.analytics.oms.model.OMArrayType;
import com.ibm.analytics.oms.model.OMAttribute;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMDataType;
import com.ibm.analytics.oms.model.OMMapType;
import com.ibm.analytics.oms.model.OMPrimitiveType;
import com.ibm.analytics.oms.model.OMReference;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTraitType;

import java.net.HttpURLConnection;
import java.net.URI;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RegisterTypesRequestHandler extends
		AtlasRequestHandler<RegisterTypesRequest, RegisterTypesResponse> {

	private static final String REGISTER_TYPES_API_PATH = "api/atlas/types";
	/**
	 * Filled by MessageFormat with the element's Atlas type name, so an element named X gives
	 * array<X>; it also wraps the target of a vector reference.
	 */
	private static final String ARRAY_TYPE_NAME_TEMPLATE = "array<{0}>";
	/**
	 * Filled with the key and value type names, giving map<K,V>; validateAttribute only lets a
	 * String key through.
	 */
	private static final String MAP_TYPE_NAME_TEMPLATE = "map<{0},{1}>";
	/**
	 * Set as the hierarchical meta type name on each class definition; the trait constant below
	 * marks trait definitions the same way.
	 */
	public static final String ATLAS_CLASS_TYPE = "org.apache.atlas.typesystem.types.ClassType";
	public static final String ATLAS_TRAIT_TYPE = "org.apache.atlas.typesystem.types.TraitType";

	private static final Logger logger_ = Logger
			.getLogger(RegisterTypesRequestHandler.class.getName());

	public RegisterTypesRequestHandler() {
	}

	@Override
	protected RegisterTypesResponse translateResponse(
			AtlasHttpResponse httpResponse) throws OMException {
		// Both 201 Created and 200 OK count as success, and the returned response carries no data.
		if (httpResponse.getStatusCode() != HttpURLConnection.HTTP_CREATED &&
			httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
			// Fallback message, for example "HTTP 500: " plus the reason phrase, used when Atlas
			// sends no error payload or sends one without an error text.
			String defaultMessage = "HTTP " + httpResponse.getStatusCode()
					+ ": " + httpResponse.getReasonPhrase();

			AtlasHttpResponse.AtlasErrorResponse errorResponse = httpResponse
					.getErrorResponse();
			if (errorResponse != null) {
				logger_.log(Level.SEVERE,
						errorResponse.getFormattedStackTrace());

				// 409 Conflict gets its own TypeAlreadyExistsException; every other failing status
				// that comes with an error payload becomes CannotRegisterTypeException.
				switch (httpResponse.getStatusCode()) {
				case HttpURLConnection.HTTP_CONFLICT:
					throw new TypeAlreadyExistsException(
							errorResponse.getError(),
							errorResponse.getException());

				default:
					String message = (errorResponse.getError() != null) ? errorResponse
							.getError() : defaultMessage;
					throw new CannotRegisterTypeException(message,
							errorResponse.getException());
				}
			} else {
				// handle the case where the response did not follow
				// Atlas's error payload convention
				throw new CannotRegisterTypeException(defaultMessage);
			}
		} else {
			return new RegisterTypesResponse();
		}
	}

	@Override
	protected void validateRequest(RegisterTypesRequest request)
			throws OMException {
		// Only class types are validated here; traits in the request go into the JSON without
		// these checks.
		for (OMClassType type : request.getTypesToRegister()) {
			validateType(request, type);
		}
	}

	private void validateType(RegisterTypesRequest request, OMClassType type)
			throws OMValidationException {
		// Only the supertype from getSuperType is checked; a null one means there is nothing to
		// look up.
		OMClassType superType = type.getSuperType();
		if (superType != null) {
			validateReferencedType(request, superType);
		}

		for (OMAttribute attr : type.getAttributes()) {
			validateAttribute(attr);
		}
	}

	private void validateReferencedType(RegisterTypesRequest request,
			OMClassType superType) throws OMValidationException {
		// Identity comparison with the root singleton: a type extending OMObject needs no lookup.
		if (superType == OMObject.getInstance()) {
			return;
		}

		// A supertype that is registered in the same request counts as present, whatever its
		// position in the list; contains relies on the list's equality.
		if (request.getTypesToRegister().contains(superType)) {
			return;
		}

		// Otherwise the supertype must already exist in the repository, which costs one remote
		// lookup for each such supertype.
		try {
			OMRepositoryId repoId = AtlasUtils.getRepositoryId(
					getConnectionOptions(), request);
			AtlasUtils.lookupTypeDefinition(repoId,
					AtlasUtils.getAtlasName(superType), getDispatcher());
		} catch (TypeNotFoundException e) {
			throw new OMValidationException("The type "
					+ superType.getQualifiedName()
					+ " is referenced but not in the list of "
					+ "types to register and is not already registered", e);
		} catch (OMException e) {
			throw new OMValidationException(
					"Could not check if the superType "
							+ superType.getQualifiedName()
							+ " is registered.", e);
		}
	}

	private void validateAttribute(OMAttribute attr)
			throws OMValidationException {
		// An attribute with no data type is rejected here with its qualified name, before
		// translateDataType could be reached with it.
		if (attr.getDataType() == null) {
			throw new OMValidationException(attr.getQualifiedName()
					+ " does not have a data type.");
		}

		if (attr.getDataType() instanceof OMMapType) {
			OMMapType mapType = (OMMapType) attr.getDataType();
			// Map keys must be the String primitive; a map keyed by any other type fails
			// validation before any JSON is built.
			if (!mapType.getKeyType().equals(OMPrimitiveType.STRING)) {
				throw new OMValidationException(attr.getQualifiedName()
						+ " has an invalid map type - "
						+ mapType.getKeyType().getName()
						+ ". Map types must currently use String as the key type due to"
						+ " Atlas limitations. " + attr.getDataType().getName());
			}
		}
	}

	@Override
	protected AtlasHttpRequest translateRequest(RegisterTypesRequest request)
			throws OMException {
			AtlasHttpRequest result = new AtlasHttpRequest();
			// Update requests use PUT on the same path, and new registrations use POST.
			if (request.isUpdateTypes()) {
				result.setRequestType(RequestType.PUT);
			} else {
				result.setRequestType(RequestType.POST);
			}

			// The body is built before the URI, and a non-primitive attribute type throws
			// UnsupportedOperationException from getAtlasTypeName during this step.
			String json = getRegisterTypesJson(request);
			result.setJson(json);
			OMRepositoryId repoId = AtlasUtils.getRepositoryId(
					getConnectionOptions(), request);
			URI uri = AtlasUtils.getAtlasApiUri(repoId,
					REGISTER_TYPES_API_PATH);
			result.setUri(uri);
			return result;
	}

	private String getRegisterTypesJson(RegisterTypesRequest req)
			throws OMException {
		AtlasTypeList ct = new AtlasTypeList();
		// Class types go into the types list and traits into the separate traitTypes list of one
		// AtlasTypeList, so both are sent in a single call.
		for (OMClassType type : req.getTypesToRegister()) {
			TypeDefinition translatedType = translateType(type);
			ct.getTypes().add(translatedType);
		}

		for (OMTraitType type : req.getTraitsToRegister()) {
			TypeDefinition translatedType = translateTrait(type);
			ct.getTraitTypes().add(translatedType);
		}

		// Serialized with the Gson instance from createGsonInstance, so field naming follows that
		// configuration.
		Gson gson = createGsonInstance();
		return gson.toJson(ct);
	}

	private TypeDefinition translateTrait(OMTraitType trait) {
		TypeDefinition ct = new TypeDefinition(AtlasUtils.getAtlasName(trait));

		// A trait may have several supertypes, and each one is written by its Atlas name.
		for (OMTraitType superTrait : trait.getSuperTypes()) {
			ct.getSuperTypes().add(AtlasUtils.getAtlasName(superTrait));
		}

		ct.setHierarchicalMetaTypeName(ATLAS_TRAIT_TYPE);
		return ct;
	}

	private TypeDefinition translateType(OMClassType type) throws OMException {
		TypeDefinition ct = new TypeDefinition(AtlasUtils.getAtlasName(type));
		ct.setHierarchicalMetaTypeName(ATLAS_CLASS_TYPE);

		// Only direct supertypes are listed, each by its Atlas name.
		for (OMClassType superType : type.getDirectSuperTypes()) {
			ct.getSuperTypes().add(AtlasUtils.getAtlasName(superType));
		}

		// Attributes and references share one attributeDefinitions list: attributes first, then
		// references.
		for (OMAttribute attr : type.getAttributes()) {
			AttributeDefinition attrDef = translateAttribute(attr);
			ct.getAttributeDefinitions().add(attrDef);
		}

		for (OMReference reference : type.getReferences()) {
			AttributeDefinition attrDef = translateReference(reference);
			ct.getAttributeDefinitions().add(attrDef);
		}

		return ct;
	}

	private AttributeDefinition translateAttribute(OMAttribute attr) {
		AttributeDefinition result = new AttributeDefinition();
		result.setDataTypeName(translateDataType(attr.getDataType()));
		result.setName(attr.getName());
		// Attributes get only REQUIRED or OPTIONAL, never COLLECTION; arrays are expressed through
		// the data type name instead.
		result.setMultiplicity(attr.isRequired() ? Multiplicity.REQUIRED
				: Multiplicity.OPTIONAL);
		result.setUnique(attr.isUnique());
		result.setIndexable(attr.isIndexable());
		return result;
	}

	private AttributeDefinition translateReference(OMReference reference)
			throws OMException {
		AttributeDefinition result = new AttributeDefinition();
		result.setName(reference.getName());
		if (reference.getReverseReference() != null) {
			result.setReverseAttributeName(reference.getReverseReference()
					.getName());
		}

		result.setDataTypeName(translateReferenceDataType(reference));

		// Optionality wins over cardinality. Lower bound 0 gives OPTIONAL whatever the upper bound
		// is, lower 1 with upper 3 gives COLLECTION, and lower 1 with upper 1 gives REQUIRED.
		result.setMultiplicity(isOptionalReference(reference)
				? Multiplicity.OPTIONAL
				: (isVectorReference(reference) ? Multiplicity.COLLECTION
						: Multiplicity.REQUIRED));

		result.setComposite(reference.isContainment());
		result.setIndexable(reference.isIndexable());

		return result;
	}

	private boolean isVectorReference(OMReference reference) {
		// An upper bound of 2 or more counts as a vector, while 1 means a single reference.
		return reference.getUpperBound() > 1;
	}

	private boolean isOptionalReference(OMReference reference) {
		return reference.getLowerBound() == 0;
	}

	private String translateDataType(OMDataType type) {
		String atlasTypeName = null;

		// Arrays and maps are spelled out with the templates from their element, key and value
		// types, and each of those must itself be primitive.
		if (type instanceof OMArrayType) {
			OMArrayType arrayType = (OMArrayType) type;
			atlasTypeName = MessageFormat.format(ARRAY_TYPE_NAME_TEMPLATE,
					getAtlasTypeName(arrayType.getElementType()));
		} else if (type instanceof OMMapType) {
			OMMapType mapType = (OMMapType) type;
			atlasTypeName = MessageFormat.format(MAP_TYPE_NAME_TEMPLATE,
					getAtlasTypeName(mapType.getKeyType()),
					getAtlasTypeName(mapType.getValueType()));
		} else {
			atlasTypeName = getAtlasTypeName(type);
		}

		return atlasTypeName;
	}

	private String translateReferenceDataType(OMReference reference)
			throws OMException {
		String referenceTypeName = AtlasUtils.getAtlasName(reference
				.getTypeId());
		// A vector reference to a type named T becomes array<T>, and a single reference keeps the
		// plain name T.
		return (isVectorReference(reference))
				? MessageFormat.format(ARRAY_TYPE_NAME_TEMPLATE,
						referenceTypeName)
				: referenceTypeName;
	}

	private String getAtlasTypeName(OMDataType type) {
		// Only primitives are converted, through TypeConverter; any other type, including a nested
		// array or map, throws UnsupportedOperationException.
		if (type instanceof OMPrimitiveType) {
			return TypeConverter.getAtlasPrimitiveTypeName((OMPrimitiveType) type);
		}

		// only primitive types are handled so far
		throw new UnsupportedOperationException(type.toString()
				+ " is not supported at this time.");
	}
}
