/*
 * Fetches one type definition from the Atlas types REST endpoint and rebuilds it as an OM trait or
 * class type. translateRequest builds a GET for the type's Atlas name, and translateResponse
 * parses the JSON reply and hands the single definition found to parseTrait or parseType. Those
 * register the new type with the shared lookup_ first, then resolve super types and attributes,
 * and resolve references by fetching further types through the same lookup_. Packages come from
 * registry_, which is also used to resolve the packages of super types.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.GetTypeResponse;
import com.ibm.analytics.oms.base.OMObject;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.exception.TypeNotFoundException;
import com.ibm.analytics.oms.impl.IOMClassLookup;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasPackageRegistry;
import com.ibm.analytics.oms.impl.atlas.AtlasTypeMapping;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.types.AtlasTypeList;
import com.ibm.analytics.oms.impl.atlas.types.AttributeDefinition;
import com.ibm.analytics.oms.impl.atlas.types.TypeDefinition;
import com.ibm.analytics.oms.impl.atlas.types.TypeDefinitionLookupResult;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.model.OMBuiltInType;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPackage;
import com.ibm.analytics.oms.model.OMPackageId;
import com.ibm.analytics.oms.model.OMReference;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTraitType;
import com.ibm.analytics.oms.model.OMTypeId;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetTypeRequestHandler extends AtlasRequestHandler<GetTypeRequest, GetTypeResponse> {

	private static final Logger logger_ = Logger.getLogger(GetTypeRequestHandler.class.getName());
	/**
	 * MessageFormat fills {0} with the Atlas type name built in translateRequest.
	 */
	private static final String TYPE_DEFINITION_QUERY_PATH = "api/atlas/types/{0}";
	/**
	 * Supplies the package that parsed types are placed in, and resolves super-type packages by
	 * name.
	 */
	private final AtlasPackageRegistry registry_;
	/**
	 * Receives every parsed type through registerType and resolves referenced classes, super
	 * classes and super traits.
	 */
	private IOMClassLookup lookup_;

	public GetTypeRequestHandler(IOMClassLookup lookup, AtlasPackageRegistry registry) {
		lookup_ = lookup;
		registry_ = registry;
	}

	@Override
	protected void validateRequest(GetTypeRequest request) throws OMException {
		// Every request is accepted here; a missing type surfaces later as a not-found reply.
		return;
	}

	@Override
	protected AtlasHttpRequest translateRequest(GetTypeRequest request) throws OMException {

		AtlasHttpRequest result = new AtlasHttpRequest();
		OMTypeId typeId = request.getTypeId();

		// Combines the package name and type name into the single Atlas name used in the path.
		String typeName = AtlasUtils.getAtlasTypeName(typeId.getPackageId().getName(), typeId.getTypeName());
		String path = MessageFormat.format(TYPE_DEFINITION_QUERY_PATH, typeName);
		result.setRequestType(RequestType.GET);
		// The repository id, derived from connection options and the request, decides the base URI
		// of the call.
		OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
		result.setUri(AtlasUtils.getAtlasApiUri(repoId, path));
		return result;
	}

	@Override
	protected GetTypeResponse translateResponse(AtlasHttpResponse atlasResponse) throws OMException {
		// A 404 prefers the server's own error text and exception when the reply carries an error
		// body, and otherwise names the requested type id.
		if (atlasResponse.getStatusCode() == HttpCode.NOT_FOUND) {
			if (atlasResponse.getErrorResponse() != null)
				throw new TypeNotFoundException(atlasResponse.getErrorResponse().getError(),
						atlasResponse.getErrorResponse().getException());
			else
				throw new TypeNotFoundException("Type not found: " + getRequest().getTypeId());
		}
		Gson gson = new GsonBuilder().create();
		TypeDefinitionLookupResult parsedResponse = gson.fromJson(atlasResponse.getResponseBody(),
				TypeDefinitionLookupResult.class);
		OMPackageId packageId = getRequest().getTypeId().getPackageId();
		OMRepositoryId repoId = getRepositoryId();
		// Fetches or creates the package for the requested package id, so the parsed type always
		// has a containing package.
		OMPackage thePackage = registry_.getOrCreatePackage(repoId, packageId.getUri(), packageId.getName());
		AtlasTypeList typeList = parsedResponse.getDefinition();
		// A trait wins when exactly one is present, whatever the type list holds; for example one
		// trait and two class types yields the trait.
		if (typeList.getTraitTypes().size() == 1) {
			return parseTrait(typeList.getTraitTypes().get(0), thePackage);
		} else if (typeList.getTypes().size() == 1) {
			return parseType(typeList.getTypes().get(0), thePackage);
		}
		// Reaching here means neither list has exactly one entry: both empty means not found, and
		// more than one in either list is reported as ambiguous.
		if (typeList.getTypes().size() == 0 && typeList.getTraitTypes().size() == 0) {
			throw new TypeNotFoundException("Type not found: " + getRequest().getTypeId());
		} else if (typeList.getTypes().size() > 1) {
			throw new TypeNotFoundException("More than one type was found matching " + getRequest().getTypeId());
		} else if (typeList.getTraitTypes().size() > 1) {
			throw new TypeNotFoundException("More than one trait was found matching " + getRequest().getTypeId());
		}
		throw new TypeNotFoundException("Type not found: " + getRequest().getTypeId());
	}

	private GetTypeResponse parseTrait(TypeDefinition typeDefinition, OMPackage thePackage) throws OMException {
		// Only the name part of the Atlas type name is kept; the package comes from the request.
		String traitName = AtlasUtils.extractName(typeDefinition.getTypeName());
		OMTraitType trait = new OMTraitType(thePackage, traitName);
		// Registered under the requested id before super traits are resolved, so lookups made
		// through lookup_ during that resolution can see this trait.
		lookup_.registerType(getRequest().getTypeId(), trait);
		processSuperTraits(typeDefinition, thePackage, trait);
		return new GetTypeResponse(trait);
	}

	private GetTypeResponse parseType(TypeDefinition typeDefinition, OMPackage toPopulate) throws OMException {
		String name = AtlasUtils.extractName(typeDefinition.getTypeName());
		OMClassType result = new OMClassType(toPopulate, name);
		// Registered before super types and references are resolved, because those steps call back
		// into lookup_ and can reach this type again.
		lookup_.registerType(getRequest().getTypeId(), result);
		// Every class built from an Atlas definition is marked concrete.
		result.setAbstract(false);
		processSuperTypes(typeDefinition, toPopulate, result);
		processAttributes(result, typeDefinition.getAttributeDefinitions());
		return new GetTypeResponse(result);
	}

	private void processAttributes(OMClassType result, List<AttributeDefinition> attributeDefinitions)
			throws OMException {
		for (AttributeDefinition attrDef : attributeDefinitions) {
			// Primitive Atlas data types become plain attributes through AtlasUtils; any other
			// data type name is treated as a reference to another class.
			if (AtlasTypeMapping.isPrimitiveAtlasDataType(attrDef.getDataTypeName())) {
				AtlasUtils.processAttributeDefinition(result, attrDef);
			} else {
				processReferenceDefinition(result, attrDef);
			}
		}
	}

	private void processReferenceDefinition(OMClassType type, AttributeDefinition refDef) throws OMException {
		OMReference reference = new OMReference(type, refDef.getName());
		String refAtlasTypeName = refDef.getDataTypeName();
		String otherEndTypeName = refAtlasTypeName;
		boolean isArrayAtlasType = AtlasTypeMapping.isArrayAtlasType(refAtlasTypeName);
		if (isArrayAtlasType) {
			// For an array data type the reference points at the element type, and the array flag
			// later widens the upper bound.
			otherEndTypeName = AtlasTypeMapping.getAtlasArrayElementType(refAtlasTypeName);
		}
		// Resolving the other end may fetch and parse another type through lookup_.
		OMClassType otherEndType = lookupType(otherEndTypeName);
		reference.setType(otherEndType);
		// A reverse reference is set only when a reverse attribute name is given, and it points
		// back at the containing type. The other end's own reference is used when it has one.
		if (Utils.isSpecified(refDef.getReverseAttributeName())) {
			OMReference reverseReference = otherEndType.getReference(refDef.getReverseAttributeName());
			// An existing reference of that name on the other end is reused so both ends share one
			// object; otherwise a new one is built.
			if (reverseReference == null)
				reverseReference = new OMReference(otherEndType, refDef.getReverseAttributeName());
			reverseReference.setType(type);
			reference.setReverseReference(reverseReference);
		}
		processReferenceMultiplicity(reference, refDef, isArrayAtlasType);
		reference.setContainment(refDef.isComposite());
		reference.setIndexable(refDef.isIndexable());

	}

	private void processReferenceMultiplicity(OMReference reference, AttributeDefinition refDef, boolean isArrayAtlasType)
			throws OMException {
		// Bounds by multiplicity: OPTIONAL gives 0..1, or 0..Integer.MAX_VALUE for an array type;
		// REQUIRED gives 1..1; COLLECTION gives 1..Integer.MAX_VALUE.
		if (refDef.getMultiplicity().equals(AttributeDefinition.Multiplicity.OPTIONAL)) {
			reference.setLowerBound(0);
			reference.setUpperBound(isArrayAtlasType ? Integer.MAX_VALUE : 1);
		} else if (refDef.getMultiplicity().equals(AttributeDefinition.Multiplicity.REQUIRED)) {
			reference.setLowerBound(1);
			reference.setUpperBound(1);
		} else if (refDef.getMultiplicity().equals(AttributeDefinition.Multiplicity.COLLECTION)) {
			reference.setLowerBound(1);
			reference.setUpperBound(Integer.MAX_VALUE);
		} else {
			// An unknown multiplicity only logs a warning and leaves the bounds as the reference
			// had them.
			logger_.log(Level.WARNING,
					"Unrecognized multiplicity " + refDef.getMultiplicity() + " of the reference "
							+ reference.getName() + " between types " + reference.getContainingType().getQualifiedName()
							+ ", " + reference.getType().getQualifiedName());
		}

	}

	private void processSuperTypes(TypeDefinition typeDefinition, OMPackage pkg, OMClassType result)
			throws OMException {
		for (String superType : typeDefinition.getSuperTypes()) {
			// Built-in super types are added as additional super types, and one that
			// OMBuiltInType.lookup cannot map is dropped.
			if (AtlasUtils.isBuiltInType(superType)) {
				OMBuiltInType parent = OMBuiltInType.lookup(superType);
				if (parent != null)
					result.addAdditionalSuperType(parent);
			} else if (superType.equals(AtlasUtils.getAtlasName(OMObject.getInstance()))) {
				continue; // Don't need to register the top-level type
			} else {
				// Any other super type is resolved to a class in its own package, which may
				// trigger another fetch through lookup_.
				OMTypeId superTypeId = getSuperTypeId(pkg, superType);
				OMClassType resolvedSuperClass = lookup_.lookupClass(getRepositoryId(), superTypeId);
				result.setSuperType(resolvedSuperClass);
			}
		}

	}

	private void processSuperTraits(TypeDefinition typeDefinition, OMPackage pkg, OMTraitType result)
			throws OMException {
		// Unlike classes, every super type of a trait is resolved through lookupTrait, with no
		// built-in or root-type filtering.
		for (String superType : typeDefinition.getSuperTypes()) {
			OMTypeId superTypeId = getSuperTypeId(pkg, superType);
			OMTraitType superTrait = lookup_.lookupTrait(getRepositoryId(), superTypeId);
			result.addSuperType(superTrait);
		}
	}

	private OMTypeId getSuperTypeId(OMPackage pkg, String superType) throws OMValidationException {
		// The Atlas name is split into a package prefix and a bare name; the prefix selects the
		// package and the name becomes the type name.
		String prefix = AtlasUtils.extractPrefix(superType);
		String name = AtlasUtils.extractName(superType);
		OMPackage superPkg = lookupSuperTypePackage(pkg, prefix);
		OMTypeId superTypeId = new OMTypeId();
		superTypeId.setPackageId(superPkg.getId());
		superTypeId.setTypeName(name);
		return superTypeId;
	}

	/**
	 * Look up the package of the super type. If it is not in the registry, we
	 * are suspecting cross-package inheritance. Generate a dummy namespace URI
	 * for this.
	 */
	private OMPackage lookupSuperTypePackage(OMPackage pkg, String prefix) throws OMValidationException {
		// A prefix equal to the current package's name resolves to that package without consulting
		// the registry.
		if (pkg.getId().getName().equals(prefix)) {
			return pkg;
		}
		OMRepositoryId repoId = getRepositoryId();
		OMPackage result = registry_.lookupByName(repoId, prefix);
		if (result != null)
			return result;
		logger_.log(Level.WARNING,
				"Cross-package inheritance is not fully supported.  Creating a dummy nsuri for " + prefix);
		// The package created here is returned without being added to the registry, so the next
		// lookup of this prefix builds a new one.
		result = new OMPackage("http://1.0/" + prefix, prefix);
		return result;
	}

	private OMRepositoryId getRepositoryId() throws OMValidationException {
		// Recomputed on each call from the connection options and the current request.
		OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), getRequest());
		return repoId;
	}

	private OMClassType lookupType(String atlasTypeName) throws OMException {
		OMTypeId typeId = new OMTypeId();
		// The package id carries only the prefix as its name and a null URI, so resolution depends
		// on lookup_ matching by name.
		typeId.setPackageId(new OMPackageId(null, AtlasUtils.extractPrefix(atlasTypeName)));
		typeId.setTypeName(AtlasUtils.extractName(atlasTypeName));
		return lookup_.lookupClass(getRepositoryId(), typeId);
	}

}
