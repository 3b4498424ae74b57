/*
 * Base for Jackson serializers that write a value as one JSON object. serialize stores the
 * generator for the call, opens the object, lets the subclass emit fields through the write
 * helpers and then closes it. The helpers use that stored generator, so they only work while
 * writeFields runs.
 */
package me.lormerex.minecraftserverstatuslib.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import lombok.SneakyThrows;

public abstract class BaseJsonSerializer<T> extends JsonSerializer<T> {

    private JsonGenerator generator;

    protected abstract void writeFields(T value) throws IOException;

    @SneakyThrows
    protected void writeIntField(String key, int value) {
        generator.writeNumberField(key, value);
    }

    @SneakyThrows
    protected void writeLongField(String key, long value) {
        generator.writeNumberField(key, value);
    }

    @SneakyThrows
    protected void writeObjectField(String key, Object value) {
        // A null value is skipped, so the key is left out instead of written as null; the reading
        // base class treats an absent key as null.
        if (value != null) {
            generator.writeObjectField(key, value);
        }
    }

    @SneakyThrows
    protected void writeStringField(String key, String value) {
        if (value != null) {
            generator.writeStringField(key, value);
        }

    }

    @SneakyThrows
    protected void writeBooleanField(String key, boolean value) {
        generator.writeBooleanField(key, value);
    }

    /**
     * The start and end of the object are written here, so writeFields must not write them.
     * Synchronized, because the shared mapper hands every thread the same instance and generator.
     */
    @Override
    public synchronized void serialize(T value, JsonGenerator jg, SerializerProvider provider) throws IOException {
        this.generator = jg;
        generator.writeStartObject();
        writeFields(value);
        generator.writeEndObject();
    }

}
