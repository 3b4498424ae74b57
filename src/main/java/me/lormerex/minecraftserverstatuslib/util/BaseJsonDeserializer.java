/*
 * Base for Jackson deserializers that build a value by reading a JSON object's fields one at a
 * time. deserialize parses the incoming tokens into a tree, makes it the current node and calls
 * the subclass's deserializeNode. The protected getters and read helpers then look keys up in that
 * current node, giving null, false or zero when a key is absent. Nested values are read by handing
 * a sub-node back to the shared mapper, which may re-enter deserialize on this same instance.
 */
package me.lormerex.minecraftserverstatuslib.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.type.ArrayType;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseJsonDeserializer<T> extends JsonDeserializer<T> {

    /**
     * Set by deserialize on every call and put back when it returns, so a nested value of the same
     * type leaves the outer one's node in place. The field helpers read this node, so they are only
     * meaningful inside deserializeNode.
     */
    private JsonNode node;

    /**
     * Counterpart of readField that works on a given node instead of the current one, so it can be
     * called outside a deserialize call.
     */
    public static <E> E readChild(JsonNode node, String key, Class<E> clazz) throws IOException {
        if (node.has(key)) {
            return JsonUtils.getMapper().readValue(node.get(key).traverse(), clazz);
        } else {
            return null;
        }
    }

    /**
     * Converts any node, not only a field of the current one, through the mapper and its
     * registered deserializers.
     */
    protected <E> E readNode(JsonNode node, Class<E> clazz) throws IOException {
        return JsonUtils.getMapper().readValue(node.traverse(), clazz);
    }

    protected <E> E readField(String key, Class<E> clazz) throws IOException {
        if (node.has(key)) {
            return JsonUtils.getMapper().readValue(node.get(key).traverse(), clazz);
        } else {
            return null;
        }
    }

    protected boolean getBoolean(String field) {
        // An absent key gives false; a present one goes through Jackson's asBoolean, so the text
        // "true" gives true and a nonzero number gives true.
        return node.has(field) && node.get(field).asBoolean();
    }

    protected int getInt(String field) {
        // An absent key gives 0, so a stored 0 and a missing field read the same; asInt also
        // yields 0 for values it cannot convert.
        return node.has(field) ? node.get(field).asInt() : 0;
    }

    public abstract T deserializeNode(JsonNode root) throws IOException;

    protected <E> ArrayList<E> readList(String field, Class<E> clazz) throws IOException {
        if (node.has(field)) {
            TypeFactory typeFactory = JsonUtils.getMapper().getTypeFactory();
            // Builds ArrayList of clazz as a full type, because reading into the bare ArrayList
            // class would lose the element type and produce untyped maps.
            CollectionType collectionType = typeFactory.constructCollectionType(ArrayList.class, clazz);
            return JsonUtils.getMapper().readValue(node.get(field).traverse(), collectionType);
        } else {
            return null;
        }
    }

    protected long getLong(String field) {
        return node.has(field) ? node.get(field).asLong() : 0L;
    }

    protected <E> E[] readArray(String field, Class<E> clazz) throws IOException {
        if (node.has(field)) {
            TypeFactory typeFactory = JsonUtils.getMapper().getTypeFactory();
            // Same idea for arrays: the element class is carried in the constructed type so each
            // element is converted to clazz.
            ArrayType arrayType = typeFactory.constructArrayType(clazz);
            return JsonUtils.getMapper().readValue(node.get(field).traverse(), arrayType);
        } else {
            return null;
        }
    }

    protected String getString(String field) {
        // asText gives the text of a string node and a textual form of other scalars, so a numeric
        // field 5 reads as "5".
        return node.has(field) ? node.get(field).asText() : null;
    }

    /**
     * Synchronized, because the shared mapper hands every thread the same instance and its node.
     */
    @Override
    public synchronized T deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // Saving the previous node lets a nested call on this instance put it back on exit, e.g. a
        // value whose field has the same type.
        JsonNode outer = node;
        node = JsonUtils.getMapper().readTree(jp);
        try {
            return deserializeNode(node);
        } finally {
            // Restored in finally so a failing deserializeNode does not leave the inner node in
            // place for the outer caller's helpers.
            node = outer;
        }
    }

}
