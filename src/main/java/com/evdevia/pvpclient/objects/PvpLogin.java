/*
 * Carries an id and password pair; NON_NULL drops either field from Jackson output if the
 * constructor was given null.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpLogin {
    public String id = "";
    public String password = "";

    public PvpLogin(String id, String password) {
        this.id = id;
        this.password = password;
    }
}
