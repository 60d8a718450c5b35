package com.ibm.analytics.oms.model;

/**
 * Repository kinds for OMRepositoryId; ATLAS is the only one.
 */
public enum OMRepositoryType {
    ATLAS
}
