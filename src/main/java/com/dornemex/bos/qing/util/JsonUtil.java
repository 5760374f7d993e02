/*
 * Plain encode and decode go through one shared Gson, while CustomJsonParser builds its own Gson
 * whose extra factory sends each registered declared type to an AbstractJsonDecoder. A decoder
 * receives the raw JSON object wrapped in Json, reads attributes to pick a concrete class, and
 * then calls fromJson, which uses the delegate adapter so that the same decoder is not entered
 * again. Writing a value of a registered type goes to the adapter for its runtime class in the
 * same way. Both Gson instances come from newBuilder, so the date factory applies to each.
 */
package com.dornemex.bos.qing.util;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * JSON on Gson. Dates are written as epoch milliseconds and read back from them.
 */
public class JsonUtil {

    /**
     * Built once at class load and reused; Gson instances are thread-safe, so concurrent calls can
     * share it.
     */
    private static final Gson GSON = newBuilder().create();

    private static GsonBuilder newBuilder() {
        return new GsonBuilder().registerTypeAdapterFactory(new DateAdapterFactory());
    }

    public static String encodeToString(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T decodeFromString(String json, Class<T> clz) {
        return json == null ? null : GSON.fromJson(json, clz);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> decodeFromStringToList(String json, Class<T> clz) {
        // TypeToken.getParameterized gives List<clz> as the target type, so elements decode as clz
        // rather than as generic maps; the unchecked cast rests on that type.
        return json == null ? null : (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, clz).getType());
    }

    /**
     * Decodes with the parser's custom decoders, which apply wherever their declared type occurs,
     * at the top or nested.
     */
    public static <T> T decodeFromString(CustomJsonParser parser, String json, Class<T> clz) {
        return json == null ? null : parser.getGson().fromJson(json, clz);
    }

    public static class CustomJsonParser {
        /**
         * Insertion-ordered map from declared type to decoder; adding the same class again
         * replaces the earlier decoder.
         */
        private final Map<Class<?>, AbstractJsonDecoder<?>> decoders = new LinkedHashMap<Class<?>, AbstractJsonDecoder<?>>();
        /**
         * Cached Gson built from decoders; null means it must be rebuilt on next use.
         */
        private Gson gson;

        public synchronized <T> void addCustomDecoder(Class<T> clz, AbstractJsonDecoder<? extends T> decoder) {
            decoders.put(clz, decoder);
            // Clearing the cache makes the next getGson include this decoder, while a Gson already
            // handed out keeps its old set.
            gson = null;
        }

        private synchronized Gson getGson() {
            if (gson == null) {
                // Copy taken at build time, so decoders added later cannot change the lookups of
                // this Gson.
                final Map<Class<?>, AbstractJsonDecoder<?>> registered = new LinkedHashMap<Class<?>, AbstractJsonDecoder<?>>(decoders);
                gson = newBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
                    @Override
                    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                        // Matches the exact raw type only: with a decoder for Shape, a field
                        // declared as Circle is not sent to it and goes to the default adapter.
                        AbstractJsonDecoder<?> decoder = registered.get(type.getRawType());
                        // this is the anonymous factory, passed on so the adapter and the decoder
                        // can ask Gson for the adapter that comes after it.
                        return decoder == null ? null : new DecoderAdapter<T>(gson, this, decoder);
                    }
                }).create();
            }
            return gson;
        }
    }

    /**
     * Hands a declared type's JSON object to its decoder. Reads and writes of a concrete class go
     * to the adapter after the custom factory, so they do not come back here.
     */
    private static class DecoderAdapter<T> extends TypeAdapter<T> {
        private final Gson gson;
        private final TypeAdapterFactory factory;
        private final AbstractJsonDecoder<?> decoder;

        DecoderAdapter(Gson gson, TypeAdapterFactory factory, AbstractJsonDecoder<?> decoder) {
            this.gson = gson;
            this.factory = factory;
            this.decoder = decoder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            // Uses the runtime class, so a Circle held in a Shape field is written with Circle's
            // fields.
            TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getDelegateAdapter(factory,
                    TypeToken.get(value.getClass()));
            adapter.write(out, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public T read(JsonReader in) throws IOException {
            // Reads the whole value as a tree first, so the decoder can look at any attribute
            // before a class is chosen.
            JsonElement element = gson.getAdapter(JsonElement.class).read(in);
            // Only JSON objects are decoded; null, arrays and primitives such as "x" or 3 give
            // null without calling the decoder.
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            return (T) decoder.decode(new AbstractJsonDecoder.Json(element.getAsJsonObject(), gson, factory));
        }
    }

    public static abstract class AbstractJsonDecoder<T> {

        protected abstract T decode(Json json);

        /**
         * Decodes json as the given concrete class, without going back through this decoder.
         */
        protected <U> U fromJson(Json json, Class<U> clz) {
            // Skipping factories up to the custom one keeps a decoder that calls fromJson for its
            // own declared type from recursing, while other registered types nested inside still
            // go through their decoders.
            return json.gson.getDelegateAdapter(json.factory, TypeToken.get(clz)).fromJsonTree(json.object);
        }

        public static class Json {
            private final JsonObject object;
            private final Gson gson;
            private final TypeAdapterFactory factory;

            Json(JsonObject object, Gson gson, TypeAdapterFactory factory) {
                this.object = object;
                this.gson = gson;
                this.factory = factory;
            }

            public boolean hasAttr(String name) {
                return object.has(name);
            }

            /**
             * The attribute as text; null when absent or JSON null.
             */
            public String getAttrValue(String name) {
                JsonElement element = object.get(name);
                if (element == null || element.isJsonNull()) {
                    return null;
                }
                // Numbers and booleans come back as text (12 gives "12"); objects and arrays come
                // back as their JSON text, such as {"a":1}.
                return element.isJsonPrimitive() ? element.getAsString() : element.toString();
            }
        }
    }

    private static class DateAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
            // isAssignableFrom also accepts subclasses such as java.sql.Timestamp; for any other
            // type this returns null and Gson tries other factories.
            if (!Date.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // A date one second after the epoch is written as the number 1000.
                        out.value(((Date) value).getTime());
                    }
                }

                @Override
                @SuppressWarnings("unchecked")
                public T read(JsonReader in) throws IOException {
                    // A JSON null must be consumed with nextNull before returning, or the reader
                    // stays on that token.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // Accepts a number or a numeric string; any other value makes nextLong throw.
                    long time = in.nextLong();
                    try {
                        // Date, java.sql.Date and Timestamp all have a (long) constructor.
                        return (T) type.getRawType().getConstructor(long.class).newInstance(time);
                    } catch (ReflectiveOperationException e) {
                        // A Date subclass without a public (long) constructor ends up here as an
                        // IOException.
                        throw new IOException(e);
                    }
                }
            };
        }
    }
}
