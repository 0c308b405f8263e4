/*
 * Holds one $id string, which getMongoId returns unchanged.
 */
package com.evdevia.pvpclient.objects;

public class PvpMongoId {

    public String $id;


    public String getMongoId() {
        return this.$id;
    }
}
