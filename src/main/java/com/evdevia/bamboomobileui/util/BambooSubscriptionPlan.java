/*
 * Holds one purchasable plan's display and store data as public mutable fields. The three
 * constructors chain, each adding one field to the previous one, and type stays "inapp" unless the
 * six-argument form sets it.
 */
package com.evdevia.bamboomobileui.util;

public class BambooSubscriptionPlan {

    public String name;
    public String productId;
    public String description;
    public String price;
    public String iconUrl;
    /**
     * Default kept by the four- and five-argument constructors; only the six-argument one
     * overrides it.
     */
    public String type = "inapp";

    public BambooSubscriptionPlan(String name, String productId, String description, String price) {
        this.name = name;
        this.productId = productId;
        this.description = description;
        this.price = price;
    }

    public BambooSubscriptionPlan(String name, String productId, String description, String price,
                                  String iconUrl) {
        this(name, productId, description, price);
        this.iconUrl = iconUrl;
    }

    public BambooSubscriptionPlan(String name, String productId, String description, String price,
                                  String iconUrl, String type) {
        this(name, productId, description, price, iconUrl);
        this.type = type;
    }
}
