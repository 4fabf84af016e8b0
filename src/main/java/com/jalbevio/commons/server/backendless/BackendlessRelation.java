/*
 * Gson payload that names a Backendless object by its class, which is written under the key
 * ___class, and by its object id.
 */
package com.jalbevio.commons.server.backendless;

import com.google.gson.annotations.SerializedName;

public class BackendlessRelation {
    @SerializedName("___class")
    public final String className;
    public final String objectId;

    public BackendlessRelation(String className, String objectId) {
        this.className = className;
        this.objectId = objectId;
    }
}
