/*
 * Holds a live entry read from server JSON and converts it to and from PvpEntry by running the
 * fields through Jackson. The localised name and description come from info's translations for the
 * current app language, falling back to the plain fields. The static parsers build one entry or a
 * list from a JSON tree and return null when Jackson throws an IOException.
 */
package com.evdevia.pvpclient.objects;

import android.content.Context;

import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kaltura.client.types.KalturaBaseEntry;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A live entry: the same JSON as PvpEntry, with mediaType LIVE_STREAM_FLASH (201).
 */
@JsonIgnoreProperties(value = {"relatedObjects", "operationAttributes"}, ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpLiveEntry extends KalturaBaseEntry implements Serializable {

    public int mediaType;
    // May be null, in which case getName and getDescription return the untranslated fields.
    public PvpEntryInfo info;

    // For example, with language "fr" and translations {"fr": {"name": "Direct"}} this gives
    // "Direct"; any other language gives name, which itself may be null.
    public String getName(Context context) {
        String translated = info != null ? info.translated(PvpLocalizationHelper_.getInstance_(context).getLanguage(), "name") : null;
        return translated != null ? translated : name;
    }

    public String getDescription(Context context) {
        String translated = info != null ? info.translated(PvpLocalizationHelper_.getInstance_(context).getLanguage(), "description") : null;
        return translated != null ? translated : description;
    }

    /**
     * Copies every mapped field of the entry that a live entry has into a new live entry; null
     * gives null.
     */
    public static PvpLiveEntry initFromEntry(PvpEntry entry) {
        // convertValue writes the entry as JSON and reads it back as a live entry, so fields the
        // live entry lacks, such as duration, are dropped rather than failing.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.convertValue(entry, PvpLiveEntry.class);
    }

    /**
     * Returns null, not an empty list, if parsing throws.
     */
    public static ArrayList<PvpLiveEntry> parseListFromJsonNode(JsonNode arrayNode) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // An enum value the client does not know becomes null instead of failing the parse.
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        ArrayList<PvpLiveEntry> objectList = null;
        try {
            // A node that is not an array fails here and the method returns null.
            objectList = mapper.readValue(arrayNode.traverse(), new TypeReference<ArrayList<PvpLiveEntry>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return objectList;
    }

    /**
     * Returns null if parsing throws.
     */
    public static PvpLiveEntry parseOneFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        PvpLiveEntry object = null;
        try {
            object = mapper.treeToValue(node, PvpLiveEntry.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }
}
