package com.jalbevio.commons.util.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.JsonAdapterAnnotationTypeAdapterFactory;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Reflective (de)serialization of plain objects that honours the Gson field annotations
 * (@SerializedName with its alternates, @JsonAdapter, @Expose, @Since/@Until) with the given naming
 * strategy and excluder, whatever the Gson it is installed in was configured with.
 */
public final class ReflectiveTypeAdapterWithAnnotationsFactory implements TypeAdapterFactory {
    private final ReflectiveTypeAdapterFactory delegate;

    /**
     * Builds on Gson's internal ReflectiveTypeAdapterFactory, so the caller supplies the
     * constructor source, naming strategy and excluder.
     */
    public ReflectiveTypeAdapterWithAnnotationsFactory(ConstructorConstructor constructorConstructor,
                                                       FieldNamingStrategy fieldNamingStrategy, Excluder excluder) {
        // The JsonAdapter factory is what makes @JsonAdapter on fields take effect.
        delegate = new ReflectiveTypeAdapterFactory(constructorConstructor, fieldNamingStrategy, excluder,
                new JsonAdapterAnnotationTypeAdapterFactory(constructorConstructor));
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returns null for types that are not objects, such as primitives, which leaves them to
        // Gson's other factories.
        return delegate.create(gson, type);
    }
}
