/*
 * Provides shared helpers for null-safe comparison, blank-string checks and creating instances of
 * generated model classes. To create an instance, it reads the generated package lists on the
 * class path, cached per class loader. It then picks the entries whose name matches the type's
 * package and asks each listed factory to create the type, optionally around a delegate. Each
 * factory is reached through its static INSTANCE field.
 */
package com.ibm.analytics.oms.impl.util;

import com.ibm.analytics.oms.annotations.processor.OpenMetadataAnnotationProcessor;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.model.OMTypeId;
import com.ibm.analytics.oms.model.impl.IOMInstanceFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers shared by the model, the instances and the request handlers.
 */
public class Utils {
	private static final Logger logger_ = Logger.getLogger(Utils.class.getName());

	/**
	 * The path is the processor's package with dots turned into slashes, plus its file name, which
	 * is the form ClassLoader.getResources expects.
	 */
	private static final String PACKAGE_LIST_RESOURCE =
			OpenMetadataAnnotationProcessor.PACKAGE_LIST_PACKAGE.replace('.', '/') + "/"
			+ OpenMetadataAnnotationProcessor.PACKAGE_LIST_FILE_NAME;

	/** The generated package lists found by each class loader. */
	private static final Map<ClassLoader, List<Properties>> packageLists_ = new WeakHashMap<ClassLoader, List<Properties>>();

	/**
	 * Null-safe equality: two nulls are equal.
	 */
	public static boolean areEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * True when the string holds more than white space.
	 */
	public static boolean isSpecified(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * Creates an instance of the class generated for the type, or null when no generated factory
	 * on the class path serves the type's package.
	 */
	public static IOMInstance createModeledInstance(OMTypeId typeId) {
		return createModeledInstance(typeId, null);
	}

	/**
	 * As above, with the generated instance wrapping the given delegate.
	 */
	public static IOMInstance createModeledInstance(OMTypeId typeId, IOMInstance delegate) {
		// With no type or package, no entry can match, so null is returned before any class path
		// scan.
		if (typeId == null || typeId.getPackageId() == null) {
			return null;
		}
		String pkgName = typeId.getPackageId().getName();
		String typeName = typeId.getTypeName();
		ClassLoader loader = getClassLoader();
		for (Properties packageList : getPackageLists(loader)) {
			// Each list counts its entries in modelCount and numbers them from 1; for
			// modelCount=2, model.1.name and model.2.name are checked. A list without the key
			// counts as 0 and contributes nothing.
			int count = Integer.parseInt(packageList.getProperty("modelCount", "0"));
			for (int i = 1; i <= count; i++) {
				if (!areEqual(pkgName, packageList.getProperty("model." + i + ".name"))) {
					continue;
				}
				String factoryClassName = packageList.getProperty("model." + i + ".factoryImpl");
				try {
					// The factory is the value of the public static INSTANCE field of the class
					// named by factoryImpl, read with a null target because the field is static.
					IOMInstanceFactory factory = (IOMInstanceFactory) loader.loadClass(factoryClassName)
							.getField("INSTANCE").get(null);
					// Without a delegate, the one-argument canCreateInstance and createInstance
					// pair is used; with one, the two-argument pair, so a factory may refuse to
					// wrap a given delegate.
					if (delegate == null) {
						if (factory.canCreateInstance(typeName)) {
							return factory.createInstance(typeName);
						}
					} else if (factory.canCreateInstance(typeName, delegate)) {
						return factory.createInstance(typeName, delegate);
					}
				} catch (Exception e) {
					// A failure to load or use a factory is logged, and the search goes on with
					// the next entry or list, so a later factory for the same package can still
					// serve the type.
					logger_.log(Level.WARNING, "Cannot use the generated factory " + factoryClassName, e);
				}
			}
		}
		return null;
	}

	private static List<Properties> getPackageLists(ClassLoader loader) {
		// The lock makes the lookup and the first read for a loader happen once when threads race,
		// since WeakHashMap is not synchronized itself.
		synchronized (packageLists_) {
			List<Properties> result = packageLists_.get(loader);
			if (result == null) {
				result = new ArrayList<Properties>();
				try {
					// getResources returns every copy of the file on the class path, and each copy
					// is read into its own Properties.
					Enumeration<URL> urls = loader.getResources(PACKAGE_LIST_RESOURCE);
					while (urls.hasMoreElements()) {
						Properties p = new Properties();
						try (InputStream in = urls.nextElement().openStream()) {
							p.load(in);
						}
						result.add(p);
					}
				} catch (Exception e) {
					logger_.log(Level.WARNING, "Cannot read " + PACKAGE_LIST_RESOURCE, e);
				}
				// A read failure partway through still caches the lists read so far for this
				// loader, so later calls use that partial result and do not retry.
				packageLists_.put(loader, result);
			}
			return result;
		}
	}

	private static ClassLoader getClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : Utils.class.getClassLoader();
	}
}
