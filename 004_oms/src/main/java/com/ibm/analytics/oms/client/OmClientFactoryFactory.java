/*
 * Creates and initializes metadata client factories. The no-argument form reads an implementation
 * class name from a required configuration property, loads the class, checks that it extends
 * AbstractMetadataClientFactory, and instantiates it. The class-based forms skip that lookup. Each
 * factory is then initialized, either from a fresh OmConfiguration or from connection options the
 * caller supplies, before it is returned.
 */
package com.ibm.analytics.oms.client;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.OmConfiguration;

public class OmClientFactoryFactory {

	public static final String FACTORY_IMPL_PROPERTY = "oms.client.factoryImpl";

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static AbstractMetadataClientFactory<?> createFactory()
			throws OMException {

		OmConfiguration config = new OmConfiguration();

		String factoryClassName = config
				.getRequiredProperty(FACTORY_IMPL_PROPERTY);

		Class<?> factoryClass;
		try {
			// The thread context class loader lets the lookup find implementations that are
			// visible to the calling application.
			factoryClass = getClassLoader().loadClass(factoryClassName);
		} catch (ClassNotFoundException e) {
			throw new OMException("The configured OMS factory class "
					+ factoryClassName + " was not found", e);
		}

		// The type is checked before instantiation, so a wrong class yields a descriptive
		// OMException rather than a ClassCastException.
		if (!AbstractMetadataClientFactory.class
				.isAssignableFrom(factoryClass)) {
			throw new OMException("The configured factory \"" + factoryClass
					+ "\" does not extend AbstractMetadataClientFactory");
		}

		AbstractMetadataClientFactory factory = null;
		try {
			// newInstance needs an accessible no-argument constructor; its checked failures are
			// wrapped in OMException together with the class name.
			factory = (AbstractMetadataClientFactory) factoryClass
					.newInstance();
		} catch (IllegalAccessException e) {
			throw new OMException("The configured OMS factory class "
					+ factoryClassName + " is not accessible", e);
		} catch (InstantiationException e) {
			throw new OMException(
					"An instance of the configured OMS factory class "
							+ factoryClassName + " could not be created", e);
		}
		// initialize calls the subclass's getConnectionOptions, so any OMException it throws
		// reaches the caller.
		factory.initialize(config);

		return factory;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static AbstractMetadataClientFactory<?> createFactory(
			Class<? extends AbstractMetadataClientFactory<?>> factoryClass)
			throws OMException {

		OmConfiguration config = new OmConfiguration();

		AbstractMetadataClientFactory factory = null;
		try {
			factory = factoryClass
					.newInstance();
		} catch (IllegalAccessException e) {
			throw new OMException("The configured OMS factory class "
					+ factoryClass.getName() + " is not accessible", e);
		} catch (InstantiationException e) {
			throw new OMException(
					"An instance of the configured OMS factory class "
							+ factoryClass.getName()
							+ " is could not be created", e);
		}
		// Prints the authenticationDisabled property to standard output, with false as its
		// default.
		System.out.println("OmClientFactoryFactory.createFactory() config.AuthEnabled = "+config.getProperty("oms.client.authenticationDisabled",false));
		factory.initialize(config);

		return factory;
	}

	public static <T> AbstractMetadataClientFactory<T> createFactory(
			Class<? extends AbstractMetadataClientFactory<T>> factoryClass,
			T connectionOptions) throws OMException {
		AbstractMetadataClientFactory<T> factory = null;
		try {
			factory = factoryClass.newInstance();
		} catch (IllegalAccessException e) {
			throw new OMException("The configured OMS factory class "+ factoryClass.getName()+ " is not accessible", e);
		} catch (InstantiationException e) {
			throw new OMException("An instance of the configured OMS factory class "+ factoryClass.getName()+ " is could not be created", e);
		}
		// The options are stored exactly as given, so no configuration is read on this path.
		factory.initialize(connectionOptions);
		return factory;
	}

	private static ClassLoader getClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}
}
