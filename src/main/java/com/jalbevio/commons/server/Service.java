/*
 * Base for typed HTTP clients: a subclass gets a ServiceBuilder, sets the base URL, fixed headers,
 * logging and an optional Gson converter, and build() creates a Retrofit proxy for the API
 * interface and stores it in the api field. With the Gson converter, API methods annotated with
 * SerializationRoot get deserializers that unwrap the response from a named root field, and Gson's
 * reflective factory is replaced by an annotation-aware one. The static type helpers serve that
 * registration step.
 */
package com.jalbevio.commons.server;

import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.Objects;
import com.jalbevio.commons.util.gson.ReflectiveTypeAdapterWithAnnotationsFactory;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.robovm.pods.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class Service<API> {
    protected static final Object EMPTY_BODY = new Object();
    /**
     * Raw Callback for calls whose result is not needed: responses are dropped and failures are
     * only printed.
     */
    protected static final Callback DEFAULT_CALLBACK = new Callback() {

        @Override
        public void onResponse(Call call, Response response) {}

        @Override
        public void onFailure(Call call, Throwable t) {
            t.printStackTrace();
        }
    };

    protected API api;
    /**
     * Set only when build runs after useGsonConverter was called.
     */
    protected Gson gson;

    public ServiceBuilder getServiceBuilder() {
        return new ServiceBuilder();
    }

    /**
     * Each build call makes a new OkHttp client and Retrofit instance, but all of them share one
     * Retrofit.Builder, so converter factories added by an earlier build stay registered.
     */
    public final class ServiceBuilder {

        private Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        /**
         * Header names are unique here; adding a key again replaces its value.
         */
        private ObjectMap<String, String> headers = new ObjectMap<>();
        private boolean useGsonConverter;
        private boolean disableLogging;

        public ServiceBuilder baseUrl(String baseUrl) {
            retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        public ServiceBuilder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public ServiceBuilder useGsonConverter() {
            useGsonConverter = true;
            return this;
        }

        public ServiceBuilder disableLogging() {
            disableLogging = true;
            return this;
        }

        public API build(Class<API> api) {

            // Connect, read and write each time out after 30 seconds.
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);

            // As a network interceptor this runs on each request that goes to the network,
            // including redirects and retries, so every one of them carries the configured
            // headers.
            builder.addNetworkInterceptor(chain -> {
                Request request = chain.request();
                if (headers.size > 0) {
                    // addHeader appends, so a header of the same name already on the request is
                    // kept alongside the configured one.
                    Request.Builder requestBuilder = request.newBuilder();
                    ObjectMap.Entries iter = new ObjectMap.Entries<>(headers);
                    while (iter.hasNext()) {
                        ObjectMap.Entry entry = iter.next();
                        //noinspection unchecked
                        requestBuilder.addHeader((String) entry.key, (String) entry.value);
                    }
                    request = requestBuilder.build();
                }

                // The debug switch that disables the server connection fails the request; OkHttp
                // passes the IOException to onFailure.
                if (Debug.isServerConnectionDisabled()) throw new java.io.IOException("Server connection disabled");
                return chain.proceed(request);
            });

            // Body-level logging through Debug.log happens only in debug mode, and only if
            // disableLogging was not called.
            if (Debug.isDebugMode() && !disableLogging) {
                HttpLoggingInterceptor logger = new HttpLoggingInterceptor(Debug::log);
                logger.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logger);
            }

            if (useGsonConverter) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.serializeNulls();

                // BooleanDeserializer also accepts JSON strings, so "true" reads as true.
                gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanDeserializer());

                //Register any classes needing to be unwrapped
                for (Method method : api.getDeclaredMethods()) {
                    SerializationRoot root = method.getAnnotation(SerializationRoot.class);
                    if (root != null) {
                        // Only parameterized return types qualify, for example Call<User>; a raw
                        // return type is skipped.
                        Type returnType = method.getGenericReturnType();
                        if (returnType instanceof ParameterizedType) {
                            Type type = getSingleParameterUpperBound((ParameterizedType) returnType);
                            Class<?> rawClass = getRawType(type);
                            // For Call<List<User>> the argument is itself parameterized, so List
                            // gets a ListRootDeserializer; for Call<User>, User gets a
                            // SingleRootDeserializer. Adapters are keyed by raw class, so when two
                            // methods return the same class with different roots, the one
                            // registered last is used.
                            gsonBuilder.registerTypeAdapter(rawClass, type instanceof ParameterizedType ? new ListRootDeserializer(root.value()) : new SingleRootDeserializer(root.value()));
                        }
                    }
                }

                gson = gsonBuilder.create();

                // Swap Gson's reflective adapter factory (last in its factory list) for the annotation-aware one
                try {
                    Field factories = Gson.class.getDeclaredField("factories");
                    factories.setAccessible(true);
                    // The private list can only be read after setAccessible. If its last entry is
                    // not the reflective factory, the default Gson is kept and only an error is
                    // logged.
                    List originalFactories = (List) factories.get(gson);
                    if (originalFactories.get(originalFactories.size() - 1) instanceof com.google.gson.internal.bind.ReflectiveTypeAdapterFactory) {
                        List newFactories = new ArrayList<>();
                        newFactories.addAll(originalFactories);
                        newFactories.remove(newFactories.size() - 1);
                        // The new factory uses no custom instance creators, keeps field names as
                        // written and applies the default exclusions.
                        newFactories.add(new ReflectiveTypeAdapterWithAnnotationsFactory(new ConstructorConstructor(Collections.emptyMap()), FieldNamingPolicy.IDENTITY, Excluder.DEFAULT));
                        factories.set(gson, Collections.unmodifiableList(newFactories));
                    } else {
                        Log.err("ServiceBuilder", "Could not replace ReflectiveTypeAdapterFactory");
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }

                retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
            }

            Retrofit retrofit = retrofitBuilder.client(builder.build()).build();
            // The proxy is also stored in the outer api field for subclasses to call.
            return Service.this.api = retrofit.create(api);
        }
    }

    /**
     * Returns the single type argument, with a wildcard replaced by its first upper bound: Call<?
     * extends User> gives User, while a type with two arguments, such as Map<K, V>, throws.
     */
    private static Type getSingleParameterUpperBound(ParameterizedType type) {
        Type[] types = type.getActualTypeArguments();
        if (types.length != 1) {
            throw new IllegalArgumentException("Expected one type argument but got: " + Arrays.toString(types));
        }
        Type paramType = types[0];
        if (paramType instanceof WildcardType) {
            return ((WildcardType) paramType).getUpperBounds()[0];
        }
        return paramType;
    }

    /**
     * Reduces a Type to the class needed for registration. List<String> gives List; List<String>[]
     * gives List[], built from an empty array of the component's raw class; a type variable gives
     * Object; a wildcard gives its first upper bound.
     */
    private static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            // Type is a normal class.
            return (Class<?>) type;

        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;

            Type rawType = parameterizedType.getRawType();
            if (!(rawType instanceof Class)) {
                throw new IllegalArgumentException();
            }
            return (Class<?>) rawType;

        } else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            return Array.newInstance(getRawType(componentType), 0).getClass();

        } else if (type instanceof TypeVariable) {
            return Object.class;

        } else if (type instanceof WildcardType) {
            return getRawType(((WildcardType)type).getUpperBounds()[0]);

        }else {
            String className = type == null ? "null" : type.getClass().getName();
            throw new IllegalArgumentException("Expected a Class, ParameterizedType, or "
                    + "GenericArrayType, but <" + type + "> is of type " + className);
        }
    }

    /**
     * Used when the response is a JSON object whose root field holds an array, for example
     * {"items":[...]} with root items.
     */
    class ListRootDeserializer<T> implements JsonDeserializer<T> {
        private String root;

        public ListRootDeserializer(String root) {
            Objects.requireNonNull(root, "root");
            this.root = root;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A fresh default Gson parses the inner array, because passing the same type back
            // through context would select this deserializer again. As a result, the custom
            // adapters do not apply to the elements.
            return new Gson().fromJson(json.getAsJsonObject().getAsJsonArray(root), typeOfT);
        }
    }

    class SingleRootDeserializer<T> implements JsonDeserializer<T> {
        private String root;

        public SingleRootDeserializer(String root) {
            Objects.requireNonNull(root, "root");
            this.root = root;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A single value is unwrapped the same way: {"user":{...}} with root user yields the
            // inner object, and a missing root field yields null.
            return new Gson().fromJson(json.getAsJsonObject().get(root), typeOfT);
        }
    }

    class BooleanDeserializer implements JsonDeserializer<Boolean> {

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // On a string primitive this parses the text, so "true" gives true and any other text
            // gives false.
            return json.getAsBoolean();
        }
    }
}
