/*
 * Holds one category as bound from JSON, with child categories nested in children and its entries
 * in entries, so one parse returns a whole tree. The two static helpers each build a new
 * ObjectMapper that skips unknown keys. If Jackson throws an IOException, they print the stack
 * trace and return null.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpCategory implements Serializable {

    public int depth;
    public int status;
    public int parentId;
    public String name;
    public String description;
    /**
     * Elements are PvpCategory themselves, so Jackson fills every nested level from this same
     * class.
     */
    public ArrayList<PvpCategory> children;
    public int entriesCount;
    public List<PvpEntry> entries;
    public String fullName;
    public int id;
    public String fullids;
    public int parenterId;
    public int privacy;
    public long createdAt;
    public long updatedAt;


    public static ArrayList<PvpCategory> parseListFromJsonNode(JsonNode arrayNode) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        ArrayList<PvpCategory> objectList = null;
        try {
            // traverse() replays the tree as a token stream so the TypeReference can carry the
            // ArrayList element type, which a plain Class argument would lose to erasure.
            objectList = mapper.readValue(arrayNode.traverse(), new TypeReference<ArrayList<PvpCategory>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return objectList;
    }

    public static PvpCategory parseOneFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        PvpCategory object = null;
        try {
            object = mapper.treeToValue(node, PvpCategory.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }
}
