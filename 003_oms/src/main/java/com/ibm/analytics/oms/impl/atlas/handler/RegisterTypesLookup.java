/*
 * Lets types that are part of a registration request be resolved before they exist in the
 * repository, falling back to another IOMClassLookup for everything else.
 * processTypesBeingRegistered loads the request's types into a map keyed by type id; isCached and
 * lookupType consult that map first and then the delegate. registerType and clearCache go straight
 * to the delegate.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.ibm.analytics.oms.RegisterTypesRequest;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.AbstractTypeLookup;
import com.ibm.analytics.oms.impl.IOMClassLookup;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTopLevelType;
import com.ibm.analytics.oms.model.OMTypeId;

import java.util.HashMap;
import java.util.Map;

public class RegisterTypesLookup extends AbstractTypeLookup {
    /**
     * Filled by processTypesBeingRegistered; with duplicate type ids the later type replaces the
     * earlier one.
     */
    private Map<OMTypeId, OMClassType> typesBeingRegistered_ = new HashMap<OMTypeId, OMClassType>();
    private IOMClassLookup delegate_;

    public RegisterTypesLookup(IOMClassLookup delegate){
        delegate_ = delegate;
    }

    public void processTypesBeingRegistered(RegisterTypesRequest req) {
        for (OMClassType type : req.getTypesToRegister()) {
            typesBeingRegistered_.put(type.getTypeId(), type);
        }
    }

	@Override
	public boolean isCached(OMTypeId typeId) {
		// Pending types count as cached; with no delegate, any other id reports false.
		if (typesBeingRegistered_.containsKey(typeId))
			return true;
		if (delegate_ != null) {
			return delegate_.isCached(typeId);
		}
		return false;
	}

	@Override
	public OMTopLevelType lookupType(OMTypeId typeId) throws OMException {
		return lookupType(null, typeId);
	}

	@Override
	public OMTopLevelType lookupType(OMRepositoryId repo, OMTypeId typeId) throws OMException {
		// A pending type is returned as is; otherwise the delegate's lookupClass answers, or null
		// when there is no delegate.
		if (typesBeingRegistered_.containsKey(typeId))
			return typesBeingRegistered_.get(typeId);
		if (delegate_ != null) {
			return delegate_.lookupClass(repo, typeId);
		}
		return null;
	}

	@Override
	public void registerType(OMTypeId type, OMTopLevelType resolved) {
		// Registration is handed to the delegate only; the pending-type map is unchanged.
		delegate_.registerType(type, resolved);
	}

	@Override
	public void clearCache() {
		// Only the delegate's cache is cleared; pending types stay in the map.
		delegate_.clearCache();
	}
}
