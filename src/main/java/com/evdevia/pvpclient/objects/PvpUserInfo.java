/*
 * Holds user details bound by Jackson; strings start empty and the flag false, so keys absent from
 * the JSON keep those defaults.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpUserInfo {
    public String address = "";
    public String phone = "";
    public String profilePictureUrl = "";
    public String hasAcceptedTerms = "";
    public boolean bypassCountryRestriction = false;
}
