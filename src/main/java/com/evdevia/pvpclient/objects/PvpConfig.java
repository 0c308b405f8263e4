/*
 * Holds client configuration as one untyped map per section, plus the userKs and currentInstanceId
 * strings. Text is parsed to a tree and then bound to the class, and toString turns the object
 * back into JSON text. Every field starts non-null, so a key absent from the JSON leaves an empty
 * map or string rather than null.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpConfig {
    public String userKs = "";
    public String currentInstanceId = "";
    /**
     * Jackson fills these with plain maps, lists, numbers and strings, so callers must cast what
     * they read.
     */
    public Map<String, Object> kaltura = new HashMap<>();
    public Map<String, Object> player = new HashMap<>();
    public Map<String, Object> live = new HashMap<>();
    public Map<String, Object> pushwoosh = new HashMap<>();
    public Map<String, Object> analytics = new HashMap<>();
    public Map<String, Object> purchases = new HashMap<>();
    public Map<String, Object> home = new HashMap<>();
    public Map<String, Object> application = new HashMap<>();
    public Map<String, Object> mobile = new HashMap<>();
    public Map<String, Object> branding = new HashMap<>();
    public Map<String, Object> email = new HashMap<>();
    public Map<String, Object> drm = new HashMap<>();


    public static PvpConfig parseFromString(String contents) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        PvpConfig pvpConfig = null;
        try {
            // Malformed text makes readTree throw, and the method returns null; a binding failure
            // is caught inside parseFromJsonNode, which also yields null.
            pvpConfig = parseFromJsonNode(objectMapper.readTree(contents));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pvpConfig;
    }

    public static PvpConfig parseFromJsonNode(JsonNode jsonNode) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        
        PvpConfig pvpConfig = null;
        try {
            pvpConfig = objectMapper.treeToValue(jsonNode, PvpConfig.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pvpConfig;
    }

    @Override
    public String toString() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        String json = "";
        try {
            // Serializes through the class annotations, so null fields are left out; on failure
            // the empty string is returned.
            json = objectMapper.valueToTree(this).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
