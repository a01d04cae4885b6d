/*
 * A bar within a sub-event: id and name come from JSON, while subEventId is set locally to link
 * the bar to its parent.
 */
package com.ralnonix.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventBar {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Not annotated, so it is filled through setSubEventId rather than from the bar's own JSON.
     */
    private Integer subEventId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSubEventId() {
        return subEventId;
    }

    public void setSubEventId(Integer subEventId) {
        this.subEventId = subEventId;
    }
}
