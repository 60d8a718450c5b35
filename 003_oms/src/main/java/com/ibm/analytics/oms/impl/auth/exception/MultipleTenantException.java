/*
 * Checked exception that carries a list of tenant entries; the list is stored as given and
 * getTenants returns it unchanged.
 */
package com.ibm.analytics.oms.impl.auth.exception;

import com.ibm.analytics.oms.impl.auth.OmRegistry;

import java.util.List;

public class MultipleTenantException extends Exception {
    private static final long serialVersionUID = 1L;
    private final List<OmRegistry.OmTenant> tenants;

    public MultipleTenantException(List<OmRegistry.OmTenant> tenants) {
        this.tenants = tenants;
    }

    public List<OmRegistry.OmTenant> getTenants(){
        return tenants;
    }
}
