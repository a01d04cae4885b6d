/*
 * Generic Gson-mapped server reply with status, error and message fields. It has only getters, so
 * values come from deserialisation, and any key missing from the JSON leaves its field null.
 */
package com.ralnonix.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public Boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
