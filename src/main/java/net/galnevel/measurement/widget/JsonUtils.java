package net.galnevel.measurement.widget;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtils {

    /**
     * One JSON field per map entry, e.g. {"xn1":0.0,"pa":10.0}; Menu03Data.setDataFromJson reads
     * it back.
     */
    public static JSONObject mapToJson(Map<String, Object> map) {
        // Every key must be a non-null String; JSONObject rejects a null key.
        return new JSONObject(map);
    }
}
