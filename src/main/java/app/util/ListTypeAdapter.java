/*
 * Gson deserializer registered for List types. It checks the JSON shape before handing real arrays
 * to a separate Gson.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a raw List leniently: a JSON array is read with the given Gson, and anything else (null,
 * "" or an object where a list was expected) gives an empty list instead of an error.
 */
public class ListTypeAdapter implements JsonDeserializer<List<?>> {

    /**
     * Must not itself have this adapter for the same list type, or fromJson would call back into
     * deserialize without end.
     */
    public final Gson gson;

    public ListTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // JsonNull, primitives and objects all land here, and each gives a new, empty, mutable
        // ArrayList.
        if (json == null || !json.isJsonArray()) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, typeOfT);
    }
}
