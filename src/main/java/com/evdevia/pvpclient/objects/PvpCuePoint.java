/*
 * Holds cue point values bound from JSON. Its one static helper binds a JSON array to a list of
 * them, printing the stack trace and returning null if Jackson throws an IOException.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * It carries no ignore-unknown annotation, so tolerance of extra keys comes only from the mapper
 * setting in the parser.
 */
public class PvpCuePoint implements Serializable {

    public int duration;
    public int childrenCount;
    public int depth;
    public int directChildrenCount;
    public int endTime;
    public String parentId;
    public String text;


    public static List<PvpCuePoint> parseListFromJsonNode(JsonNode arrayNode) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        List<PvpCuePoint> objectList = null;
        try {
            objectList = mapper.readValue(arrayNode.traverse(), new TypeReference<List<PvpCuePoint>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return objectList;
    }

}
