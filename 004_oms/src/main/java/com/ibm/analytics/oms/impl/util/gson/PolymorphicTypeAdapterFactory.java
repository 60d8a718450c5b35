/*
 * Lets Gson read values declared with an OMPolymorphicType as the concrete class recorded in the
 * JSON. For such types the factory wraps Gson's next adapter. Writing goes straight to that
 * adapter. Reading parses the value into a tree and inspects its implClass_ property, then either
 * reads with the wrapped adapter or loads the named class and reads with that class's adapter.
 */
package com.ibm.analytics.oms.impl.util.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ibm.analytics.oms.model.OMPolymorphicType;

import java.io.IOException;

/**
 * Reads an {@link OMPolymorphicType} back as the subclass it was written from, which its
 * implClass_ field names, so that fields declared with an abstract model type can be read.
 */
public class PolymorphicTypeAdapterFactory implements TypeAdapterFactory {

	@Override
	public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
		// Returning null tells Gson this factory does not handle the type, so every
		// non-polymorphic type falls through to the other adapters.
		if (!OMPolymorphicType.class.isAssignableFrom(type.getRawType())) {
			return null;
		}
		// getDelegateAdapter skips this factory, so the delegate is the adapter Gson would pick
		// without it, and calling it does not come back here.
		final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
		return new TypeAdapter<T>() {
			@Override
			public void write(JsonWriter out, T value) throws IOException {
				delegate.write(out, value);
			}

			@SuppressWarnings("unchecked")
			@Override
			public T read(JsonReader in) throws IOException {
				JsonElement json = gson.getAdapter(JsonElement.class).read(in);
				// A JSON null or any non-object has no implClass_ and goes to the delegate
				// unchanged.
				JsonElement implClass = json.isJsonObject() ? json.getAsJsonObject().get("implClass_") : null;
				// Without implClass_, or when it names the declared type itself, the delegate
				// reads the tree; implClass_ "a.Sub" for declared "a.Base" takes the lookup path
				// instead.
				if (implClass == null || implClass.getAsString().equals(type.getRawType().getName())) {
					return delegate.fromJsonTree(json);
				}
				try {
					// The class is loaded without running its static initializers, through the
					// model package's loader, and must be a subtype of the declared type, or
					// reading fails with JsonParseException.
					Class<?> cls = Class.forName(implClass.getAsString(), false, OMPolymorphicType.class.getClassLoader());
					if (!type.getRawType().isAssignableFrom(cls)) {
						throw new JsonParseException("Model class " + implClass.getAsString() + " is not a " + type.getRawType().getName());
					}
					// gson.getAdapter(cls) passes through this factory again for the subclass;
					// there implClass_ equals the subclass's name, so its delegate reads the tree.
					return (T) gson.getAdapter(cls).fromJsonTree(json);
				} catch (ClassNotFoundException e) {
					throw new JsonParseException("Unknown model class " + implClass.getAsString(), e);
				}
			}
		};
	}
}
