/*
 * Holds one schedule of a channel as bound from JSON, with its items in scheduleItems. Static
 * helpers bind a JSON array or a single node to these objects. Each helper builds its own
 * ObjectMapper that ignores unknown keys, and returns null after printing the stack trace when
 * Jackson throws an IOException.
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

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpChannelSchedule implements Serializable {
    public String channel;
    /**
     * Base offset for the items: PvpChannel.getScheduleItems adds it to each item's start and end,
     * so start 15 and end 45 with date 500 give 515 and 545.
     */
    public int date;
    public String creator;
    public String owner;
    public String name;
    public int type;
    public String instanceId;
    /**
     * May be null or empty; PvpChannel.getScheduleItems skips the schedule in both cases.
     */
    public ArrayList<PvpChannelScheduleItem> scheduleItems;
    public int status;

    public static ArrayList<PvpChannelSchedule> parseListFromJsonNode(JsonNode arrayNode) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        ArrayList<PvpChannelSchedule> objectList = null;
        try {
            objectList = mapper.readValue(arrayNode.traverse(), new TypeReference<ArrayList<PvpChannelSchedule>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return objectList;
    }

    public static PvpChannelSchedule parseOneFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        PvpChannelSchedule object = null;
        try {
            object = mapper.treeToValue(node, PvpChannelSchedule.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }
}
