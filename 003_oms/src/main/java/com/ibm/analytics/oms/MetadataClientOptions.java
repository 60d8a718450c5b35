package com.ibm.analytics.oms;

/**
 * Options that are specific to metadata client with PojoClientFactory.
 * 
 * @deprecated Whatever is specific to PojoClientFactory will be handled
 * in PojoConnectionOptions
 */
@Deprecated
public class MetadataClientOptions {
	/**
	 * Shared instance built by the private constructor, so its user name is
	 * DEFAULT_SYSTEM_USER_NAME.
	 */
	public static final MetadataClientOptions DEFAULT = new MetadataClientOptions();

    private String username_;

    /**
     * The user name used when no other name is given.
     */
    @Deprecated
    public static final String DEFAULT_SYSTEM_USER_NAME = "oms";

    /**
     * Private so the only no-argument instance is DEFAULT.
     */
    private MetadataClientOptions() {
        username_ = DEFAULT_SYSTEM_USER_NAME;
    }

    /**
     * 
     * @param username The user name for this session
     */
    public MetadataClientOptions(String username) {
        // Stored as given; a null name is not replaced by the default.
        username_ = username;
    }

    public String getUsername() {
        return username_;
    }
}
