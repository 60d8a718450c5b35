/*
 * Manages access levels as trait types in the authorization package through a metadata client.
 * createAccessLevel looks up the level and registers it if the lookup fails with a type-not-found
 * error. It then makes that level a supertype of each named parent level, fetching or creating
 * each parent the same way and re-registering it in update mode. assignAccessLevel attaches a
 * level's trait to one instance without looking the level up first.
 */
package com.ibm.analytics.oms.client;

import com.ibm.analytics.oms.AddTraitRequest;
import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.GetTypeResponse;
import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.RegisterTypesRequest;
import com.ibm.analytics.oms.base.OMAuthorizationPackage;
import com.ibm.analytics.oms.client.exception.ServerSideException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.exception.TypeNotFoundException;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMPackage;
import com.ibm.analytics.oms.model.OMTraitType;
import com.ibm.analytics.oms.model.OMTypeId;

import java.util.Collection;

public class OmAuthorizationUtil {
	private static final OMPackage authPackage_ = OMAuthorizationPackage.getInstance();
	
	public static void createAccessLevel(IMetadataClient client, String accessLevel, Collection<String> parentLevels) throws OMException {
		OMTraitType traitType = getOrCreateLevel(client,accessLevel);
		assignParentLevels(client, traitType, parentLevels );
	}

	private static OMTraitType getOrCreateLevel(IMetadataClient client,
			String accessLevel) throws OMException {
		try {
			return getAccessLevel(client,accessLevel);
		} catch (OMException ex){
			// Only a missing type leads to creation; every other failure is rethrown unchanged.
			if (isTypeNotFoundException(ex)){
				return createAccessLevel(client,accessLevel);
			} else {
				throw ex;
			}
		} 
	}

private static boolean isTypeNotFoundException(OMException ex) {
		if (ex instanceof TypeNotFoundException){
			return true;	
		} 
		// A server-side failure counts as not found only when it reports being caused by
		// TypeNotFoundException.
		if (ex instanceof ServerSideException){
			return ((ServerSideException)ex).isCausedBy(TypeNotFoundException.class);
		}
		return false;
			
	}

	public static OMTraitType getAccessLevel(IMetadataClient client, String accessLevel) throws OMException, OMValidationException {
		GetTypeRequest typeReq = new GetTypeRequest();
		OMTypeId id = new OMTypeId();
		id.setPackageId(authPackage_.getId());
		id.setTypeName(accessLevel);
		typeReq.setTypeId(id);
		GetTypeResponse typeResponse = client.getType(typeReq);
		OMTraitType result = typeResponse.getTypeAsOMTrait();
		// A null trait result is reported as a validation error instead of being returned.
		if (result == null){
			throw new OMValidationException(accessLevel + " is not available as a trait type");
		}
		return result;
		
	}

	private static OMTraitType createAccessLevel(IMetadataClient client,
			String accessLevel) throws OMException  {
		RegisterTypesRequest regReq = new RegisterTypesRequest();
		OMTraitType result = new OMTraitType(authPackage_, accessLevel);
		regReq.addTraitToRegister(result);
		client.registerTypes(regReq);
		return result;

	}

	private static void assignParentLevels(IMetadataClient client,
			OMTraitType traitType, Collection<String> parentLevels) throws OMException {
		// A null or empty collection leaves the level without changes.
		if ((parentLevels != null)&&(!parentLevels.isEmpty())){
			for (String parentLevel:parentLevels){
				OMTraitType subTraitType = getOrCreateLevel(client,parentLevel);
				// Parents that already list this level as a supertype are skipped, so a repeated
				// call sends no redundant update request.
				if (subTraitType.getSuperTypes().contains(traitType)){
					continue;
				}
				subTraitType.addSuperType(traitType);
				RegisterTypesRequest regReq = new RegisterTypesRequest();
				// Update mode is needed because the parent trait may already be registered and is
				// being changed.
				regReq.setUpdateTypes(true);
				regReq.addTraitToRegister(subTraitType);
				client.registerTypes(regReq);
			}
		}
	}

	public static void assignAccessLevel(IMetadataClient client, OMInstanceId id, String accessLevel) throws OMException {
		// A local trait object is built only to derive its trait id; the level is neither looked
		// up nor registered here.
		OMTraitType traitType = new OMTraitType(authPackage_, accessLevel);
		AddTraitRequest req = new AddTraitRequest();
		req.setTraitToAdd(traitType.getTraitId());
		req.setObjectToUpdate(id);
		client.addTrait(req);
	}
	
	
	public static String getQualifiedTraitName(String accessLevel) {
		// For example, level read yields the package name, an underscore, then read.
		return authPackage_.getName() + '_' + accessLevel; 
	}
	
}
