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
import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpChannel implements Serializable {

    private String id;
    public HashMap<String, String> _id;
    public String instanceId;
    public String name;
    public int type;
    public String mosaic;
    public String creator;
    public String owner;
    public long[] categoriesIds;
    public List<PvpChannelSchedule> schedules;
    public PvpEntry entry;
    public long createdAt;
    public long updatedAt;
    public String wowzaApp;
    public int status;
    public String hlsUrl;


    /**
     * Uses the "$id" entry of the _id map. If that lookup throws, for example because _id is null,
     * it falls back to the entry's id, or "" when the entry or its id is null. A map without
     * "$id" returns null rather than falling back.
     */
    public String getId() {
        String id = "";
        try {
            id = this._id.get("$id");
        } catch (Exception e) {
            id = entry != null && entry.id != null ? entry.id : "";
        }

        return id;
    }

    /**
     * Ads are left out by default.
     */
    public List<PvpChannelScheduleItem> getScheduleItems() {
        return this.getScheduleItems(false);
    }

    /**
     * Flattens every schedule's items into one list, in schedule order. The returned items are
     * copies; the items held in schedules keep their offsets, so every call gives the same times.
     * For example, start 30 with schedule date 1000 becomes 1030.
     */
    public List<PvpChannelScheduleItem> getScheduleItems(boolean showAds) {

        List<PvpChannelScheduleItem> scheduleItems = new ArrayList<>();

        if (this.schedules != null && this.schedules.size() > 0) {
            for (PvpChannelSchedule schedule : this.schedules) {
                if (schedule.scheduleItems != null && schedule.scheduleItems.size() > 0) {
                    for (PvpChannelScheduleItem item : schedule.scheduleItems) {
                        // When showAds is false, an item with a null entry is dropped along with
                        // ads.
                        if (showAds || (item.entry != null && !item.entry.isAd())) {
                            // item times are relative to the schedule date
                            PvpChannelScheduleItem datedItem = new PvpChannelScheduleItem();
                            datedItem.entry = item.entry;
                            datedItem.startTime = item.startTime + schedule.date;
                            datedItem.endTime = item.endTime + schedule.date;
                            scheduleItems.add(datedItem);
                        }
                    }
                }
            }
        }

        return scheduleItems;
    }


    /**
     * Returns null, not an empty list, if parsing throws.
     */
    public static ArrayList<PvpChannel> parseListFromJsonNode(JsonNode arrayNode) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        ArrayList<PvpChannel> objectList = null;
        try {
            objectList = mapper.readValue(arrayNode.traverse(), new TypeReference<ArrayList<PvpChannel>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return objectList;
    }

    /**
     * Returns null if parsing throws.
     */
    public static PvpChannel parseOneFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        PvpChannel object = null;
        try {
            object = mapper.treeToValue(node, PvpChannel.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }
}
