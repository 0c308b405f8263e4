package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Sale and translation info of an entry. A price above 0 or a non-empty packageId makes the entry
 * paid. translations maps a language code to translated fields ("name", "description").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpEntryInfo implements Serializable {
    public String price = "";
    public String packageId = "";
    public String googleEventProduct = "";
    public HashMap<String, HashMap<String, String>> translations;

    /**
     * Returns the field translated into the language, or null when there is no such translation.
     */
    public String translated(String language, String field) {
        if (translations == null || translations.get(language) == null) {
            return null;
        }
        return translations.get(language).get(field);
    }
}
