package com.evdevia.pvpclient.objects;

import android.content.Context;

import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.fasterxml.jackson.annotation.JsonIgnore;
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
import java.util.Locale;

/**
 * An entry as the server sends it: the inherited fields (id, name, description, thumbnailUrl,
 * categories, tags, dates...) plus mediaType (KalturaMediaType hash code), duration in seconds and
 * info. The inherited relatedObjects and operationAttributes are not part of the JSON.
 */
@JsonIgnoreProperties(value = {"relatedObjects", "operationAttributes"}, ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpEntry extends KalturaBaseEntry implements Serializable {

    public int mediaType;
    public int duration;
    public PvpEntryInfo info;

    /**
     * The name translated into the current app language when the info holds one, else name.
     */
    public String getName(Context context) {
        String translated = info != null ? info.translated(PvpLocalizationHelper_.getInstance_(context).getLanguage(), "name") : null;
        return translated != null ? translated : name;
    }

    public String getDescription(Context context) {
        String translated = info != null ? info.translated(PvpLocalizationHelper_.getInstance_(context).getLanguage(), "description") : null;
        return translated != null ? translated : description;
    }

    /**
     * The duration as "H:MM:SS" from one hour on, else "M:SS". For example, 3725 gives "1:02:05".
     */
    public String formattedTime() {
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    @JsonIgnore
    public boolean isAd() {
        return tags != null && tags.contains("advertisement");
    }

    public String generateThumbnailURL(Context context, int width, int height, int type) {
        return thumbnailUrl + "/width/" + width + "/height/" + height + "/type/" + type;
    }

    /**
     * Copies every mapped field of the live entry into a new entry; null gives null.
     */
    public static PvpEntry initFromLiveEntry(PvpLiveEntry liveEntry) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.convertValue(liveEntry, PvpEntry.class);
    }

    /**
     * Returns null, not an empty list, if parsing throws.
     */
    public static ArrayList<PvpEntry> parseListFromJsonNode(JsonNode arrayNode) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        ArrayList<PvpEntry> objectList = null;
        try {
            objectList = mapper.readValue(arrayNode.traverse(), new TypeReference<ArrayList<PvpEntry>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return objectList;
    }

    /**
     * Returns null if parsing throws.
     */
    public static PvpEntry parseOneFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        PvpEntry object = null;
        try {
            object = mapper.treeToValue(node, PvpEntry.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }
}
