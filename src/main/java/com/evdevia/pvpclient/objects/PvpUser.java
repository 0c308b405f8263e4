package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A user account. password is only set on a user being registered; the server never sends it.
 * role holds one of the userRole names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpUser implements Serializable {

    public enum userRole { userRole, guestRole, adminRole, rootRole, managerRole }

    public String id;
    public String email;
    public String firstName;
    public String lastName;
    public String password;
    public String role;
    public PvpUserInfo info;

    public static PvpUser build(String email, String firstName, String lastName, String password) {
        PvpUser user = new PvpUser();
        user.email = email;
        user.firstName = firstName;
        user.lastName = lastName;
        user.password = password;
        return user;
    }

    /**
     * First and last name joined by a space and trimmed, so a missing part leaves no stray space.
     */
    @JsonIgnore
    public String getFullName() {
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }

    public boolean bypassCountryRestriction() {
        return info != null && info.bypassCountryRestriction;
    }
}
