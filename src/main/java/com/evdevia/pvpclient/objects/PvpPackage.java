package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;

/**
 * A package of paid content. productIds maps a store ("Google", "Amazon") to its product id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpPackage {
    @JsonIgnoreProperties("mongoId")
    public PvpMongoId _id;
    public String name;
    public String price;
    public HashMap<String, String> productIds;

    /**
     * The Play store product id, or null when the package has none.
     */
    @JsonIgnore
    public String getAndroidProductId() {
        return productIds != null ? productIds.get("Google") : null;
    }
}
