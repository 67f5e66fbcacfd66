package quatetia;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON conversion of plain objects through Gson.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for a null or empty text.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
