/*
 * Keeps, for each repository URI, an in-memory table of known packages, and makes sure the
 * repository holds the two base types before it is used. getRegistry lazily creates one
 * PerRepositoryRegistry per URI, and register, lookupByName and getOrCreatePackage all go through
 * it into that table. initializeIfNeeded asks Atlas through the client whether the OMObject and
 * OMPackageRegistry types exist, registers whichever is missing, and only then marks the table as
 * initialized.
 */
package com.ibm.analytics.oms.impl.atlas;

import com.ibm.analytics.oms.RegisterTypesRequest;
import com.ibm.analytics.oms.base.OMObject;
import com.ibm.analytics.oms.base.OMPackageRegistry;
import com.ibm.analytics.oms.exception.InvalidRepositoryException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.TypeNotFoundException;
import com.ibm.analytics.oms.impl.PojoMetadataClient;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPackage;
import com.ibm.analytics.oms.model.OMPackageId;
import com.ibm.analytics.oms.model.OMRepositoryId;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class AtlasPackageRegistry {
    private final PojoMetadataClient client_;
    /**
     * One table per repository URI; entries are created on first access and never removed.
     */
    private final Map<URI, PerRepositoryRegistry> repositoryRegistries_ = new HashMap<URI, PerRepositoryRegistry>();

    /**
     * Package table for a single repository. Its methods that touch the package map are
     * synchronized on the table instance.
     */
    private static class PerRepositoryRegistry {
        /**
         * Set only by initializeIfNeeded, after both base types have been found or registered.
         */
        private boolean isInitialized_ = false;
        /**
         * Keyed by package URI, so each URI holds at most one package.
         */
        private final Map<String, OMPackage> registeredPackages = new HashMap<String, OMPackage>();

        public void setInitialized(boolean value) {
            isInitialized_ = value;
        }

        public boolean isInitialized() {
            return isInitialized_;
        }

        public synchronized OMPackage lookup(String uri) {
            return registeredPackages.get(uri);
        }

        /**
         * Linear scan that returns null when no package has this name; if several share it,
         * whichever the map yields first is returned.
         */
        public synchronized OMPackage lookupByName(String name) {
            for (OMPackage pkg : registeredPackages.values()) {
                if (pkg.getName().equals(name)) {
                    return pkg;
                }
            }

            return null;
        }

        public synchronized void add(OMPackageId pkgId) {
            // The first registration for a URI wins: a later id with the same URI but another name
            // is ignored.
            if (!registeredPackages.containsKey(pkgId.getUri())) {
                registeredPackages.put(pkgId.getUri(), new OMPackage(pkgId.getUri(), pkgId.getName()));
            }
        }
    }

    public AtlasPackageRegistry(PojoMetadataClient client) {
        client_ = client;
    }

    /**
     * Synchronized on the outer registry so two threads asking for the same new URI get the same
     * table.
     */
    private synchronized PerRepositoryRegistry getRegistry(URI repo) {
        PerRepositoryRegistry registry = repositoryRegistries_.get(repo);
        if (registry == null) {
            registry = new PerRepositoryRegistry();
            repositoryRegistries_.put(repo, registry);
        }

        return registry;

    }

    public void initializeIfNeeded(OMRepositoryId repo) throws InvalidRepositoryException, OMException {
        PerRepositoryRegistry registry = getRegistry(repo.getUri());

        // Skips the remote lookups once an earlier call for this repository has completed.
        if (registry.isInitialized()) {
            return;
        }

        // OMObject is checked and registered before OMPackageRegistry; if either step throws, the
        // flag stays false and the next call repeats both checks.
        if (!isRegistered(repo, OMObject.getInstance())) {
            registerBasePackage(repo);
        }

        if (!isRegistered(repo, OMPackageRegistry.getInstance())) {
            registryPackageRegistryClass(repo);
        }

        registry.setInitialized(true);
    }

    private void registerBasePackage(OMRepositoryId repo) throws InvalidRepositoryException, OMException {
        RegisterTypesRequest req = new RegisterTypesRequest();
        req.setTargetRepository(repo);
        req.addTypeToRegister(OMObject.getInstance());
        client_.registerTypesInternal(req);

    }

    private void registryPackageRegistryClass(OMRepositoryId repo) throws InvalidRepositoryException, OMException {
        RegisterTypesRequest req = new RegisterTypesRequest();
        req.setTargetRepository(repo);
        req.addTypeToRegister(OMPackageRegistry.getInstance());
        client_.registerTypesInternal(req);
    }

    /**
     * A TypeNotFoundException from the Atlas lookup means "not registered"; any other exception
     * propagates to the caller.
     */
    private boolean isRegistered(OMRepositoryId id, OMClassType type) throws InvalidRepositoryException, OMException {
        try {
            AtlasUtils.lookupTypeDefinition(id, AtlasUtils.getAtlasName(type), client_.getAtlasHttpRequestDispatcher());
            return true;
        } catch (TypeNotFoundException ex) {
            return false;
        }
    }

    public void register(OMRepositoryId repo, OMPackageId pkgId) {
        PerRepositoryRegistry registry = getRegistry(repo.getUri());
        registry.add(pkgId);
    }

    public OMPackage lookupByName(OMRepositoryId repo, String name) {
        PerRepositoryRegistry registry = getRegistry(repo.getUri());
        return registry.lookupByName(name);
    }

    /**
     * Returns the table's existing entry for packageUri if there is one; otherwise builds a
     * package from packageUri and name, and add stores a fresh entry made from that package's id.
     */
    public OMPackage getOrCreatePackage(OMRepositoryId repo, String packageUri, String name) {
        PerRepositoryRegistry registry = getRegistry(repo.getUri());
        OMPackage pkg = registry.lookup(packageUri);
        if (pkg != null) {
            return pkg;
        }

        pkg = new OMPackage(packageUri, name);
        registry.add(pkg.getId());

        return pkg;
    }
}
