/*
 * Holds the library's single Jackson ObjectMapper and wraps common read and write calls on it.
 * getMapper builds the mapper on first use: it ignores unknown properties, omits null values, maps
 * fields directly instead of getters and setters, and registers a serializer and deserializer pair
 * for each of the library's model types. The read and write helpers catch IOException, print it
 * and return null instead of throwing, so callers must check for null. The close helpers likewise
 * print errors instead of throwing.
 */
package me.lormerex.minecraftserverstatuslib.util;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;

import me.lormerex.minecraftserverstatuslib.cache.NotificationRule;
import me.lormerex.minecraftserverstatuslib.cache.NotificationRuleDeserializer;
import me.lormerex.minecraftserverstatuslib.cache.NotificationRuleSerializer;
import me.lormerex.minecraftserverstatuslib.server.PingEntry;
import me.lormerex.minecraftserverstatuslib.server.PingEntryDeserializer;
import me.lormerex.minecraftserverstatuslib.server.PingEntrySerializer;
import me.lormerex.minecraftserverstatuslib.server.PingHistory;
import me.lormerex.minecraftserverstatuslib.server.PingHistoryDeserializer;
import me.lormerex.minecraftserverstatuslib.server.PingHistorySerializer;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerAddressDeserializer;
import me.lormerex.minecraftserverstatuslib.server.ServerAddressSerializer;
import me.lormerex.minecraftserverstatuslib.server.ServerDeserializer;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerSerializer;
import me.lormerex.minecraftserverstatuslib.server.response.MotdText;
import me.lormerex.minecraftserverstatuslib.server.response.MotdTextReader;
import me.lormerex.minecraftserverstatuslib.server.response.MotdTextWriter;
import me.lormerex.minecraftserverstatuslib.server.response.PlayerSample;
import me.lormerex.minecraftserverstatuslib.server.response.PlayerSampleReader;
import me.lormerex.minecraftserverstatuslib.server.response.PlayerSampleWriter;
import me.lormerex.minecraftserverstatuslib.server.response.PlayersInfo;
import me.lormerex.minecraftserverstatuslib.server.response.PlayersInfoReader;
import me.lormerex.minecraftserverstatuslib.server.response.PlayersInfoWriter;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponseReader;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponseWriter;
import me.lormerex.minecraftserverstatuslib.server.response.Version;
import me.lormerex.minecraftserverstatuslib.server.response.VersionReader;
import me.lormerex.minecraftserverstatuslib.server.response.VersionWriter;
import me.lormerex.minecraftserverstatuslib.widget.WidgetConfig;
import me.lormerex.minecraftserverstatuslib.widget.WidgetConfigReader;
import me.lormerex.minecraftserverstatuslib.widget.WidgetConfigWriter;

public final class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();
    /**
     * Created lazily by getMapper and shared by all callers; its registered converter instances
     * are shared along with it, which is why the base converters synchronize.
     */
    private static ObjectMapper mapper;

    private JsonUtils() {
        // only static members
    }

    /**
     * Returns null when the file is missing or its content cannot be parsed into clazz.
     */
    public static <T> T readFromFile(Context context, String fileName, Class<T> clazz) {
        T object = null;

        try {
            FileInputStream inputStream = context.openFileInput(fileName);
            object = getMapper().readValue(inputStream, clazz);
            closeQuietly(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Null on malformed JSON or on content that does not fit clazz; the error is printed.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T object = null;

        try {
            object = getMapper().readValue(json, clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Null on failure, otherwise the JSON text under the mapper's settings, so null fields are
     * left out.
     */
    public static String toJson(Object object) {
        String json = null;

        try {
            json = getMapper().writeValueAsString(object);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static void writeToFile(Context context, String fileName, Object object) {
        try {
            // MODE_PRIVATE replaces any existing file of that name, so each call rewrites it
            // whole.
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // writeValue closes the target stream after writing under Jackson's default
            // AUTO_CLOSE_TARGET setting.
            getMapper().writeValue(outputStream, object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds both directions for one type, with generics tying the serializer and deserializer to
     * the same class.
     */
    private static <E> void registerConverter(SimpleModule module, Class<E> clazz, JsonSerializer<E> serializer, JsonDeserializer<E> deserializer) {
        module.addSerializer(clazz, serializer);
        module.addDeserializer(clazz, deserializer);
    }

    /**
     * A null argument is ignored and close errors are printed, not thrown, so this can run in
     * cleanup paths.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeDatagramSocket(DatagramSocket datagramSocket) {
        if (datagramSocket != null) {
            try {
                datagramSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeSocket(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each element is closed in turn, so a failure in one does not stop the rest; null elements
     * are skipped.
     */
    public static void closeAll(Closeable... closeableArray) {
        for (Closeable closeable : closeableArray) {
            closeQuietly(closeable);
        }
    }

    /**
     * The mapper decodes the text as Base64 into bytes; any failure returns null without printing
     * anything.
     */
    public static byte[] toBytes(String base64) {
        byte[] bytes = null;

        try {
            bytes = getMapper().convertValue(base64, byte[].class);
        } catch (Exception e) {
            // ignore
        }

        return bytes;
    }

    /**
     * Gives a tree for generic inspection, or null when the text is not valid JSON.
     */
    public static JsonNode parseTree(String json) {
        JsonNode node = null;

        try {
            node = getMapper().readTree(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return node;
    }

    /**
     * Package-private so the base converters in this package reach the same configured instance.
     */
    static ObjectMapper getMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();

            // JSON with extra keys still reads; null fields are omitted on output; only fields are
            // auto-detected, whatever their access modifier, while getters, setters and creators
            // are not.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .setSerializationInclusion(Include.NON_NULL)
                .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
                .setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

            // Each listed model type gets its own converter pair; other types fall back to the
            // field-based mapping configured above.
            SimpleModule module = new SimpleModule();
            registerConverter(module, ServerInfo.class, new ServerSerializer(), new ServerDeserializer());
            registerConverter(module, ServerAddress.class, new ServerAddressSerializer(), new ServerAddressDeserializer());
            registerConverter(module, ServerResponse.class, new ServerResponseWriter(), new ServerResponseReader());
            registerConverter(module, NotificationRule.class, new NotificationRuleSerializer(), new NotificationRuleDeserializer());
            registerConverter(module, WidgetConfig.class, new WidgetConfigWriter(), new WidgetConfigReader());
            registerConverter(module, Version.class, new VersionWriter(), new VersionReader());
            registerConverter(module, PlayersInfo.class, new PlayersInfoWriter(), new PlayersInfoReader());
            registerConverter(module, PlayerSample.class, new PlayerSampleWriter(), new PlayerSampleReader());
            registerConverter(module, MotdText.class, new MotdTextWriter(), new MotdTextReader());
            registerConverter(module, PingHistory.class, new PingHistorySerializer(), new PingHistoryDeserializer());
            registerConverter(module, PingEntry.class, new PingEntrySerializer(), new PingEntryDeserializer());

            mapper.registerModule(module);
        }

        return mapper;
    }

}
